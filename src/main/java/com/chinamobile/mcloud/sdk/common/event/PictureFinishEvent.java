package com.chinamobile.mcloud.sdk.common.event;

/**
 * Asks the picture choosing screens to close.
 */
public class PictureFinishEvent {
}

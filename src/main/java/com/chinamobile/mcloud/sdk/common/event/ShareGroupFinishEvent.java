package com.chinamobile.mcloud.sdk.common.event;

/**
 * Asks the share-group screens to close.
 */
public class ShareGroupFinishEvent {
}

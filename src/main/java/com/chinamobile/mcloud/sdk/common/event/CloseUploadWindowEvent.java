package com.chinamobile.mcloud.sdk.common.event;

/**
 * Asks an open upload menu to close.
 */
public class CloseUploadWindowEvent {
}

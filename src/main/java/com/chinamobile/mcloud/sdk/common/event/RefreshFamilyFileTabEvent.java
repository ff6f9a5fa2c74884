package com.chinamobile.mcloud.sdk.common.event;

/**
 * Asks the family file tab to reload.
 */
public class RefreshFamilyFileTabEvent {
}

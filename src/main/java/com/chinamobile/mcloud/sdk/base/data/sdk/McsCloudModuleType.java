package com.chinamobile.mcloud.sdk.base.data.sdk;

/**
 * Modules of the SDK a host asks for at login.
 */
public enum McsCloudModuleType {
    ALL, FILE, FAMILY, BACKUP, SHARE_GROUP, MEMBER
}

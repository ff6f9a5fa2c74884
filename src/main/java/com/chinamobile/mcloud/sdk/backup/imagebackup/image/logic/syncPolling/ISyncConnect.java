package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

/**
 * The party that starts a sync connection with RecoverPollingManager.connect.
 */
public interface ISyncConnect {
}

package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

/**
 * Told by RecoverPollingManager when the polled changes are ready to restore, or when polling
 * failed (with the error type).
 */
public interface ISyncRecover {

    void onRecover();

    void onError(int errorType);
}

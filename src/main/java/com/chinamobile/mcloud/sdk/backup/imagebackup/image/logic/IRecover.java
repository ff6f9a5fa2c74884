package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

/**
 * Restores backed-up files from the cloud, following the network and the user's settings.
 */
public interface IRecover {

    void handleNetworkChange();

    void recover(RecoverCallback callback);

    void stop();

    void pause(int pauseReason);

    void retry();

    void changeSetting();
}

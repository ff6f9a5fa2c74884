package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

/**
 * Progress of a restore run of one kind of content (the type), for the screen showing it.
 */
public interface RecoverCallback {

    void onStart(int type);

    void onPause(int type, int pauseReason);

    void onProgress(int type, int successCount, long completeSpace, long speed);

    void onComplete(int type, int successCount, long completeSpace);

    void onFail(int type, String message, Exception e);
}

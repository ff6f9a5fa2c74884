package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

/**
 * Result of a background job of the backup: it finished, or failed with a message.
 */
public interface ICommonCallBack {

    void onSucess();

    void onError(String errMsg);
}

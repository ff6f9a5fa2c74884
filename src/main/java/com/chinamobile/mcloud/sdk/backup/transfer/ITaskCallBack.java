package com.chinamobile.mcloud.sdk.backup.transfer;

import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;

/**
 * Steps of one transfer task (upload or download) for the code that follows it.
 */
public interface ITaskCallBack {

    void waitTask(TransferTaskInfo taskInfo);

    void startTask(TransferTaskInfo taskInfo);

    void pauseScuess(TransferTaskInfo taskInfo);

    void pauseFail(TransferTaskInfo taskInfo);

    void finishTask(TransferTaskInfo taskInfo);

    void failTask(TransferTaskInfo taskInfo);

    void cancleTask(TransferTaskInfo taskInfo);

    /** The task was removed; isCanceled tells whether the user cancelled it. */
    void delete(TransferTaskInfo taskInfo, boolean isCanceled);
}

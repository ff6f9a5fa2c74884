package com.chinamobile.mcloud.sdk.backup.comm.sms;

import java.util.List;

/**
 * The message backup as the screens start it: backing up whole threads and single messages,
 * restoring them, and whether the outcome is told to the user. tag names the screen that started it.
 */
public interface IBackupLogic {

    /** Backs up the threads' messages and the single messages picked (threads: those shown). */
    void backupMsgBySession(String[] threadIds, List<SMSModel> smsModels, List<SMSThreads> threads, String tag);

    /** Backs up the threads' messages and the messages given; all the phone's when both are null. */
    void backupMMSCallback(String[] threadIds, List<SMSModel> smsModels, boolean isAuto, String tag);

    /** Restores the threads' and the messages' cloud copies; all the cloud's when both are null. */
    void restoreMsg(String[] threadIds, List<SMSModel> smsModels, String tag);

    /** Whether the running task tells the user its outcome. */
    void showToast(boolean show);
}

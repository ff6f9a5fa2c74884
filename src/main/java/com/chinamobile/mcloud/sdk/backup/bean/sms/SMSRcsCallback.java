package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.os.Message;

import java.util.List;

/**
 * Results of a message backup or restore task.
 */
public interface SMSRcsCallback {

    void cancel();

    /** Counts of the finished run: done, failed, total and duplicates, and the screen that started it. */
    void finish(int totalBnum, int totalSaveNum, int totalNum, int totalSaveFailNum, String curActivity);

    void failSMS(List<FailSMS> failSmss);

    void sendMsg(Message msg);
}

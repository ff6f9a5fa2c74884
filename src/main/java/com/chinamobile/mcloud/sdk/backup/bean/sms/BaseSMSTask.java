package com.chinamobile.mcloud.sdk.backup.bean.sms;

import android.content.Context;

/**
 * Base of the message backup and restore tasks. Holds whether the running task still owes the
 * user a notice of its result.
 */
public class BaseSMSTask {

    private static volatile boolean showNoticy;

    /** The context the task runs in and the one it reports to; set by the task's constructor. */
    protected Context mContext;
    protected SMSRcsCallback callback;

    public static boolean isShowNoticy() {
        return showNoticy;
    }

    public static void setShowNoticy(boolean show) {
        showNoticy = show;
    }
}

package com.chinamobile.mcloud.sdk.backup.bean.sms;

/**
 * Base of the message backup and restore tasks. Holds whether the running task still owes the
 * user a notice of its result.
 */
public class BaseSMSTask {

    private static volatile boolean showNoticy;

    public static boolean isShowNoticy() {
        return showNoticy;
    }

    public static void setShowNoticy(boolean show) {
        showNoticy = show;
    }
}

package com.chinamobile.mcloud.sdk.base.util;

/**
 * Reports errors that were caught but are worth knowing about; here they go to the SDK's log.
 */
public class CrashReportUtil {

    private static final String TAG = "CrashReportUtil";

    private CrashReportUtil() {
    }

    public static void postCatchedException(Throwable throwable) {
        if (throwable != null) {
            Logger.e(TAG, "caught exception: " + throwable.getMessage(), throwable);
        }
    }
}

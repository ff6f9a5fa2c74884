package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackageUtils;

/**
 * Reports the result of a message backup or restore to the SDK's records.
 */
public class LogSMSUtil {

    private LogSMSUtil() {
    }

    /**
     * operation 1 backup, 2 restore; the numbers that went through and that failed; source of
     * the operation (1 backup screen, 2 restore screen).
     */
    public static void setDataToLog(Context context, int operation, int successCount, int failCount, int source) {
        String key = operation == 2 ? "SDK.Android.backup.message.restore" : "SDK.Android.backup.message.backup";
        CloudSdkRecordPackageUtils.getInstance().record(key,
                "success=" + successCount + "|fail=" + failCount + "|source=" + source);
    }
}

package com.huawei.mcs.cloud.trans.store;

import com.huawei.mcs.core.config.SdkSettings;

/**
 * How many uploads may run at once (setting HiCloud_FileTask_Threads, 2 when unset).
 */
public class UploadThreads {
    private UploadThreads() {
    }

    public static int count() {
        String v = SdkSettings.get("HiCloud_FileTask_Threads");
        try {
            return v == null ? 2 : Math.max(1, Integer.parseInt(v.trim()));
        } catch (NumberFormatException e) {
            return 2;
        }
    }
}

package com.chinamobile.mcloud.sdk.base.record;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage records of the SDK's screens: clicks, and how long a page was shown (from onPageLoad to
 * onPagePauseSimple with the same key).
 */
public class CloudSdkRecordUtil {

    private static final Map<String, Long> PAGE_START = new HashMap<>();

    private CloudSdkRecordUtil() {
    }

    public static void onRecordEvent(Context context, String key) {
        CloudSdkRecordPackageUtils.getInstance().record(key, null);
    }

    /**
     * A click with a detail, e.g. "id:2" for the second upload way.
     */
    public static void onRecordEvent(Context context, String key, String value) {
        CloudSdkRecordPackageUtils.getInstance().record(key, value);
    }

    public static synchronized void onPageLoad(String key) {
        PAGE_START.put(key, System.currentTimeMillis());
    }

    public static synchronized void onPagePauseSimple(Context context, String key) {
        Long start = PAGE_START.remove(key);
        if (start != null) {
            CloudSdkRecordPackageUtils.getInstance().record(key, "duration=" + (System.currentTimeMillis() - start));
        }
    }
}

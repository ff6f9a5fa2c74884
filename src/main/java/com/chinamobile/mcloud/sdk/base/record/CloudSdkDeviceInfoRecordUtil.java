/*
 * init passes one record to CloudSdkRecordPackageUtils, which keeps it only if that collector's
 * own init has already run. Each further call to init adds another record.
 */
package com.chinamobile.mcloud.sdk.base.record;

import android.os.Build;

import com.chinamobile.mcloud.sdk.base.record.core.CloudSdkRecordPackageUtils;

/**
 * Records the device the SDK starts on, once per start.
 */
public class CloudSdkDeviceInfoRecordUtil {

    private static CloudSdkDeviceInfoRecordUtil instance;

    private CloudSdkDeviceInfoRecordUtil() {
    }

    public static CloudSdkDeviceInfoRecordUtil getInstance() {
        if (instance == null) {
            synchronized (CloudSdkDeviceInfoRecordUtil.class) {
                if (instance == null) {
                    instance = new CloudSdkDeviceInfoRecordUtil();
                }
            }
        }
        return instance;
    }

    public void init() {
        // The extra is the maker, model and Android release joined by "|", for example "M|N|13".
        CloudSdkRecordPackageUtils.getInstance().record("SDK.Android.device.info",
                Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE);
    }
}

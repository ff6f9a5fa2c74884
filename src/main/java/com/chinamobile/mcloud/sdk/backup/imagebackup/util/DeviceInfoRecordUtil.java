package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.os.Build;

/**
 * The device the backup runs on, sent to the cloud with the backup settings.
 */
public class DeviceInfoRecordUtil {

    private static DeviceInfoRecordUtil instance;

    private String deviceInfo;

    private DeviceInfoRecordUtil() {
    }

    public static synchronized DeviceInfoRecordUtil getInstance() {
        if (instance == null) {
            instance = new DeviceInfoRecordUtil();
        }
        return instance;
    }

    /** Reads the device's maker, model and Android version. */
    public void init() {
        deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL + "|Android " + Build.VERSION.RELEASE
                + "|" + Build.VERSION.SDK_INT;
    }

    /** The text read by init(), null before it. */
    public String getDeviceInfo() {
        return deviceInfo;
    }
}

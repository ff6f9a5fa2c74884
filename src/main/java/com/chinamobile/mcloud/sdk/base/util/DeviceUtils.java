/*
 * Builds two pipe-separated identification strings from build properties, screen size and the
 * installed version name.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Describes the device and client to the cloud service (request headers).
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * "platform|model|os version|screen": platform 5 is Android.
     */
    public static String getxDeviceInfo(Context context) {
        // The screen part is width*height in pixels, such as 1080*1920; without a context it stays
        // empty, leaving a trailing pipe.
        String screen = "";
        if (context != null) {
            screen = context.getResources().getDisplayMetrics().widthPixels + "*"
                    + context.getResources().getDisplayMetrics().heightPixels;
        }
        return "5|" + Build.MODEL + "|android " + Build.VERSION.RELEASE + "|" + screen;
    }

    /**
     * "android|model|os version|client version".
     */
    public static String getXUserAgent(Context context) {
        // Empty when there is no context, the package can't be found or it has no version name, so
        // the string ends with a pipe and an empty last field.
        String version = "";
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = info.versionName == null ? "" : info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
        }
        return "android|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + version;
    }
}

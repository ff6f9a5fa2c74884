/*
 * Reports the device's active network as one of three constants. No context, no network or an
 * unconnected network gives NONE; a connected Wi-Fi network gives WIFI.
 */
package com.huawei.mcs.cloud.trans.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kind of network the phone is on: 0 none, 1 mobile, 3 Wi-Fi.
 */
public class NetTypeUtil {
    public static final int NONE = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 3;

    private NetTypeUtil() {
    }

    public static int getNetType(Context context) {
        if (context == null) {
            return NONE;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // Every other connected type, such as Ethernet or Bluetooth, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}

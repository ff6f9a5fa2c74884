package com.chinamobile.mcloud.sdk.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.chinamobile.mcloud.sdk.base.config.Constant;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * State of the device's network, and the headers of the SDK's requests to the cloud service.
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * An active network is there (it may still be connecting).
     */
    public static boolean isActiveNetworkAvaliable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * The active network is connected.
     */
    public static boolean isActiveNetworkConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The connected network is a mobile (cellular) one.
     */
    public static boolean isMobileNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The connected network is Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Headers that identify the client and the user (account and token, as Basic authorization) to
     * the cloud service.
     */
    public static Map<String, String> constructXMLHeaderWithID(String account, String token) {
        Map<String, String> headers = new HashMap<>();
        String pair = (account == null ? "" : account) + ":" + (token == null ? "" : token);
        headers.put("Authorization", "Basic " + Base64.encodeToString(pair.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        headers.put("x-UserAgent", Constant.xUserAgent);
        headers.put("x-DeviceInfo", Constant.xDeviceInfo);
        headers.put("x-SvcType", Constant.xSvcType);
        headers.put("x-huawei-channelSrc", Constant.xhuaweichannedSrc == null ? "" : Constant.xhuaweichannedSrc);
        headers.put("x-MM-Source", Constant.xmmSource);
        headers.put("x-VersionCode", Constant.xVersionCode == null ? "" : Constant.xVersionCode);
        return headers;
    }
}

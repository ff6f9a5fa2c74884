/*
 * Supplies the values an operation record carries, all through static getters on the nested
 * Business class. These are fixed channel and device-type strings, the calling app's version name,
 * the OS release and model from Build, the kind of network from the active connection, and the
 * account's phone number from ConfigUtil. getNetType and checkNetwork share one helper, so they
 * agree on what "connected" means. isLogined counts any non-empty owner as logged in. Nothing is
 * cached; each call reads the system again.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil;

/**
 * Values every operation record carries: client, device, network and account.
 */
public final class RecordConstant {

    private RecordConstant() {
    }

    public static final class Business {

        /** Channel the requests come from: the SDK inside a partner app. */
        private static final String REQ_CHUNNEL = "SDK";
        private static final String CHANNEL = "SDK";
        /** Device type of an Android phone. */
        private static final String DEV_TYPE = "1";

        private Business() {
        }

        public static String getReqChunnel() {
            return REQ_CHUNNEL;
        }

        public static String getChannel() {
            return CHANNEL;
        }

        public static String getClientVer(Context context) {
            try {
                // Flags 0 ask for no extra package data, because only versionName is read. The
                // package queried is the calling app's own, so the version is that app's.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return info.versionName;
            } catch (Exception e) {
                // Any failure, such as a null context or an unknown package, gives an empty
                // version instead of an exception.
                return "";
            }
        }

        public static String getDevType() {
            return DEV_TYPE;
        }

        public static String getOS() {
            return "Android " + Build.VERSION.RELEASE;
        }

        public static String getDevModel() {
            return Build.MODEL;
        }

        /** WIFI, MOBILE or NONE. */
        public static String getNetType(Context context) {
            NetworkInfo info = getActiveNetwork(context);
            // A network that exists but is not connected counts as NONE, the same as having no
            // network at all.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Any connected type other than Wi-Fi, for example Ethernet, is reported as MOBILE.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
        }

        public static String getOwner(Context context) {
            return ConfigUtil.getPhoneNumber(context);
        }

        public static boolean checkNetwork(Context context) {
            NetworkInfo info = getActiveNetwork(context);
            return info != null && info.isConnected();
        }

        public static boolean isLogined(Context context) {
            return !TextUtils.isEmpty(getOwner(context));
        }

        private static NetworkInfo getActiveNetwork(Context context) {
            // A null context gives null, which every caller treats as no network.
            if (context == null) {
                return null;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        }
    }
}

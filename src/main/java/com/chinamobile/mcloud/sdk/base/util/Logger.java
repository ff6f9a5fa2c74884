/*
 * Thin wrappers over android.util.Log, each gated by the same configuration flag, which is checked
 * on every call. When the flag is off nothing is written, though callers still build their message
 * strings first.
 */
package com.chinamobile.mcloud.sdk.base.util;

import android.util.Log;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkAppConfig;

/**
 * The SDK's log: writes to logcat while CloudSdkAppConfig.FLAG_LOG is on.
 */
public class Logger {

    private Logger() {
    }

    /**
     * Turns a null message into the text null, so the Log methods never receive a null message.
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void v(String tag, String msg) {
        if (CloudSdkAppConfig.FLAG_LOG) {
            Log.v(tag, text(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (CloudSdkAppConfig.FLAG_LOG) {
            Log.d(tag, text(msg));
        }
    }

    /**
     * The throwable overloads pass it on, so logcat prints its stack trace after the message.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (CloudSdkAppConfig.FLAG_LOG) {
            Log.d(tag, text(msg), tr);
        }
    }

    public static void i(String tag, String msg) {
        if (CloudSdkAppConfig.FLAG_LOG) {
            Log.i(tag, text(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (CloudSdkAppConfig.FLAG_LOG) {
            Log.w(tag, text(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (CloudSdkAppConfig.FLAG_LOG) {
            Log.e(tag, text(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (CloudSdkAppConfig.FLAG_LOG) {
            Log.e(tag, text(msg), tr);
        }
    }
}

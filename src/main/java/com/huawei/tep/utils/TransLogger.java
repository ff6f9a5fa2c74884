package com.huawei.tep.utils;

import android.util.Log;

/**
 * Log of the cloud SDK's transfer code: d(tag, msg) debug, i(tag, msg) info, w(tag, msg) warning,
 * e(tag, msg[, e]) error.
 */
public class TransLogger {

    private TransLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}

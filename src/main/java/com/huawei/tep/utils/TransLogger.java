package com.huawei.tep.utils;

import android.util.Log;

/**
 * Log of the cloud SDK's transfer code: a(tag, msg) debug, c(tag, msg) info, e(tag, msg) warning,
 * b(tag, msg[, e]) error.
 */
public class TransLogger {

    private TransLogger() {
    }

    public static void a(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void c(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void b(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void b(String tag, String msg, Exception e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}

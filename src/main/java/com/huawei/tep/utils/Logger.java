/*
 * Passes debug, info, warning and error lines to android.util.Log, and String.valueOf writes a
 * null message as the text "null".
 */
package com.huawei.tep.utils;

import android.util.Log;

/**
 * Log of the cloud SDK's transport.
 */
public class Logger {

    private Logger() {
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
}

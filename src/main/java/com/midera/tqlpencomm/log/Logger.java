package com.midera.tqlpencomm.log;

import android.util.Log;

/**
 * The pen SDK's log: info and error lines under a tag, written to the Android log.
 */
public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

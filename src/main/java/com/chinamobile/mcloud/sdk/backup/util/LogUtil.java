/*
 * Filters log calls by a process-wide level before passing them to Logger, and also provides a
 * simple stopwatch and a debug-only assertion. A message is written only when the current level's
 * number is at least the number of the call's level. The level starts at DEBUG, and init can
 * replace it from a settings map. startRecordTime and endRecordTime share one static start time.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.util.Log;

import com.chinamobile.mcloud.sdk.backup.bean.LogLevel;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.Map;

public final class LogUtil {

    /**
     * One start time is shared by every start and end call, so overlapping timings overwrite each
     * other. It is 0 until the first start.
     */
    private static long time = 0;
    private static LogLevel currentLevel = LogLevel.DEBUG;

    private LogUtil() {
    }

    /**
     * Uses a default message; see the two-argument form for when it throws.
     */
    public static void assertTrue(boolean expectTrue) {

        assertTrue(expectTrue, "should be true!");
    }

    public static void d(String tag, String msg) {
        if (currentLevel.level >= LogLevel.DEBUG.level) {
            Logger.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (currentLevel.level >= LogLevel.DEBUG.level) {
            Logger.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (currentLevel.level >= LogLevel.ERROR.level) {
            Logger.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (currentLevel.level >= LogLevel.ERROR.level) {
            Logger.e(tag, msg, tr);
        }
    }

    public static void endRecordTime() {
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - time;
        // Integer division reports whole seconds, so 1999 ms prints as 1s. The tagged variant
        // below prints milliseconds.
        d("RecordTime", "endRecordTime used time : " + totalTime / 1000 + "s");
    }

    public static void endRecordTime(String tag) {
        long endTime = System.currentTimeMillis();
        long totalTime = endTime - time;
        d("RecordTime", tag + " used time : " + totalTime + "ms");
    }

    public static LogLevel getLogLevel() {
        return currentLevel;
    }

    public static void i(String tag, String msg) {
        if (currentLevel.level >= LogLevel.INFO.level) {
            Logger.i(tag, msg);
        }
    }

    /**
     * 打印当前调用栈
     */
    private static void iLFCurrentStack(String tagStr) {
        // The exception is created only to capture the current stack and is never thrown.
        Logger.i(tagStr, Log.getStackTraceString(new RuntimeException("MCloud_StackTrace")));
    }

    public static void init(Map<String, String> settings) {

        // A null or empty map keeps the current level. Otherwise the "log-level" entry is looked
        // up by name and replaces the level.
        if (settings != null && !settings.isEmpty()) {
            String levelName = settings.get("log-level");
            LogLevel logLevel = LogLevel.getLogLevelByName(levelName);
            currentLevel = logLevel;
        }
    }

    public static boolean isDebugEnabled() {
        return isLogable(LogLevel.DEBUG);
    }

    public static boolean isInfoEnabled() {
        return isLogable(LogLevel.INFO);
    }

    private static boolean isLogable(LogLevel targetLevel) {
        return currentLevel.level >= targetLevel.level;
    }

    public static void logCurrentStack(String tagStr) {
        // The stack is written at info through Logger directly, gated by this INFO check.
        if (currentLevel.level >= LogLevel.INFO.level) {
            iLFCurrentStack(tagStr);
        }
    }

    public static void startRecordTime() {
        time = System.currentTimeMillis();
        d("RecordTime", "startRecordTime currentTime=" + time);
    }

    public static void startRecordTime(String tag) {
        time = System.currentTimeMillis();
        d("RecordTime", tag + " currentTime=" + time);
    }

    public static void v(String tag, String msg) {
        if (currentLevel.level >= LogLevel.VERBOSE.level) {
            Logger.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (currentLevel.level >= LogLevel.WARN.level) {
            Logger.w(tag, msg);
        }
    }

    public static void assertTrue(boolean expectTrue, String errMsg) {
        // With debug logging off, a failed assertion passes silently.
        if (isDebugEnabled()) {
            if (!expectTrue) {
                throw new RuntimeException(errMsg);
            }
        }
    }

}

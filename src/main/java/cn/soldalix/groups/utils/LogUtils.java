/*
 * Writes log lines to logcat and, once a writer is open, also to a per-day file, appended to,
 * under a logs folder. Call init first to record the application context and debuggable flag, then
 * prepareWriter to find the folder and open today's file. write never opens the first file itself,
 * so before prepareWriter only logcat gets lines. The folder, writer and its day are shared
 * statics guarded by the class lock, which also keeps lines from different threads whole.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：写到 logcat，日志目录可用时也追加到当天的日志文件（logs/yyyy-MM-dd.log）。
 * Debug and info lines are printed only in a debuggable build; warnings and errors always.
 */
public final class LogUtils {

    private static final String TAG = "LogUtils";
    private static final String LOG_DIR = "logs";

    private static Context appContext;
    /**
     * True before init, so debug and info lines are printed until init reads the real flag.
     */
    private static boolean debuggable = true;
    private static File logDir;
    private static BufferedWriter writer;
    private static String writerDay;

    private LogUtils() {
    }

    /** 记住应用上下文，按是否可调试决定输出调试日志 */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApplicationInfo info = appContext.getApplicationInfo();
        // A missing ApplicationInfo counts as debuggable.
        debuggable = info == null || (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 确认日志目录存在（存储卡挂上或卸下后再查一次） */
    public static synchronized boolean checkLogDir() {
        if (appContext == null) {
            logDir = null;
            return false;
        }
        // Prefers the app's external files folder and falls back to internal storage when external
        // storage is unavailable and null is returned.
        File base = appContext.getExternalFilesDir(null);
        if (base == null) {
            base = appContext.getFilesDir();
        }
        File dir = new File(base, LOG_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            logDir = null;
            return false;
        }
        logDir = dir;
        return true;
    }

    /** 打开当天的日志文件 */
    public static synchronized void prepareWriter() {
        // Returns without a file when no folder can be found or made; logDir is checked again only
        // while it is null.
        if (logDir == null && !checkLogDir()) {
            return;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The same day with an open writer keeps the file. A new day closes the old file and opens
        // "<day>.log", so files rotate on the first line written after midnight.
        if (writer != null && day.equals(writerDay)) {
            return;
        }
        releaseWriter();
        try {
            // Append mode keeps lines already written on the same day across restarts.
            writer = new BufferedWriter(new FileWriter(new File(logDir, day + ".log"), true));
            writerDay = day;
        } catch (IOException e) {
            // After a failed open the writer is null, so write skips the file until prepareWriter
            // succeeds.
            writer = null;
            Log.w(TAG, "open log file failed", e);
        }
    }

    /** 关闭日志文件 */
    public static synchronized void releaseWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
        }
        writer = null;
        writerDay = null;
    }

    /** 把已写的日志写进文件 */
    public static synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- debug ----

    public static void debug(String tag, String msg) {
        if (debuggable) {
            // String.valueOf prints a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
            write("D", tag, msg, null);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        if (debuggable) {
            Log.d(tag, String.valueOf(msg), tr);
            write("D", tag, msg, tr);
        }
    }

    // ---- info ----

    public static void info(String tag, String msg) {
        if (debuggable) {
            Log.i(tag, String.valueOf(msg));
            write("I", tag, msg, null);
        }
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    // ---- warn ----

    public static void warn(String tag, String msg) {
        // Warnings and errors skip the debuggable check, unlike debug and info.
        Log.w(tag, String.valueOf(msg));
        write("W", tag, msg, null);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    // ---- error ----

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        write("E", tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        error(tag, msg, tr);
    }

    /** 记下未被抛出的异常（如 fragment 生命周期中捕获的） */
    public static void reportException(Thread thread, Throwable tr) {
        // Logged under this class's tag, with "?" for a null thread.
        error(TAG, "exception in thread " + (thread == null ? "?" : thread.getName()), tr);
    }

    private static synchronized void write(String level, String tag, String msg, Throwable tr) {
        // Only an already open writer is used here; the first file must come from prepareWriter.
        if (writer == null) {
            return;
        }
        // May close the previous day's file and open today's; if that open fails, writer is null
        // again.
        prepareWriter();
        if (writer == null) {
            return;
        }
        try {
            // Each line is the time as HH:mm:ss.SSS, a space, the level letter, a slash, the tag,
            // ": " and the message, followed by the stack trace if any; e.g. level W, tag Net and
            // message timeout give "<time> W/Net: timeout".
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()));
            writer.write(' ');
            writer.write(level);
            writer.write('/');
            writer.write(String.valueOf(tag));
            writer.write(": ");
            writer.write(String.valueOf(msg));
            writer.newLine();
            if (tr != null) {
                StringWriter sw = new StringWriter();
                tr.printStackTrace(new PrintWriter(sw));
                writer.write(sw.toString());
            }
            // Flushed after every line, so nothing waits in the buffer for a later flush call.
            writer.flush();
        } catch (IOException e) {
            // Any write error closes the file, and file logging stays off until prepareWriter is
            // called again.
            releaseWriter();
        }
    }
}

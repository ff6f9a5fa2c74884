/*
 * Handles an uncaught exception in three steps: report it through LogUtils, write the thread name
 * and stack trace to a file under files/crash, then pass it to the handler that was the default
 * when this object was constructed. The object must be constructed before it is installed as the
 * default handler, because the constructor captures whatever is the default at that moment.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常：记进日志并写一份崩溃记录（files/crash/NAME-时间.log），再交给原来的处理者（结束进程）。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private final Context context;
    private final String name;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * The crash file is written before handing over, so it exists even if the previous handler
     * ends the process.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.reportException(thread, ex);
        writeCrashFile(thread, ex);
        // The check against this keeps the handler from calling itself when it was already the
        // default at construction.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }

    private void writeCrashFile(Thread thread, Throwable ex) {
        File dir = new File(context.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Second resolution with ASCII digits; a second crash in the same second overwrites the
        // file, as FileWriter is opened without append.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, name + "-" + time + ".log")));
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            // A write failure is only logged, so the previous handler still runs.
            LogUtils.error(TAG, "write crash file", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}

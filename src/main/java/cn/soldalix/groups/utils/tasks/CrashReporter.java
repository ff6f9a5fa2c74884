/*
 * Runs background tasks one after another on a single daemon thread named background-task. Any
 * RuntimeException a task throws is logged, so later tasks still run. init only prepares LogUtils
 * with the given context.
 */
package cn.soldalix.groups.utils.tasks;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.soldalix.groups.utils.LogUtils;

/**
 * 后台任务：在一个后台线程里依次执行；任务抛出的异常记进日志，不让进程崩溃。
 */
public final class CrashReporter {

    private static final String TAG = "CrashReporter";
    private static final CrashReporter INSTANCE = new CrashReporter();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "background-task");
            t.setDaemon(true);
            return t;
        }
    });

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /** 应用启动时调用：确认日志已可用 */
    public static void init(Context context) {
        // Call this before any task can fail, so the logging used on failure is ready.
        LogUtils.init(context);
    }

    /**
     * Queues the task and returns at once; tasks run in submission order and never in parallel.
     */
    public void execute(final BackgroundTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, "background task failed", e);
                }
            }
        });
    }
}

/*
 * io() and mainThread() return the same two scheduler instances on every call. io hands work to a
 * cached thread pool, which reuses idle threads and creates new ones when all are busy.
 */
package com.chinamobile.mcloud.sdk.base.taskscheduler.schedule;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The schedulers of TaskScheduler: io (a shared pool of background threads) and the main thread.
 */
public class Schedulers {

    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final Scheduler IO_SCHEDULER = IO::execute;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Scheduler MAIN_SCHEDULER = runnable -> {
        // On the main thread the runnable runs at once, before schedule returns. From any other
        // thread it is posted and runs after the messages already queued on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    };

    private Schedulers() {
    }

    public static Scheduler io() {
        return IO_SCHEDULER;
    }

    public static Scheduler mainThread() {
        return MAIN_SCHEDULER;
    }
}

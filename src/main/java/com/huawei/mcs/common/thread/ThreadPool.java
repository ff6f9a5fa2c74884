/*
 * Holds one process-wide cached thread pool that reuses idle threads and creates new ones when
 * none is free.
 */
package com.huawei.mcs.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud SDK's background thread pool.
 */
public class ThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static void execute(Runnable r) {
        POOL.execute(r);
    }
}

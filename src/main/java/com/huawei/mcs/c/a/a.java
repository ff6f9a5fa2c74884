package com.huawei.mcs.c.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud SDK's background thread pool.
 */
public class a {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private a() {
    }

    public static void a(Runnable r) {
        POOL.execute(r);
    }
}

/*
 * Creates fixed-size executors with named daemon threads, and stops executors without blocking the
 * caller. The singleton holds one counter shared by every pool it makes, so each pool's threads
 * carry a distinct pool number. shutdown is static and accepts any ExecutorService.
 */
package cn.soldalix.groups.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池：getInstance().newFixedThreadPool(n) 得到 n 个线程的池；shutdown(executor, seconds) 关闭一个池。
 */
public final class ThreadPoolManager {

    private static final String TAG = "ThreadPoolManager";
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    /**
     * Pool numbers start at 1 and grow by one with each newFixedThreadPool call.
     */
    private final AtomicInteger poolNumber = new AtomicInteger();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    /** threads 个线程的池（后台线程） */
    public ExecutorService newFixedThreadPool(int threads) {
        final int pool = poolNumber.incrementAndGet();
        // A thread count of zero or less still gives one thread; e.g. newFixedThreadPool(0) makes
        // a one-thread pool.
        return Executors.newFixedThreadPool(Math.max(1, threads), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Names read pool-<pool>-<n>, so the second thread of the third pool is pool-3-2;
                // as daemons they don't keep the process alive.
                Thread t = new Thread(r, "pool-" + pool + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    /**
     * 关闭：不再接新任务，已排的任务做完；waitSeconds 秒后还没做完就中断。等待在另一个线程里，调用方不阻塞。
     */
    public static void shutdown(final ExecutorService executor, final int waitSeconds) {
        if (executor == null) {
            return;
        }
        // Refusing new tasks comes first, so nothing new is queued while the waiter counts down.
        executor.shutdown();
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!executor.awaitTermination(waitSeconds, TimeUnit.SECONDS)) {
                        LogUtils.warn(TAG, "tasks still running after " + waitSeconds + "s, interrupting");
                        executor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    // If the waiter is interrupted, the executor is stopped at once and the
                    // waiter's interrupt flag is restored.
                    executor.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }
        }, "pool-shutdown");
        waiter.setDaemon(true);
        waiter.start();
    }
}

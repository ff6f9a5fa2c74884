/*
 * Runs background tasks on one shared pool of three daemon threads. Any RuntimeException a task
 * throws is logged, so the worker thread stays usable.
 */
package cn.soldalix.groups.utils.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import cn.soldalix.groups.utils.LogUtils;

/**
 * 后台任务的线程池（至多 3 个线程）；任务抛出的异常记进日志。
 */
public final class TaskExecutor {

    private static final String TAG = "TaskExecutor";
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * The counter names threads task-1, task-2 and so on; daemon threads do not keep the process
     * alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "task-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; up to three tasks run in parallel, in no guaranteed order.
     */
    public void execute(final BackgroundTask task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only RuntimeException is caught; an Error still propagates out of the pool
                // thread.
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LogUtils.error(TAG, "task failed", e);
                }
            }
        });
    }
}

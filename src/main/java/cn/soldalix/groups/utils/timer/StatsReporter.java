/*
 * Schedules main-thread jobs keyed by tag on one Handler. newTask returns a builder; once it is
 * configured, start or commit passes it to start, which cancels any job under the same tag, wraps
 * the builder in a Runnable, records that Runnable in running and posts it. On each run the
 * Runnable checks that it is still the one registered for its tag. It then reposts itself if
 * repeating, or unregisters if it runs once, and after that fires the Action and then the
 * Callback.
 */
package cn.soldalix.groups.utils.timer;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 主线程上的定时任务，按标签管理：同一标签同时只有一个任务，新任务开始时取代旧的；cancel 按标签取消。
 * A task runs once after its delay (schedule()), or every interval (repeat()), until cancelled.
 */
public final class StatsReporter {

    private static final StatsReporter INSTANCE = new StatsReporter();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Maps each tag to the Runnable currently posted for it; a Runnable that no longer matches its
     * entry here is stale and does nothing. Guarded by this object's lock.
     */
    private final Map<String, Runnable> running = new HashMap<String, Runnable>();

    private StatsReporter() {
    }

    public static StatsReporter getInstance() {
        return INSTANCE;
    }

    public TimerTask newTask() {
        return new TimerTask(this);
    }

    /** 取消该标签的任务 */
    public synchronized void cancelTask(String tag) {
        // Removing the entry from the map first means a run already dispatched for the old
        // Runnable returns early, even if removeCallbacks comes too late.
        Runnable r = running.remove(tag);
        if (r != null) {
            handler.removeCallbacks(r);
        }
    }

    public void cancel(String tag) {
        cancelTask(tag);
    }

    private synchronized void start(final TaskBuilder task) {
        cancelTask(task.tag);
        final Runnable body = new Runnable() {
            @Override
            public void run() {
                synchronized (StatsReporter.this) {
                    // A job cancelled or replaced while it waited in the queue finds a different
                    // entry, or none, and stops here.
                    if (running.get(task.tag) != this) {
                        return;
                    }
                    if (task.repeating) {
                        // The repost happens before fire, so an action that cancels its own tag
                        // also removes this next run.
                        handler.postDelayed(this, task.intervalMillis);
                    } else {
                        running.remove(task.tag);
                    }
                }
                // Called outside the lock, so action and callback code does not run while holding
                // it.
                task.fire();
            }
        };
        running.put(task.tag, body);
        // The first run of a repeating task waits intervalMillis, not delayMillis; for example, a
        // delay of 5 s, an interval of 1 s and repeat() first fire after 1 s.
        handler.postDelayed(body, task.repeating ? task.intervalMillis : task.delayMillis);
    }

    /** 任务的设置；start()/commit() 后开始 */
    public static class TaskBuilder {

        private final StatsReporter owner;
        /**
         * Empty by default, so all untagged tasks share one tag and replace each other.
         */
        String tag = "";
        long delayMillis;
        long intervalMillis;
        boolean repeating;
        private TimerJob.Action action;
        private ScheduledTask.Callback callback;

        TaskBuilder(StatsReporter owner) {
            this.owner = owner;
        }

        public void setTag(String tag) {
            // A null tag maps to "" and joins the untagged group.
            this.tag = tag == null ? "" : tag;
        }

        public void setDelay(long delay, TimeUnit unit) {
            this.delayMillis = unit.toMillis(delay);
        }

        public void setInterval(long interval, TimeUnit unit) {
            this.intervalMillis = unit.toMillis(interval);
        }

        /** 只执行一次（延迟 setDelay 之后） */
        public void schedule() {
            this.repeating = false;
        }

        /** 每隔 setInterval 执行一次 */
        public void repeat() {
            this.repeating = true;
        }

        public void setAction(TimerJob.Action action) {
            this.action = action;
        }

        public void setCallback(ScheduledTask.Callback callback) {
            this.callback = callback;
        }

        public void start() {
            owner.start(this);
        }

        public void commit() {
            start();
        }

        /**
         * The Action runs first, then the Callback; either may be unset.
         */
        void fire() {
            if (action != null) {
                action.run();
            }
            if (callback != null) {
                callback.run();
            }
        }
    }

    public static class TimerTask extends TaskBuilder {
        TimerTask(StatsReporter owner) {
            super(owner);
        }
    }
}

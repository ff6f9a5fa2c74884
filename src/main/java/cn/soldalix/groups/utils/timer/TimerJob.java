/*
 * Holds the Action callback type for timer jobs; TimerJob itself has no instances.
 */
package cn.soldalix.groups.utils.timer;

/**
 * 定时任务要做的事。
 */
public final class TimerJob {

    /**
     * Private, so no code outside this class can create one.
     */
    private TimerJob() {
    }

    /** 到时在主线程执行 */
    public interface Action {
        void run();
    }
}

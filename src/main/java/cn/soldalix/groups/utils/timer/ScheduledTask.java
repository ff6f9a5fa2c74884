/*
 * Holds the Callback interface, which a timer task fires after its Action.
 */
package cn.soldalix.groups.utils.timer;

/**
 * 周期任务要做的事。
 */
public final class ScheduledTask {

    private ScheduledTask() {
    }

    /** 每到一次在主线程执行 */
    public interface Callback {
        void run();
    }
}

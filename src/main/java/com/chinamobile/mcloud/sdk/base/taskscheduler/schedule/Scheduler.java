package com.chinamobile.mcloud.sdk.base.taskscheduler.schedule;

/**
 * Where a piece of a TaskScheduler runs.
 */
public interface Scheduler {
    void schedule(Runnable runnable);
}

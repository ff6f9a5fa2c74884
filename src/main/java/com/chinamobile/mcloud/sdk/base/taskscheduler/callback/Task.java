package com.chinamobile.mcloud.sdk.base.taskscheduler.callback;

/**
 * Work of a TaskScheduler: computes one result on the subscribe scheduler.
 */
public interface Task<T> {
    T run();
}

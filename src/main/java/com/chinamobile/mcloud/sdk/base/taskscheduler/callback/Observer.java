package com.chinamobile.mcloud.sdk.base.taskscheduler.callback;

/**
 * Receives a TaskScheduler's result, or the failure of its task, on the observe scheduler.
 */
public interface Observer<T> {
    void onNext(T t);

    void onError(Throwable e);
}

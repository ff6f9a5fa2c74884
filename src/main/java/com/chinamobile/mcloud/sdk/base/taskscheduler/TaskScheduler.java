/*
 * create stores the task, and subscribeOn and observeOn set fields and return the same instance
 * for chaining. subscribe wraps the task run in a Runnable sent to the subscribe scheduler. That
 * Runnable passes onNext or onError through deliver to the observe scheduler, so each subscribe
 * makes one observer call unless the task throws something other than a RuntimeException.
 */
package com.chinamobile.mcloud.sdk.base.taskscheduler;

import com.chinamobile.mcloud.sdk.base.taskscheduler.callback.Observer;
import com.chinamobile.mcloud.sdk.base.taskscheduler.callback.Task;
import com.chinamobile.mcloud.sdk.base.taskscheduler.schedule.Scheduler;

/**
 * Runs a task on one scheduler and hands its result (or failure) to an observer on another:
 * TaskScheduler.create(task).subscribeOn(Schedulers.io()).observeOn(Schedulers.mainThread())
 * .subscribe(observer). Without schedulers both run on the subscribing thread.
 */
public class TaskScheduler<T> {

    private final Task<T> mTask;
    private Scheduler mSubscribeOn;
    private Scheduler mObserveOn;

    private TaskScheduler(Task<T> task) {
        mTask = task;
    }

    public static <T> TaskScheduler<T> create(Task<T> task) {
        return new TaskScheduler<>(task);
    }

    public TaskScheduler<T> subscribeOn(Scheduler scheduler) {
        mSubscribeOn = scheduler;
        return this;
    }

    public TaskScheduler<T> observeOn(Scheduler scheduler) {
        mObserveOn = scheduler;
        return this;
    }

    public void subscribe(final Observer<T> observer) {
        Runnable work = () -> {
            T result;
            try {
                // Only RuntimeException becomes onError; an Error escapes and no observer method
                // is called.
                result = mTask.run();
            } catch (RuntimeException e) {
                deliver(() -> observer.onError(e));
                return;
            }
            // onNext sits outside the try, so an exception thrown by the observer is not reported
            // back to it as onError.
            deliver(() -> observer.onNext(result));
        };
        if (mSubscribeOn != null) {
            mSubscribeOn.schedule(work);
        } else {
            work.run();
        }
    }

    private void deliver(Runnable runnable) {
        if (mObserveOn != null) {
            // mObserveOn is read at delivery time, not when subscribe was called.
            mObserveOn.schedule(runnable);
        } else {
            runnable.run();
        }
    }
}

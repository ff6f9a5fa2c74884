/*
 * A unit of background work; run is final, so subclasses put their work only in doWork.
 */
package cn.soldalix.groups.utils.task;

/**
 * 交给 {@link TaskExecutor} 在后台做的一件事。
 */
public abstract class BackgroundTask implements Runnable {

    protected abstract void doWork();

    @Override
    public final void run() {
        doWork();
    }
}

/*
 * Work submitted to CrashReporter.execute; the final run forwards only to doInBackground, which
 * subclasses implement.
 */
package cn.soldalix.groups.utils.tasks;

/**
 * 交给 {@link CrashReporter#execute(BackgroundTask)} 在后台做的一件事。
 */
public abstract class BackgroundTask implements Runnable {

    protected abstract void doInBackground();

    @Override
    public final void run() {
        doInBackground();
    }
}

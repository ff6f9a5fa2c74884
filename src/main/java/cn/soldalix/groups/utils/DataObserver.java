/*
 * Watches a content uri and its descendants through the application context's ContentResolver and
 * calls the callback on the main thread. The observer field is null exactly when nothing is
 * registered; register() and unregister() check it, so repeated calls do nothing extra. The
 * constructor registers at once, and reset() unregisters and registers a new observer.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * 观察一个 uri（含其下级）的数据变化，在主线程回调；创建时即登记，unregister()/release() 取消。
 */
public class DataObserver {

    public interface Callback {
        void onChange(boolean selfChange);
    }

    private final Context context;
    private final Uri uri;
    private final Callback callback;
    private ContentObserver observer;

    public DataObserver(Context context, Uri uri, Callback callback) {
        // The application context is kept when there is one, so a registered observer holds no
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uri = uri;
        this.callback = callback;
        register();
    }

    private void register() {
        if (observer != null) {
            return;
        }
        // The main-looper Handler makes onChange run on the main thread whatever thread sent the
        // change.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                if (callback != null) {
                    callback.onChange(selfChange);
                }
            }
        };
        // true also reports changes to uris below this one.
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    public void unregister() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            // Cleared so that a later register() creates and registers a new observer.
            observer = null;
        }
    }

    public void release() {
        unregister();
    }

    /** 取消后重新登记 */
    public void reset() {
        unregister();
        register();
    }
}

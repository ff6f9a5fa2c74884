package cn.soldalix.groups.logic.message;

import android.content.Context;
import android.support.v4.content.Loader;

import java.util.HashMap;

/**
 * A loader of a map (id to value ...) that reloads when its content changes: on the first start
 * createObserver registers the observer of the content (none by default), which is unregistered
 * when the loader is reset.
 */
public abstract class AsyncMapLoader<K, V> extends AbstractLoader<HashMap<K, V>> {

    private Loader.ForceLoadContentObserver observer;

    public AsyncMapLoader(Context context) {
        super(context);
    }

    /** Registers and returns the observer whose changes reload the map; null for none. */
    protected Loader.ForceLoadContentObserver createObserver() {
        return null;
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = createObserver();
        }
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}

package cn.soldalix.groups.logic.message;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

/**
 * A loader of a list read from the database. The last list is kept (cacheResult, deliverResult)
 * and handed back at once when the loader starts again; a new load runs when there is none yet,
 * when the content changed, or always when forceReload() says so. A subclass watches its content
 * with the observer it registers in newForceLoadObserver().
 */
public abstract class BaseListLoader<T> extends AsyncTaskLoader<ArrayList<T>> {

    private ArrayList<T> result;
    private ForceLoadContentObserver observer;

    public BaseListLoader(Context context) {
        super(context);
    }

    /** Registers and returns the observer of the content; none by default. */
    protected ForceLoadContentObserver newForceLoadObserver() {
        return null;
    }

    /** Whether each start reloads even when a list is kept. */
    protected boolean forceReload() {
        return false;
    }

    /** Keeps list as the loader's result. */
    public void cacheResult(ArrayList<T> list) {
        result = list;
    }

    @Override
    public void deliverResult(ArrayList<T> data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (observer == null) {
            observer = newForceLoadObserver();
        }
        if (result != null) {
            deliverResult(result);
        }
        if (result == null || forceReload() || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (observer != null) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        result = null;
    }
}

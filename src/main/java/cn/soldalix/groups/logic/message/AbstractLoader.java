package cn.soldalix.groups.logic.message;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that keeps its last result, delivers it again on each start (loading anew when the
 * content changed or nothing is kept), and hands every result it lets go of (replaced, canceled or
 * reset) to onReleaseResources.
 */
public abstract class AbstractLoader<D> extends AsyncTaskLoader<D> {

    /** The last result delivered, kept for the next start. */
    protected D result;

    public AbstractLoader(Context context) {
        super(context);
    }

    /** Frees what data holds; nothing by default. */
    protected void onReleaseResources(D data) {
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            if (data != null) {
                onReleaseResources(data);
            }
            return;
        }
        D old = result;
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data) {
            onReleaseResources(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        if (data != null && data != result) {
            onReleaseResources(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (result != null) {
            onReleaseResources(result);
            result = null;
        }
    }
}

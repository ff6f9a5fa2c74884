package cn.soldalix.groups.logic.transport.http.base;

import java.lang.ref.WeakReference;

/**
 * Holds its listener (usually a fragment) weakly, so a pending request does not keep a closed
 * screen alive. A reply arriving after the listener was collected is dropped.
 */
public class WeakRefResponseListener implements Response.ResponseListener {

    private final WeakReference<Response.ResponseListener> listenerRef;

    public WeakRefResponseListener(Response.ResponseListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onResponse(Response response) {
        Response.ResponseListener listener = listenerRef.get();
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

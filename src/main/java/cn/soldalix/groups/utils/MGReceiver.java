/*
 * Wraps LocalBroadcastManager for in-app signals. Constructing an MGReceiver registers one
 * BroadcastReceiver for the given actions on an application context. The static senders broadcast
 * an intent with an int extra through the same manager. Each constructor that finds a context
 * stores it in a static field, and the senders need that field. Each receiver has to be released
 * with unregister().
 */
package cn.soldalix.groups.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 应用内广播（LocalBroadcastManager）的接收者：为页面登记若干 action，收到时回调；页面结束时 unregister()。
 * The static senders put their int value under the extra "text"; the callback gets that value
 * (0 when absent) with the intent. A send before any receiver exists reaches nobody, as there is
 * nobody to reach.
 */
public class MGReceiver {

    public static final String EXTRA_VALUE = "text";

    /**
     * Shared by all instances and the static senders. It is overwritten by each constructor that
     * resolves a context, and read back when a fragment has neither an activity nor a context.
     */
    private static Context appContext;

    public interface ReceiverCallback {
        void onReceive(Intent intent, int value);
    }

    private final Context context;
    private BroadcastReceiver receiver;

    public MGReceiver(Fragment fragment, final ReceiverCallback callback, String... actions) {
        // Prefers the fragment's activity, then its context, and keeps only the application
        // context. A detached fragment with neither falls back to the static context stored by an
        // earlier receiver.
        Context c = fragment.getActivity() != null ? fragment.getActivity() : fragment.getContext();
        this.context = c == null ? appContext : c.getApplicationContext();
        // With no context at all, receiver stays null: nothing is registered and unregister() does
        // nothing.
        if (this.context == null) {
            return;
        }
        appContext = this.context;
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (callback != null) {
                    // A missing extra gives 0, the same as a sent value of 0, so the two cannot be
                    // told apart.
                    callback.onReceive(intent, intent.getIntExtra(EXTRA_VALUE, 0));
                }
            }
        };
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (receiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // Cleared so that a second call does not unregister again.
            receiver = null;
        }
    }

    /** 发出 action，带一个 int 值 */
    public static void sendAction(String action, int value) {
        if (appContext == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_VALUE, value);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Same as sendAction.
     */
    public static void send(String action, int value) {
        sendAction(action, value);
    }

    /**
     * Same as sendAction.
     */
    public static void sendLocalBroadcast(String action, int value) {
        sendAction(action, value);
    }
}

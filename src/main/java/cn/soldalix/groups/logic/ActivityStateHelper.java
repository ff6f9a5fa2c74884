package cn.soldalix.groups.logic;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import cn.soldalix.groups.utils.LogUtils;

/**
 * Where the app stands towards the user: whether the screen is on (watched and logged while the
 * core service runs, between startWatchingScreen() and stopWatchingScreen()) and which page last
 * went out of sight. clear() drops what the app shows outside its pages, its notifications, as on
 * logout.
 */
public class ActivityStateHelper {

    private static final String TAG = "ActivityStateHelper";

    private static ActivityStateHelper instance;
    private static long lastStoppedAt;
    private static String lastStoppedPage;

    private final Context context;
    private BroadcastReceiver screenReceiver;
    private volatile boolean screenOn = true;

    private ActivityStateHelper(Context context) {
        this.context = context;
    }

    public static synchronized ActivityStateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityStateHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Starts watching the screen. */
    public synchronized void startWatchingScreen() {
        if (screenReceiver != null) {
            return;
        }
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean on = !Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
                if (on != screenOn) {
                    screenOn = on;
                    LogUtils.debug(TAG, "screen " + (on ? "on" : "off") + ", last page stopped: " + describeLastStop());
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(screenReceiver, filter);
    }

    /** Stops watching the screen. */
    public synchronized void stopWatchingScreen() {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    private static synchronized String describeLastStop() {
        return lastStoppedPage == null ? "none"
                : lastStoppedPage + " " + (SystemClock.elapsedRealtime() - lastStoppedAt) + " ms ago";
    }

    /** A page of the app went out of sight. */
    public static synchronized void onStopped(Activity activity) {
        lastStoppedAt = SystemClock.elapsedRealtime();
        lastStoppedPage = activity.getClass().getName();
    }

    /** Removes the app's notifications. */
    public static void clear(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}

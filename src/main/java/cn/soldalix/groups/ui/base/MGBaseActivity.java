package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.soldalix.groups.MGApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Base of the app's plain (non-fragment) activities: reports its lifecycle to {@link MGApp} and
 * keeps whether the page is visible and focused. Every live instance is remembered so that
 * {@link #finishAll(Context)} can close them, as a logout does.
 */
public class MGBaseActivity extends Activity {

    /** The live activities of this kind and of {@link MGBaseFragmentActivity}. */
    private static final ArrayList<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();

    private boolean pageVisible;
    private boolean pageFocused;

    static void register(Activity activity) {
        synchronized (ACTIVITIES) {
            ACTIVITIES.add(new WeakReference<Activity>(activity));
        }
    }

    static void unregister(Activity activity) {
        synchronized (ACTIVITIES) {
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity a = ACTIVITIES.get(i).get();
                if (a == null || a == activity) {
                    ACTIVITIES.remove(i);
                }
            }
        }
    }

    /**
     * Finishes every open activity of the app (this kind and MGBaseFragmentActivity).
     */
    public static void finishAll(Context context) {
        ArrayList<WeakReference<Activity>> list;
        synchronized (ACTIVITIES) {
            list = new ArrayList<>(ACTIVITIES);
            ACTIVITIES.clear();
        }
        for (WeakReference<Activity> ref : list) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        register(this);
        MGApp.getInstance().onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageVisible = true;
        MGApp.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageVisible = true;
        MGApp.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MGApp.getInstance().onActivityPausedHook(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageVisible = false;
        MGApp.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregister(this);
        MGApp.getInstance().onActivityDestroyed(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        pageFocused = hasFocus;
    }

    public boolean isPageVisible() {
        return pageVisible;
    }

    public boolean isPageFocused() {
        return pageFocused && pageVisible;
    }
}

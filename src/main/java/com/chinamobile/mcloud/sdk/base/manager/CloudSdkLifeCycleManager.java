/*
 * init registers one set of activity callbacks on the application, and those callbacks keep all of
 * this class's state. Creation adds SDK screens to a weak list, and resume sets the top activity.
 * Start and stop move a counter, whose 0 to 1 and 1 to 0 steps notify the watchers, and destroy
 * prunes the list and the top. The getters and clearAllSdkActivity only read or empty that state,
 * so nothing is tracked until init has run.
 */
package com.chinamobile.mcloud.sdk.base.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows the host application's activities: the top one, the SDK's own ones (so they can all be
 * closed at logout) and whether the application is in the foreground, told to registered watchers.
 */
public class CloudSdkLifeCycleManager {

    public interface AppStateWatcher {
        void onApplicationPause();

        void onApplicationResume();
    }

    private static CloudSdkLifeCycleManager instance;

    /**
     * Weak references let a listed screen be collected; entries whose activity is gone are pruned
     * in onActivityDestroyed. The list is guarded by its own monitor, not by this.
     */
    private final List<WeakReference<Activity>> mSdkActivities = new ArrayList<>();
    /**
     * LinkedHashMap notifies watchers in registration order, and putting an existing key keeps
     * that key's first position.
     */
    private final Map<Object, AppStateWatcher> mWatchers = new LinkedHashMap<>();
    private WeakReference<Activity> mTopActivity;
    /**
     * Counts activities started and not yet stopped. Opening B from A runs B's onStart before A's
     * onStop, so the count goes 1, 2, 1 and no pause fires; only leaving the last visible activity
     * brings it to 0.
     */
    private int mStartedCount;
    private boolean mInited;

    private CloudSdkLifeCycleManager() {
    }

    public static CloudSdkLifeCycleManager getInstance() {
        if (instance == null) {
            synchronized (CloudSdkLifeCycleManager.class) {
                if (instance == null) {
                    instance = new CloudSdkLifeCycleManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Application application) {
        // Prevents a second registration, which would count every start and stop twice.
        if (mInited) {
            return;
        }
        mInited = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only SDK screens are listed, so clearAllSdkActivity never finishes the host's
                // own activities.
                if (activity instanceof CloudSdkBaseActivity) {
                    synchronized (mSdkActivities) {
                        mSdkActivities.add(new WeakReference<>(activity));
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedCount++;
                // Only the step from 0 to 1 means the application came to the foreground.
                if (mStartedCount == 1) {
                    // watchers() returns a copy, so a watcher may register another while this loop
                    // runs.
                    for (AppStateWatcher watcher : watchers()) {
                        watcher.onApplicationResume();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedCount--;
                if (mStartedCount == 0) {
                    for (AppStateWatcher watcher : watchers()) {
                        watcher.onApplicationPause();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (mSdkActivities) {
                    // Walks backwards so that remove(i) does not shift entries still to be
                    // visited; entries whose activity was already collected are dropped as well.
                    for (int i = mSdkActivities.size() - 1; i >= 0; i--) {
                        Activity a = mSdkActivities.get(i).get();
                        if (a == null || a == activity) {
                            mSdkActivities.remove(i);
                        }
                    }
                }
                // The top is cleared only when the destroyed activity is still the top, because a
                // later resume may already have replaced it.
                if (mTopActivity != null && mTopActivity.get() == activity) {
                    mTopActivity = null;
                }
            }
        });
    }

    /**
     * The snapshot is taken under the lock, and callers loop over it outside the lock.
     */
    private synchronized List<AppStateWatcher> watchers() {
        return new ArrayList<>(mWatchers.values());
    }

    /**
     * One watcher per key; registering again under the same key replaces it.
     */
    public synchronized void registerAppStateWatcher(Object key, AppStateWatcher watcher) {
        mWatchers.put(key, watcher);
    }


    /**
     * The activity last resumed and not yet destroyed, or null.
     */
    public Activity getTopActivity() {
        return mTopActivity == null ? null : mTopActivity.get();
    }

    /**
     * Whether some activity of the application is started (visible).
     */
    public boolean appIsForeground() {
        return mStartedCount > 0;
    }

    /**
     * Closes every open screen of the SDK.
     */
    public void clearAllSdkActivity() {
        List<Activity> open = new ArrayList<>();
        // Live activities are copied and the list is cleared under the lock; they are finished
        // only after the lock is released, so no lock is held while calling into the activities.
        synchronized (mSdkActivities) {
            for (WeakReference<Activity> ref : mSdkActivities) {
                Activity a = ref.get();
                if (a != null) {
                    open.add(a);
                }
            }
            mSdkActivities.clear();
        }
        for (Activity a : open) {
            // Skips screens that are already closing.
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }
}

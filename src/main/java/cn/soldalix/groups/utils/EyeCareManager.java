/*
 * Keeps a single on/off flag in a lazily created singleton, and while it is on, draws a
 * full-window tinted View over an activity's decor view. setEnabled stores the flag and registers
 * activity lifecycle callbacks the first time the application context is an Application. It then
 * applies the change to the calling activity at once. Other activities pick up the flag in
 * onActivityResumed, which runs the same apply. apply finds its layer by a class tag before adding
 * one, so each window gets at most one layer.
 */
package cn.soldalix.groups.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 护眼模式：打开时每个界面上盖一层半透明的暖色，关掉时拿掉。
 * The last switch decides what every screen shows (the user's own setting is kept in
 * UserPreferences). Screens opened later get the layer through the application's activity
 * callbacks.
 */
public final class EyeCareManager {

    /** 暖黄色、约 20% 不透明 */
    private static final int FILTER_COLOR = Color.argb(0x33, 0xFF, 0xB0, 0x3B);

    private static EyeCareManager instance;

    /**
     * Holds the last value given to setEnabled; it is false until the first call, so nothing is
     * drawn before then.
     */
    private boolean enabled;
    /**
     * Registration happens at most once; if the context was not an Application, a later call tries
     * again.
     */
    private boolean callbacksRegistered;

    private EyeCareManager() {
    }

    public static synchronized EyeCareManager getInstance() {
        if (instance == null) {
            instance = new EyeCareManager();
        }
        return instance;
    }

    public void setEnabled(Context context, String userId, boolean enabled) {
        this.enabled = enabled;
        Context app = context.getApplicationContext();
        if (!callbacksRegistered && app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(new Callbacks());
            callbacksRegistered = true;
        }
        // A context that is not an activity only updates the flag, and screens change on their
        // next resume.
        if (context instanceof Activity) {
            apply((Activity) context);
        }
    }

    private void apply(Activity activity) {
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) decor;
        // The class object serves as a unique tag, which is how a layer added earlier is found
        // again.
        View layer = root.findViewWithTag(EyeCareManager.class);
        if (enabled && layer == null) {
            layer = new View(activity);
            layer.setTag(EyeCareManager.class);
            layer.setBackgroundColor(FILTER_COLOR);
            // Not clickable or focusable, so touches and focus pass through to the content
            // beneath.
            layer.setClickable(false);
            layer.setFocusable(false);
            // Adding the layer as the last child makes it draw over everything else in the decor
            // view.
            root.addView(layer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!enabled && layer != null) {
            root.removeView(layer);
        } else if (layer != null) {
            // When the layer is already present and still enabled, bringToFront keeps it above
            // views added since.
            layer.bringToFront();
        }
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume covers new screens as well as screens returning after the switch changed.
            apply(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

// Stand-in for NotchScreenTool (com.smarx.notchlib.NotchScreenManager), which no registry serves: it asks the
// window for a display cutout (Android P and later); without one the screen has no notch.
package com.smarx.notchlib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

public class NotchScreenManager {
    private static final NotchScreenManager instance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    public boolean hasNotch(Activity activity) {
        return !notchRects(activity).isEmpty();
    }

    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
        info.notchRects = notchRects(activity);
        info.hasNotch = !info.notchRects.isEmpty();
        if (callback != null) {
            callback.onResult(info);
        }
    }

    private static List<Rect> notchRects(Activity activity) {
        List<Rect> rects = new ArrayList<>();
        // Below Android P no notch is ever reported, whereas the library also asks device makers'
        // own notch interfaces on older versions.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity.getWindow() == null) {
            return rects;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        if (cutout != null) {
            rects.addAll(cutout.getBoundingRects());
        }
        return rects;
    }
}

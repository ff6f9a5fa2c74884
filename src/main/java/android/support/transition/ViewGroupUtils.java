/*
 * Sends overlay lookups and layout suppression for a ViewGroup to one ViewGroupUtilsImpl, picked
 * once in the static initializer by the running SDK level.
 */
package android.support.transition;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

class ViewGroupUtils {

    // Implementation chosen by platform version.
    private static final ViewGroupUtilsImpl IMPL;

    static {
        final int version = Build.VERSION.SDK_INT;
        // API 18 and up get ViewGroupUtilsApi18; anything lower, for example SDK_INT 17, gets
        // ViewGroupUtilsApi14.
        if (version >= 18) {
            IMPL = new ViewGroupUtilsApi18();
        } else {
            IMPL = new ViewGroupUtilsApi14();
        }
    }

    static ViewGroupOverlayImpl getOverlay(@NonNull ViewGroup group) {
        return IMPL.getOverlay(group);
    }

    static void suppressLayout(@NonNull ViewGroup group, boolean suppress) {
        IMPL.suppressLayout(group, suppress);
    }
}

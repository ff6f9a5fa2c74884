// Stand-in for a package-private piece of the support transition library that the served AAR
// (support-transition 25.3.1) does not hold: the view group helper from API 18 on, where the
// platform has ViewGroupOverlay and ViewGroup's layout suppression.
package android.support.transition;

import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.reflect.Method;

class ViewGroupUtilsApi18 implements ViewGroupUtilsImpl {

    private static Method suppressLayout;

    @Override
    public ViewGroupOverlayImpl getOverlay(@NonNull ViewGroup group) {
        return new ViewGroupOverlayApi18(group);
    }

    @Override
    public void suppressLayout(@NonNull ViewGroup group, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            group.suppressLayout(suppress);
            return;
        }
        // Before API 29 the method is there but hidden.
        try {
            if (suppressLayout == null) {
                suppressLayout = ViewGroup.class.getDeclaredMethod("suppressLayout", boolean.class);
                suppressLayout.setAccessible(true);
            }
            suppressLayout.invoke(group, suppress);
        } catch (Exception e) {
            Log.i("ViewGroupUtils", "suppressLayout not available", e);
        }
    }
}

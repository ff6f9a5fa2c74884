// Stand-in for a package-private piece of the support transition library that the served AAR
// (support-transition 25.3.1) does not hold: the per-platform view group helper that
// android.support.transition.ViewGroupUtils picks once (ViewGroupUtilsApi18 from API 18,
// ViewGroupUtilsApi14 below).
package android.support.transition;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

interface ViewGroupUtilsImpl {
    /** The overlay of the group. */
    ViewGroupOverlayImpl getOverlay(@NonNull ViewGroup group);

    /** Stops (true) or allows again (false) layout passes of the group. */
    void suppressLayout(@NonNull ViewGroup group, boolean suppress);
}

// Stand-in for a package-private piece of the support transition library that the served AAR
// (support-transition 25.3.1) does not hold: the per-platform view group helper that
// android.support.transition.y picks once (a0 from API 18, z below).
package android.support.transition;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

interface b0 {
    /** The overlay of the group. */
    x a(@NonNull ViewGroup group);

    /** Stops (true) or allows again (false) layout passes of the group. */
    void a(@NonNull ViewGroup group, boolean suppress);
}

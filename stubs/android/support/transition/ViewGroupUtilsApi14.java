// Stand-in for a package-private piece of the support transition library that the served AAR
// (support-transition 25.3.1) does not hold: the view group helper below API 18, where the overlay
// is a view group laid over the window's content (android.support.transition.ViewGroupOverlayApi14)
// and the platform has no way to hold back a group's layout.
package android.support.transition;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

class ViewGroupUtilsApi14 implements ViewGroupUtilsImpl {

    @Override
    public ViewGroupOverlayImpl getOverlay(@NonNull ViewGroup group) {
        return ViewGroupOverlayApi14.createFrom(group);
    }

    @Override
    public void suppressLayout(@NonNull ViewGroup group, boolean suppress) {
        // Below API 18 ViewGroup has no layout suppression: layout goes on as before.
    }
}

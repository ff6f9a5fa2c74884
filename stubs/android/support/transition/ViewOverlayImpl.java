// Stand-in for a package-private piece of the support transition library that the served AAR
// (support-transition 25.3.1) does not hold: the overlay that drawables are added to and removed
// from (android.support.transition.ViewGroupOverlayImpl, the view group overlay, extends it).
package android.support.transition;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

interface ViewOverlayImpl {
    /** Adds a drawable to the overlay. */
    void add(@NonNull Drawable drawable);

    /** Removes a drawable from the overlay. */
    void remove(@NonNull Drawable drawable);
}

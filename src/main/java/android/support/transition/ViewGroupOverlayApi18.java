/*
 * Passes each view or drawable added to or removed from a view group's overlay straight on to the
 * platform overlay, which is taken from the container once at construction.
 */
package android.support.transition;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Overlay of a view group backed by the platform {@link ViewGroupOverlay}.
 */
class ViewGroupOverlayApi18 implements ViewGroupOverlayImpl {

    private final ViewGroupOverlay mViewGroupOverlay;

    ViewGroupOverlayApi18(@NonNull ViewGroup container) {
        // Every later call works on this same overlay object.
        mViewGroupOverlay = container.getOverlay();
    }

    @Override
    public void add(@NonNull View view) {
        // The platform overlay first removes a view from any parent it has, then draws it above
        // the container's content.
        mViewGroupOverlay.add(view);
    }

    @Override
    public void remove(@NonNull View view) {
        mViewGroupOverlay.remove(view);
    }

    @Override
    public void add(@NonNull Drawable drawable) {
        mViewGroupOverlay.add(drawable);
    }

    @Override
    public void remove(@NonNull Drawable drawable) {
        mViewGroupOverlay.remove(drawable);
    }
}

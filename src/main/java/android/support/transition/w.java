package android.support.transition;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Overlay of a view group backed by the platform {@link ViewGroupOverlay}.
 */
class w implements x {

    private final ViewGroupOverlay a;

    w(@NonNull ViewGroup container) {
        // The overlay is fetched once. Every later add and remove goes to this same
        // ViewGroupOverlay of the container.
        a = container.getOverlay();
    }

    @Override
    public void a(@NonNull View view) {
        a.add(view);
    }

    @Override
    public void b(@NonNull View view) {
        a.remove(view);
    }

    @Override
    public void a(@NonNull Drawable drawable) {
        a.add(drawable);
    }

    @Override
    public void b(@NonNull Drawable drawable) {
        a.remove(drawable);
    }
}

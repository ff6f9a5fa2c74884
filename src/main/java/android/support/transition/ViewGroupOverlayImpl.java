package android.support.transition;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Interface for adding and removing {@link View}s to and from the overlay.
 */
interface ViewGroupOverlayImpl extends ViewOverlayImpl {
    /**
     * Adds a {@link View} to the overlay.
     *
     * @param view The View to add to the overlay
     */
    void add(@NonNull View view);

    /**
     * Removes a {@link View} from the overlay.
     *
     * @param view The View to remove from the overlay
     */
    void remove(@NonNull View view);
}

package android.support.transition;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Interface for adding and removing {@link View}s to and from the overlay.
 */
interface x extends e0 {
    /**
     * Adds a {@link View} to the overlay.
     *
     * @param view The View to add to the overlay
     */
    void a(@NonNull View view);

    /**
     * Removes a {@link View} from the overlay.
     *
     * @param view The View to remove from the overlay
     */
    void b(@NonNull View view);
}

/*
 * Gives drag and swipe feedback purely by view translation: onDraw shifts the item by the current
 * dX and dY, clearView puts it back at zero, and the selection and overlay hooks do nothing.
 */
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Moves item views by translation and resets the translation when cleared.
 */
class ItemTouchUIUtilBaseImpl implements android.support.v7.widget.helper.ItemTouchUIUtil {

    @Override
    public void onSelected(View view) {
    }

    @Override
    public void clearView(View view) {
        // Reset so that a recycled view does not reappear offset.
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX,
            float dY, int actionState, boolean isCurrentlyActive) {
        view.setTranslationX(dX);
        view.setTranslationY(dY);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView recyclerView, View view,
            float dX, float dY, int actionState, boolean isCurrentlyActive) {
    }
}

/*
 * Reserves space after every item but the last in getItemOffsets, then paints that space with the
 * divider colour in onDraw. Both methods use the same rule to skip the last item and unbound
 * views, so the painted strips match the gaps. Orientation is read from the layout manager on each
 * pass.
 */
package com.chinamobile.mcloud.sdk.common.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between the items of a linear list (below each item but the last, or right of
 * it in a horizontal list).
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {

    private final Divider mDivider;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinearItemDecoration(Divider divider) {
        mDivider = divider;
        mPaint.setColor(divider.color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private static boolean isVertical(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Layout managers that are not a LinearLayoutManager are treated as vertical.
        return !(manager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // With 5 items, positions 0 to 3 get a gap and position 4 gets none; NO_POSITION covers
        // views that are being removed.
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (isVertical(parent)) {
            outRect.set(0, 0, 0, mDivider.size);
        } else {
            outRect.set(0, 0, mDivider.size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        boolean vertical = isVertical(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= count - 1) {
                continue;
            }
            if (vertical) {
                // Adding the translation makes the strip follow the child during item animations.
                float top = child.getBottom() + child.getTranslationY();
                // The strip spans the parent's width inside its padding and is size pixels tall,
                // which fills the bottom gap.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                        top + mDivider.size, mPaint);
            } else {
                float left = child.getRight() + child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop(), left + mDivider.size,
                        parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}

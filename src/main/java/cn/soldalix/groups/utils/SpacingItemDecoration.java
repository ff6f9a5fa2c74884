/*
 * Gives every RecyclerView item the same offsets, with half of each gap on each side, so two
 * neighbouring items together leave the full gap.
 */
package cn.soldalix.groups.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间距（px）：horizontal 为左右各一半，vertical 为上下各一半。
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;

    public SpacingItemDecoration(int space) {
        this(space, space);
    }

    public SpacingItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The odd pixel goes to the right and bottom: a horizontal gap of 5 gives 2 on the left
        // and 3 on the right.
        outRect.set(horizontal / 2, vertical / 2, horizontal - horizontal / 2, vertical - vertical / 2);
    }
}

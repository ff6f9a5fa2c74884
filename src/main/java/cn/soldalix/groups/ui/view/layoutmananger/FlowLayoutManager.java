/*
 * Works out a rectangle for every adapter item in content coordinates, with no scroll applied, and
 * keeps them in itemRects. fill then attaches only the items whose rectangles, shifted up by
 * verticalOffset, fall in the view. Scrolling only moves verticalOffset and calls fill again.
 * totalHeight comes from the last full layout; it limits scrolling and is read from outside
 * through getTotalHeight.
 */
package cn.soldalix.groups.ui.view.layoutmananger;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子项从左到右排，一行放不下时换行。
 * getTotalHeight() 是全部内容的高度（NestedRecyclerView 按它测量）。
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /** 每一项的位置（不含滚动偏移） */
    private final SparseArray<Rect> itemRects = new SparseArray<Rect>();
    /**
     * Content height from the first row's top to the bottom of the last row, without padding; set
     * on each full layout.
     */
    private int totalHeight;
    /**
     * Current scroll distance in pixels, kept between 0 and totalHeight minus the visible height.
     */
    private int verticalOffset;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Lets RecyclerView size itself by running this layout, for example when its height is
        // WRAP_CONTENT.
        return true;
    }

    /**
     * true：第 index 项另起一行。默认规则是这一行放不下它（一行的第一项总是留在这一行）。
     *
     * @param innerWidth          可用宽度（去掉左右内边距）
     * @param currentRectLineSize 这一行放下这一项后的宽度
     */
    protected boolean shouldKeepItem(int innerWidth, int currentRectLineSize, int index) {
        // The default ignores index; subclasses may use it to force breaks. It is asked only when
        // the row already holds an item.
        return currentRectLineSize > innerWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, views, rectangles, height and scroll are all reset, so a later fill draws
        // nothing.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            itemRects.clear();
            totalHeight = 0;
            verticalOffset = 0;
            return;
        }
        // Pre-layout is skipped, so the rectangles from the last real pass stay in place.
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        itemRects.clear();

        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineWidth = 0;
        int lineHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // Every item is bound and measured once per pass to learn its size. It is then
            // scrapped, and fill attaches only the visible items.
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            // Sizes include margins, so each rectangle covers the margin box; fill subtracts the
            // margins back out.
            int w = getDecoratedMeasuredWidth(child) + margins(child, true);
            int h = getDecoratedMeasuredHeight(child) + margins(child, false);
            if (lineWidth > 0 && shouldKeepItem(innerWidth, lineWidth + w, i)) {
                // Rows have no gap: the next row starts at the bottom of the tallest item in this
                // row.
                top += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            // Example: innerWidth 300 and widths 120, 120, 100. The third item gives 240 + 100 =
            // 340 > 300, so it starts the next row at the left padding.
            itemRects.put(i, new Rect(left + lineWidth, top, left + lineWidth + w, top + h));
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            detachAndScrapView(child, recycler);
        }
        // Example: paddingTop 10, a last row at top 90 and height 40 give 90 + 40 - 10 = 120.
        totalHeight = top + lineHeight - getPaddingTop();
        int maxOffset = Math.max(0, totalHeight - getVerticalSpace());
        // If the content got shorter, the old offset is pulled back so the view does not stay
        // scrolled past the end.
        verticalOffset = Math.min(verticalOffset, maxOffset);
        fill(recycler);
    }

    private int margins(View child, boolean horizontal) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return horizontal ? lp.leftMargin + lp.rightMargin : lp.topMargin + lp.bottomMargin;
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** 只放可见的项 */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        // Before the view has a height, every item counts as visible.
        int height = getHeight() > 0 ? getHeight() : Integer.MAX_VALUE;
        for (int i = 0; i < getItemCount(); i++) {
            Rect rect = itemRects.get(i);
            if (rect == null) {
                continue;
            }
            int top = rect.top - verticalOffset;
            int bottom = rect.bottom - verticalOffset;
            // An item is skipped only when it lies fully above the top or below the bottom edge;
            // partly visible items are laid out.
            if (bottom < 0 || top > height) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            // Measured again because the recycler may return a freshly bound view.
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The margins are taken off the rectangle so the decorated view sits inside its margin
            // box.
            layoutDecorated(child, rect.left + lp.leftMargin, top + lp.topMargin,
                    rect.right - lp.rightMargin, bottom - lp.bottomMargin);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: totalHeight 800 and 500px of space give maxOffset 300. At offset 280 with dy
        // 50, target is 300 and consumed is 20.
        int maxOffset = Math.max(0, totalHeight - getVerticalSpace());
        int target = Math.max(0, Math.min(maxOffset, verticalOffset + dy));
        int consumed = target - verticalOffset;
        // Returning 0 at either end tells RecyclerView that nothing was consumed.
        if (consumed == 0) {
            return 0;
        }
        verticalOffset = target;
        fill(recycler);
        return consumed;
    }

    /** 全部内容的高度（不含上下内边距） */
    public int getTotalHeight() {
        return totalHeight;
    }
}

/*
 * Grid layout manager that stretches the footer to fill the height left under the header and the
 * item rows. Header and item children pass through the same method first and record the heights
 * that the footer branch later reads.
 */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

import cn.soldalix.groups.R;

public class VcGridLayoutManager extends GridLayoutManager {


    private int itemHeight;
    private View itemView;
    private View headerView;

    private int headerHeight;

    public VcGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }


    /**
     * Remembers the header and item heights and, once the footer has a height, stretches it to
     * fill the space left below the header and the item rows.
     */
    @Override
    boolean shouldMeasureChild(View child, int widthSpec, int heightSpec, RecyclerView.LayoutParams lp) {
        boolean ret = super.shouldMeasureChild(child, widthSpec, heightSpec, lp);
        final int resId = child.getId();
        if (resId == R.id.footer) {
            // A zero height means the footer has not been laid out yet, so it keeps its normal
            // measure.
            if (child.getHeight() > 0) {
                child.measure(widthSpec, heightSpec);
                final int height = child.getMeasuredHeight();
                int count = mRecyclerView.getAdapter().getItemCount();
                // Header and footer are subtracted and the items counted two per row: 10 items, a
                // 1000px list, a 200px header and 150px rows give row 4 and boxHeight 200.
                float rowF = count - 2;
                int row = (int) Math.ceil(rowF / 2);
                if (itemHeight < 1 && itemView != null) {
                    itemHeight = itemView.getHeight();
                }
                int boxHeight = mRecyclerView.getHeight() - (headerView != null ? headerView.getMeasuredHeight() : headerHeight) - itemHeight * row;
                if (boxHeight > height) {
                    child.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(boxHeight, View.MeasureSpec.EXACTLY));
                    // False keeps this exact measure from being redone.
                    ret = false;
                }
            }
        } else if (resId == R.id.header) {
            headerView = child;
            headerHeight = child.getHeight();
        } else {
            if (itemHeight < 1) {
                itemHeight = child.getHeight();
            }
            itemView = child;
        }
        return ret;
    }
}

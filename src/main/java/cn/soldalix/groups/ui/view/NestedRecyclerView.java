/*
 * Measures itself from the measure specs and its FlowLayoutManager rather than keeping the size
 * from super. Width is the exact spec size or else the full screen width. Height is the exact spec
 * size or else the manager's total content height plus vertical padding.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.layoutmananger.FlowLayoutManager;

/**
 * 尺寸不固定时按屏幕宽度和布局内容的总高度测量
 */
public class NestedRecyclerView extends RecyclerView {
    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The layout manager must be a FlowLayoutManager for this cast. Its total height is used
        // only when the height is not exact.
        FlowLayoutManager flowLayoutManager = (FlowLayoutManager)this.getLayoutManager();
        int widthMode = MeasureSpec.getMode(widthSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        int measuredWidth;
        int measuredHeight;
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            // Both AT_MOST and UNSPECIFIED widths take the screen width, so an AT_MOST bound is
            // not applied.
            measuredWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            // For example, a total height of 300 with top and bottom padding of 8 each measures
            // 316.
            measuredHeight = flowLayoutManager.getTotalHeight() + this.getPaddingTop() + this.getPaddingBottom();
        }
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }
}

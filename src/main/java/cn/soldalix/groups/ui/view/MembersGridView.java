/*
 * A member grid that calls a listener after each measure pass and works out its column count from
 * measured width, padding, column width and spacing.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;

/**
 * 成员网格，测量后回调 OnMeasureListener（此时列数已定，可按列数补齐末行）。
 */
public class MembersGridView extends MemberGridExtGridView {

    public interface OnMeasureListener {
        void onGridMeasured(MembersGridView parent);
    }

    private OnMeasureListener onMeasureListener;

    public MembersGridView(Context context) {
        super(context);
    }

    public MembersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MembersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMeasureListener(OnMeasureListener listener) {
        this.onMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener runs after super.onMeasure, so measured width and column width are already
        // set; it may run several times per layout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        OnMeasureListener listener = onMeasureListener;
        if (listener != null) {
            listener.onGridMeasured(this);
        }
    }

    /**
     * 按宽度、列宽和列间距算出的列数；列宽未知时为 0。
     */
    public int getNumOfColumns() {
        int columnWidth = getColumnWidth();
        if (columnWidth <= 0) {
            return 0;
        }
        int spacing = getHorizontalSpacing();
        // n columns take n column widths plus n−1 spacings, so one spacing is added before
        // dividing by width plus spacing. For example, measured 1000, padding 20 each side, column
        // 200 and spacing 40 give (960 + 40) / 240 = 4, and four columns fill 920 px.
        int available = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() + spacing;
        return Math.max(0, available / (columnWidth + spacing));
    }
}

/*
 * A horizontal, clickable row with key, value and arrow children found by id. When the row is
 * inflated, onFinishInflate adds default children only if the layout gave none. When it is built
 * in code, the first call to arrow() or getValueView() creates them. The value and arrow views are
 * cached once found, and setEnabled passes its state on to the value view.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;

/**
 * 设置项: 左边一个名称(R.id.key), 右边一个值(R.id.value)和一个箭头(R.id.arrow). 布局里写了子视图时
 * 用布局里的, 否则自己建这三个.
 */
public class PrefItemView extends LinearLayout {

    private View valueView;
    private View arrowView;

    public PrefItemView(Context context) {
        super(context);
        init();
    }

    public PrefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrefItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // A layout that sets left or right padding keeps all of its own padding, top and bottom
        // included. The default padding applies only when both sides are zero.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int pad = dp(15);
            setPadding(pad, dp(12), pad, dp(12));
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureChildren();
    }

    private void ensureChildren() {
        // Defaults are built only when the row is empty. A layout with children but no R.id.key
        // gets none, and then arrow() and getValueView() can return null.
        if (findViewById(R.id.key) == null && getChildCount() == 0) {
            Context context = getContext();
            TextView key = new TextView(context);
            key.setId(R.id.key);
            key.setTextColor(Color.BLACK);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            addView(key, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            TextView value = new TextView(context);
            value.setId(R.id.value);
            value.setTextColor(Color.GRAY);
            value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            value.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            // Zero width with weight 1 lets the value take all the space between key and arrow,
            // and its gravity aligns it to the end.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            lp.leftMargin = dp(10);
            addView(value, lp);
            ImageView arrow = new ImageView(context);
            arrow.setId(R.id.arrow);
            arrow.setImageResource(R.drawable.ic_arrow_right);
            LayoutParams alp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            alp.leftMargin = dp(6);
            addView(arrow, alp);
        }
    }

    private View arrow() {
        // The arrow is cached after the first lookup. A null result is looked up again on the next
        // call.
        if (arrowView == null) {
            ensureChildren();
            arrowView = findViewById(R.id.arrow);
        }
        return arrowView;
    }

    public void setArrowVisible(boolean visible) {
        View arrow = arrow();
        if (arrow != null) {
            arrow.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /** The view that shows this item's value (a text, an avatar ...). */
    public void setValueView(View view) {
        // This view replaces the R.id.value child for getValueView and setEnabled. Setting null
        // falls back to R.id.value on the next get.
        valueView = view;
    }

    public View getValueView() {
        if (valueView == null) {
            ensureChildren();
            valueView = findViewById(R.id.value);
        }
        return valueView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        View value = getValueView();
        // The row itself is skipped, so a value view set to this row doesn't recurse into
        // setEnabled.
        if (value != null && value != this) {
            value.setEnabled(enabled);
        }
    }
}

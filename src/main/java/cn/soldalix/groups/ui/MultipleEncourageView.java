/*
 * Shows a category's scores as a horizontal row of text labels. Each setData call replaces the
 * earlier labels, building one centred 13sp label per item with 4dp side padding and a colour
 * chosen by the sign of the value. Every constructor sets the horizontal orientation.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The scores of an encouragement: one label per item (its name and its value, e.g. "Helpful +2"),
 * a negative value (starting with "-") in the negative colour. A category without items shows
 * itself as the one item.
 */
public class MultipleEncourageView extends LinearLayout {

    public MultipleEncourageView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public MultipleEncourageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MultipleEncourageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setData(CategoryResp.Category category) {
        // Clearing first makes setData replace the labels rather than append to them; a null
        // category leaves the row empty.
        removeAllViews();
        if (category == null) {
            return;
        }
        List<CategoryResp.Category> items = category.getDatas();
        // A null or empty datas list falls back to the category itself; a non-empty list shows
        // only its items, not the parent.
        if (items == null || items.isEmpty()) {
            items = new ArrayList<>();
            items.add(category);
        }
        // 4dp converted to pixels once per call, e.g. 8px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        for (CategoryResp.Category item : items) {
            // Null entries produce no label.
            if (item == null) {
                continue;
            }
            String value = StringUtils.nullToEmpty(item.getValue());
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, 0, padding, 0);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setText(StringUtils.nullToEmpty(item.getName()) + " " + value);
            // A value of "-1" gets color_7AB5FF; "+2", "2" or an empty value gets color_FF9D52.
            label.setTextColor(getResources().getColor(value.startsWith("-")
                    ? R.color.color_7AB5FF : R.color.color_FF9D52));
            addView(label);
        }
    }
}

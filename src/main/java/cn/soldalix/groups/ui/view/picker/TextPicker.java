/*
 * Single-wheel picker over any list, showing each element's toString. setList installs the list
 * and a fresh adapter, and getScore reads the element at the wheel's current item, so setList must
 * first be called with a non-empty list.
 */
package cn.soldalix.groups.ui.view.picker;

import android.content.Context;
import android.util.AttributeSet;

import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelAdapter;
import cn.soldalix.groups.ui.view.datetimepicker.wheelnumtextview.WheelNumTextView;

import java.util.List;

/**
 * 文本选择控件
 */
public class TextPicker extends SinglePicker {


    private List items;
    private ListAdapter2 adapter;

    public TextPicker(Context context) {
        super(context);
    }

    public TextPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextPicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onChanged(WheelNumTextView wheelView, int oldValue, int newValue) {
        super.onChanged(wheelView, oldValue, newValue);
    }

    /**
     * 获取滚轮中的text
     *
     * @return 当前滚轮中的值
     */
    public String getScore() {
        int currentItem = wheel.getCurrentItem();
        Object object = items.get(currentItem);
        return object.toString();
    }

    /**
     * 设置列表数据
     */
    public void setList(List list) {
        // A null list is accepted here, and the adapter reports it as empty.
        this.items = list;
        wheel.setCurrentItem(0);
        adapter = new ListAdapter2(this.items);
        wheel.setAdapter(adapter);
    }

    /**
     * WheelAdapter
     */
    private class ListAdapter2 implements WheelAdapter {
        private List items;

        public ListAdapter2(List items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getMaximumLength() {
            int max = 0;
            for (int i = 0; i < getItemsCount(); i++) {
                max = Math.max(max, getItem(i).length());
            }
            return max;
        }

        @Override
        public String getItem(int i) {
            // Each element must be non-null, since toString is called on it.
            return items.get(i).toString();
        }
    }
}

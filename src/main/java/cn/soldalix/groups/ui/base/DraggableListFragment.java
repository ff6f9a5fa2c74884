/*
 * Pins a BaseDraggableFragment to the pref_item_drag content layout and the drag id as its item
 * value; all drag and list behavior stays inherited.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 可以拖拽排序的列表
 *
 */
@FragmentName("SimpleDraggableAdapterFragment")
public class DraggableListFragment<T> extends BaseDraggableFragment<T> {
    @Override
    protected int getItemLayout() {
        return R.id.drag;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pref_item_drag;
    }
}

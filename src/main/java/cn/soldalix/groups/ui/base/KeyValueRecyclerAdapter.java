/*
 * List base that renders BaseKeyValueItem rows with the pref_item_a layout, showing the value and
 * the arrow as each item asks.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.StringUtils;

public class KeyValueRecyclerAdapter<T extends BaseKeyValueItem> extends SimpleListFragment<T> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_a;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, T item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.nonNull(item.getKey()));

        boolean isValueVisible = item.isValueVisible();
        // The value text is set only when the value is shown, so rows with hidden values never
        // call getValue.
        holder.setVisible(R.id.value, isValueVisible);
        if (isValueVisible)
            holder.setText(R.id.value, StringUtils.nonNull(item.getValue()));

        holder.setVisible(R.id.arrow, item.isArrowVisible());
    }
}

/*
 * List fragment whose rows show a key, a value and a checkbox taken from CheckableItem objects,
 * using the pref_item_with_check layout.
 */
package cn.soldalix.groups.ui.base;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("CheckBoxRecycleViewFragment")
public abstract class CheckBoxRecycleViewFragment extends SimpleListFragment<CheckBoxRecycleViewFragment.CheckableItem> {

    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item_with_check;
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, CheckableItem item) {
        // super runs first so the base row setup is done before key, value and checkbox are
        // filled; StringUtils.nonNull guards against null key and value text.
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.nonNull(item.getKey()));
        holder.setText(R.id.value, StringUtils.nonNull(item.getValue()));
        holder.setChecked(R.id.checkbox, item.isChecked());
    }

    public interface CheckableItem {
        boolean isChecked();
        String getKey();
        String getValue();
    }
}

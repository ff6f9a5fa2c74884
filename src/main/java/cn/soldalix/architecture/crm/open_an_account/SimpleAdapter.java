/*
 * Binds BaseKeyValueItem rows for a BaseQuickAdapter: the key text is always set, the value text
 * is shown and filled only when the item marks it visible, and the arrow follows the item's own
 * flag.
 */
package cn.soldalix.architecture.crm.open_an_account;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseKeyValueItem;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 简单的item适配器
 */
public class SimpleAdapter extends BaseQuickAdapter<BaseKeyValueItem, BaseRVHolderWrapper> {
    protected SimpleAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, BaseKeyValueItem item) {
        // Null keys and values display as empty strings.
        helper.setText(R.id.key, StringUtils.nullToEmpty(item.getKey()));

        boolean valueVisible = item.isValueVisible();
        helper.setVisible(R.id.value, valueVisible);
        if (valueVisible) {
            helper.setText(R.id.value, StringUtils.nullToEmpty(item.getValue()));
        }
        helper.setVisible(R.id.arrow, item.isArrowVisible());
    }
}

/*
 * Adapter for a sectioned list of option results. Header sections draw their title centred in the
 * section layout, and item sections draw the wrapped OptionItem's name in a plain row.
 */
package cn.soldalix.architecture.publishentry;

import android.view.Gravity;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.OptionItem;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;

public class PublishEnterResultListFragment$ResultAdapter extends BaseSectionQuickAdapter<PublishEnterResultListFragment$ResultSection, BaseRVHolderWrapper> {

    protected PublishEnterResultListFragment$ResultAdapter() {
        // Item rows show the option name in a plain row and headers a section title; the list
        // starts with no data.
        super(R.layout.pref_item, R.layout.list_section_item, null);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, PublishEnterResultListFragment$ResultSection item) {
        // Item rows hold their OptionItem in t, and a null name is shown as an empty string.
        OptionItem data = item.t;
        helper.setText(R.id.key, StringUtils.emptyIfNull(data.name));
    }

    @Override
    protected void convertHead(BaseRVHolderWrapper helper, PublishEnterResultListFragment$ResultSection item) {
        TextView view = helper.getView(R.id.section_title);
        // Section titles are centred, and a null header shows as an empty title.
        view.setGravity(Gravity.CENTER);
        view.setText(StringUtils.emptyIfNull(item.header));
    }
}

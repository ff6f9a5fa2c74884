package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.SmsReportEntry;
import cn.soldalix.groups.ui.base.FragmentIntents;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The people of the report's "other" category: numbers outside the groups, so a row without a
 * name shows what the report says of it (the number) in its place.
 */
@FragmentName("SmsReportOtherMembersFragment")
public class SmsReportOtherMembersFragment extends SmsReportMembersFragment {

    public static Intent createIntent(Context context, String msgId, String category, String name) {
        return putArgs(FragmentIntents.create(context, SmsReportOtherMembersFragment.class), msgId, category, name);
    }

    @Override
    protected void bindMember(BaseViewHolder helper, SmsReportEntry item) {
        if (StringUtils.isEmpty(item.getName())) {
            helper.setText(R.id.key, StringUtils.emptyIfNull(item.getSummary()));
            helper.setText(R.id.value, "");
            return;
        }
        super.bindMember(helper, item);
    }
}

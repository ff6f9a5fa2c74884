/*
 * newIntent packs the group number, group name and message into string extras. onViewCreated reads
 * the name back as the title and the message as the page's only text, and shows each as empty when
 * it is missing. The group number travels in the intent but is not read here.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The answer to a group or class application: the notification's message under the group's name.
 */
@FragmentName("GroupAndClassApplyAuditResultFragment")
public class GroupAndClassApplyAuditResultFragment extends BaseFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupName, String message) {
        return IntentUtils.newIntent(context, GroupAndClassApplyAuditResultFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("group_name", groupName)
                .putExtra("message", message);
    }

    @Override
    protected int popBackStackSelf() {
        // Gives the base class the apply_text_page layout, whose text view holds the message.
        return R.layout.apply_text_page;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        // Missing arguments give an empty title and empty text instead of a failure.
        UIAction.setTitle(this, StringUtils.emptyIfNull(args == null ? null : args.getString("group_name")));
        ((TextView) view.findViewById(R.id.text)).setText(
                StringUtils.emptyIfNull(args == null ? null : args.getString("message")));
    }
}

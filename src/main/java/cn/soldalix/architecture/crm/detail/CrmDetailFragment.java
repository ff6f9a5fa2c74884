package cn.soldalix.architecture.crm.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * The detail of a CRM item linked from a message card (BaseMessageFragment.onLinkClick): the item's
 * title in the title bar and the section it belongs to (the label, e.g. the authorized price) for the
 * client group of the given number. "can_edit" false keeps it read-only; nothing here edits.
 */
@FragmentName("CrmDetailFragment")
public class CrmDetailFragment extends BaseFragment {

    private String groupNumber;
    private String title;
    private String label;

    public static Intent createIntent(Context context, String groupNumber, String title, String label) {
        return BaseFragment.newIntent(context, CrmDetailFragment.class)
                .putExtra("group_number", groupNumber)
                .putExtra("title", title)
                .putExtra("label", label);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.execute_task;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber = args.getString("group_number");
            title = args.getString("title");
            label = args.getString("label");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, StringUtils.nullToEmpty(title));
        StringBuilder text = new StringBuilder(StringUtils.nullToEmpty(label));
        if (StringUtils.isNotEmpty(groupNumber)) {
            text.append("\n").append(groupNumber);
        }
        ((TextView) view.findViewById(R.id.task_content)).setText(text);
        view.findViewById(R.id.task_done_btn).setVisibility(View.GONE);
    }
}

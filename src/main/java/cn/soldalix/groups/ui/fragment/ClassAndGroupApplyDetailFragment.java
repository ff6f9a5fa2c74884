/*
 * Shows one application of a class to join a group as read-only text. newIntent packs the class
 * group's number, what is applied for and the application text as extras. onViewCreated reads them
 * back into the title, the subtitle and the body. A missing argument bundle or extra shows as an
 * empty string rather than failing.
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
 * An application of a class to join a group, as the notification tells it: what is applied for
 * (the title) and the application's text, with the class group's number under the title.
 */
@FragmentName("ClassAndGroupApplyDetailFragment")
public class ClassAndGroupApplyDetailFragment extends BaseFragment {

    /**
     * The class group's number travels as "group_number", which the subtitle reads.
     */
    public static Intent newIntent(Context context, String classGroupNumber, String applyInfo, String content) {
        return IntentUtils.newIntent(context, ClassAndGroupApplyDetailFragment.class)
                .putExtra("group_number", classGroupNumber)
                .putExtra("apply_info", applyInfo)
                .putExtra("content", content);
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the apply_text_page layout resource id.
        return R.layout.apply_text_page;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        // The null check is repeated for each extra, so a screen opened without arguments still
        // shows empty text.
        UIAction.setTitle(this, StringUtils.emptyIfNull(args == null ? null : args.getString("apply_info")));
        UIAction.setSubTitle(this, StringUtils.emptyIfNull(args == null ? null : args.getString("group_number")));
        ((TextView) view.findViewById(R.id.text)).setText(
                StringUtils.emptyIfNull(args == null ? null : args.getString("content")));
    }
}

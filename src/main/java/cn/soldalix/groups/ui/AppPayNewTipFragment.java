/*
 * Shows a prompt screen for one pay plan of a group before payment starts. It looks up the plan
 * for the current user by message type, then shows the plan's name in the title and the group name
 * as the subtitle. Its pay button opens AppPayFragment with the same three arguments. When that
 * screen returns RESULT_OK for request code 1, its result Intent is passed straight back as this
 * fragment's own result.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper.PlanInfo;
import cn.soldalix.groups.ui.base.ActivityResults;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("AppPayNewTipFragment")
public class AppPayNewTipFragment extends BaseFragment {

    @SimpleAutowire("group_name")
    String mGroupName;
    @SimpleAutowire("group_number")
    String mGroupNumber;
    @SimpleAutowire("message_type")
    String mMessageType;

    /**
     * The arguments are given in the same order as the autowired fields are declared: group name,
     * group number, message type.
     */
    public static Intent newIntent(Context context, String groupName, String groupNumber, String messageType) {
        Intent intent = createIntent(context, AppPayNewTipFragment.class);
        FragmentArgs.putArgs(intent, AppPayNewTipFragment.class, groupName, groupNumber, messageType);
        return intent;
    }

    /**
     * The value returned here is a layout resource id, not a count or a flag.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.app_pay_new_tip;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlanInfo planInfo = PlanInfo.query(getActivity(), getUserId(), mMessageType);
        // If no plan matches, the title, subtitle and click listener are never set, so the pay
        // button does nothing.
        if (planInfo == null) {
            return;
        }
        // 标题
        UIAction.setTitle(this, getString(R.string.add_option_fmt, StringUtils.emptyIfNull(planInfo.getName())));
        // 班级
        UIAction.setSubtitle(this, StringUtils.emptyIfNull(mGroupName));
        // The fragment itself is the listener, and onClick tells views apart by id.
        view.findViewById(R.id.pay_now_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_now_btn) {
            startForResult(AppPayFragment.newIntent(getActivity(), mMessageType, mGroupNumber, mGroupName),
                    1, new ActivityResults.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            // A cancelled or failed payment leaves this screen open.
                            if (resultCode != Activity.RESULT_OK) {
                                return;
                            }
                            switch (requestCode) {
                                // Request code 1 matches the code passed to startForResult above.
                                case 1:
                                    finishWithResult(data);
                                    break;
                            }
                        }
                    });
        } else {
            // Any other view falls back to the base fragment's click handling.
            super.onClick(v);
        }
    }
}

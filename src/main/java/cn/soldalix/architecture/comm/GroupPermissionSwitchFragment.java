/*
 * Shows the permission switches of the group AppSession marks as current. createIntent passes
 * whether editing is allowed. onViewCreated finds the group's local record and hands it, the
 * signed-in user id and the editable flag to GroupPermissionSwitchLayout, which does the showing
 * and saving.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.group.GroupPermissionSwitchLayout;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 群组设置：当前显示的群组（AppSession）的成员权限开关和人数上限。只有能管理群组的人（editable）
 * 可以改动，其他人只能查看。
 */
@FragmentName("GroupPermissionSwitchFragment")
public class GroupPermissionSwitchFragment extends BaseFragment {

    private static final String EXTRA_EDITABLE = "editable";

    public static Intent createIntent(Context context, boolean editable) {
        return NormalActivity.createIntent(context, GroupPermissionSwitchFragment.class)
                .putExtra(EXTRA_EDITABLE, editable);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.group_permission_switch;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.group_setting_title);

        // If there is no current group, or no local record for it, there is nothing to show, so
        // the page closes itself before touching the layout.
        String groupNumber = AppSession.current();
        ContentHelper.ContentRecord record = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.ContentRecord.query(getActivity(), groupNumber);
        if (record == null) {
            closeSelf();
            return;
        }
        Bundle args = getArguments();
        // Missing arguments or a missing flag mean read-only. Editing needs the flag set to true
        // explicitly, as createIntent does.
        boolean editable = args != null && args.getBoolean(EXTRA_EDITABLE, false);
        GroupPermissionSwitchLayout layout = (GroupPermissionSwitchLayout) view.findViewById(R.id.permission_layout);
        // The switches are saved under the signed-in user.
        layout.bindData(this, record, getCurrentUserId(), editable);
    }
}

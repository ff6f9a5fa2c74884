/*
 * Shows the current group's member contact list, with a left-menu button and a notification-count
 * badge. Group fields are copied from AppSession in onCreate. They are copied again whenever an
 * Observer update carries something other than an Integer, and the list is then rebound; Integer
 * updates only change the badge number. The badge's top margin is the status bar height, plus 10dp
 * on notched screens.
 */
package cn.soldalix.oem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.ContactListView;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.acvtivity.CMCCNewStyleActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * 通讯录
 */
@FragmentName("GroupContactListFargment")
public class GroupContactListFragment extends BaseFragment implements Observer {
    private NotifyNumberView notifyNumberView;
    private ContactListView contactListView;
    /**
     * The group fields are snapshots of AppSession and change only when loadContactData runs.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;
    private String messageType;

    public static GroupContactListFragment newInstance() {
        Bundle args=new Bundle();
        GroupContactListFragment fragment = new GroupContactListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.group_mem_layout;
    }

    /**
     * The group owner and group email are read, but their results are discarded.
     */
    private void loadContactData() {
        groupId= AppSession.getGroupId();
        groupNumber=AppSession.getGroupNumber();
        AppSession.getGroupOwner();
        AppSession.getGroupEmail();
        groupName=AppSession.getGroupName();
        groupType=AppSession.getGroupType();
        messageType=AppSession.getMessageType();
    }

    /**
     * 刷新通讯录数据
     */
    private void refreshContactList() {
        loadContactData();
        showShortToast(groupType);
        // contactListView is bound only in onViewCreated, so an update that arrives before the
        // view exists refreshes the fields and stops here.
        if (ViewUtil.isNull(contactListView)){
            return;
        }
        contactListView.bindMembers(this, groupId, groupType, groupName, groupNumber, getCurrentUserId(), null,
                ContentUris2.AppType.CONTENT_URI);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Binds using the fields that loadContactData filled in onCreate.
        contactListView.bindMembers(this, groupId, groupType, groupName, groupNumber, getCurrentUserId(), null,
                ContentUris2.AppType.CONTENT_URI);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadContactData();
    }

    @Override
    protected void onLeftClick(View v, int id) {
        // The left button opens the drawer only when the host is CMCCNewStyleActivity; in any
        // other host it does nothing.
        FragmentActivity activity = getActivity();
        if (activity instanceof CMCCNewStyleActivity){
            CMCCNewStyleActivity newStyleActivity = (CMCCNewStyleActivity) activity;
            newStyleActivity.openLeftMenu();
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (CardTypeUtil.isImmersiveMode()) {
            adjustNotchTitleBar();
        }
        showShortToast(groupType);
        notifyNumberView= (NotifyNumberView) view.findViewById(R.id.title_left_notify_num);
        UIAction.setLeftImageButton(view, R.drawable.ic_main_left_menu_black, this);
        contactListView =view.findViewById(R.id.contact_list);
        // The cast means the badge's parent must be a RelativeLayout. Example: a 24px status bar
        // plus dip2px of 10dp at density 3 (30px) on a notched screen gives 54px.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) notifyNumberView.getLayoutParams();
        int topMargin = 0;
        if (com.smarx.notchlib.NotchScreenManager.getInstance().hasNotch(getActivity())) { // 是否为刘海屏
            topMargin += KeyboardUtils.dip2px(getActivity(), 10.0F);
        }
        topMargin = topMargin + KeyboardUtils.getStatusBarHeight(getActivity());
        layoutParams.topMargin = topMargin;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Updates that arrive while the fragment is not added are ignored.
        if (!isAdded())
            return;
        // Integer data is a badge count, and any other payload triggers a full reload from
        // AppSession.
        if (data instanceof Integer) {
            if (!ViewUtil.isNull(notifyNumberView))
                notifyNumberView.setNumber(NumberUtils.toInt((Integer) data));
        } else {
            refreshContactList();
        }
    }
}

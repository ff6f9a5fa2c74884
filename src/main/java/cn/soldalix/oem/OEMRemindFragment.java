/*
 * A notification list, built on NotifyListFragment, for the group currently held in AppSession,
 * shown with the group type as its title and a left-menu button with a count badge. Observer
 * updates carrying an Integer set the badge. Any other update re-reads AppSession, clears the
 * inherited list and its observer, and runs initData again. The badge's top margin is the status
 * bar height, plus 10dp on notched screens.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.ui.fragment.NotifyListFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.NumberUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.oem.acvtivity.CMCCNewStyleActivity;

import java.util.Observable;
import java.util.Observer;

@FragmentName("OEMRemindFragment")
public class OEMRemindFragment extends NotifyListFragment implements Observer {
    private NotifyNumberView notifyNumberView;
    public static OEMRemindFragment newInstance(){
        Bundle args=new Bundle();
        OEMRemindFragment fragment = new OEMRemindFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates notify_list_frag_new in place of the parent's content view.
        return inflater.inflate(R.layout.notify_list_frag_new, container, false);
    }

    @Override
    protected void initData(Context activity) {
        // The loading message is shown before the inherited initData starts.
        showLoadingMessage(R.string.please_wait);

        super.initData(activity);
    }

    /**
     * The group fields are reloaded before the list and observer are cleared and initData runs
     * again. The value returned by popBackStackSelf is not used.
     */
    private void refreshRemind() {
        loadRemindData();
        UIAction.setTitle(this, StringUtils.nullToEmpty(groupType));
        if (dataList!=null)
            dataList.clear();
        if (dataObserver!=null)
            dataObserver.reset();
        popBackStackSelf();
        initData(getActivity());
    }
    /**
     * Writes the inherited group fields from AppSession and sets the inherited needReload flag on
     * every call, including the first call from onCreate. The owner, email and message type reads
     * are discarded.
     */
    private void loadRemindData() {
        groupId= AppSession.getGroupId();
        groupNumber=AppSession.getGroupNumber();
        AppSession.getGroupOwner();
        AppSession.getGroupEmail();
        groupName=AppSession.getGroupName();
        groupType= AppSession.getGroupType();
        AppSession.getMessageType();
        needReload = true;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadRemindData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (CardTypeUtil.isImmersiveMode()) {
            adjustNotchTitleBar();
        }
        // nullToEmpty gives an empty title when the group type is missing.
        UIAction.setTitle(this, StringUtils.nullToEmpty(groupType));
        UIAction.setLeftImageButton(view, R.drawable.ic_main_left_menu_black, this);
        notifyNumberView= (NotifyNumberView) view.findViewById(R.id.title_left_notify_num);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) notifyNumberView.getLayoutParams();
        int topMargin = 0;
        if (com.smarx.notchlib.NotchScreenManager.getInstance().hasNotch(getActivity())) { // 是否为刘海屏
            topMargin += KeyboardUtils.dip2px(getActivity(), 10.0F);
        }
        topMargin = topMargin + KeyboardUtils.getStatusBarHeight(getActivity());
        layoutParams.topMargin = topMargin;

    }

    @Override
    protected void onBackClick() {
        // In this screen the back button opens the left menu when the host is
        // CMCCNewStyleActivity; super is not called, so any other host gets no back action.
        FragmentActivity activity = getActivity();
        if (activity instanceof CMCCNewStyleActivity){
            CMCCNewStyleActivity newStyleActivity = (CMCCNewStyleActivity) activity;
            newStyleActivity.openLeftMenu();
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        // Updates that arrive while the fragment is not added are ignored.
        if (!isAdded())
            return;
        // Integer data only sets the badge; any other payload reloads the whole list through
        // refreshRemind.
        if (data instanceof Integer)
            notifyNumberView.setNumber(NumberUtils.toInt((Integer) data));
        else {
            refreshRemind();
        }
    }
}

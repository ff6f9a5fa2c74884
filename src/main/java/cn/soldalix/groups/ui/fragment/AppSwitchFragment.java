/*
 * Shows one switch for an app in a group and saves the new display mode to the server when it
 * changes. onCreate reads the group number and app type and looks up the cached relation for them.
 * onViewCreated titles the screen from that relation and builds the switch in the state
 * UserPreferences reports. onCheckedChanged sends an edit (284) with the relation's app id and
 * mode 1 or 0. dispatchResponse reports the outcome and then resets the switch from
 * UserPreferences.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.GroupAppRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Turns an app on or off in a group (createAppSwitchIntent: the group page's 1106 panel entry outside schools;
 * "group_id", "group_number", "group_name", "group_type", "message_type" the app's type, "app_id"): the group's
 * relation to the app, kept on the phone, shown in display mode "1" when on (UserPreferences.isAppEnabled); the
 * switch saves the relation's display mode (editGroupApp, request 284, whose reply GroupManager keeps).
 */
@FragmentName("AppSwitchFragment")
public class AppSwitchFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private String groupNumber;
    private String appType;
    /**
     * May be null when nothing is cached; the title is then empty and switch changes send nothing.
     */
    private ContentHelper.ContentCache relation;
    /**
     * Kept so dispatchResponse can reset the switch after each reply.
     */
    private CheckBox switchBox;

    /**
     * Supplies this screen's layout resource.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.app_switch;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be present, or this throws.
        groupNumber = getArguments().getString("group_number");
        appType = getArguments().getString("message_type");
        relation = ContentHelper.ContentCache.query(getActivity(), groupNumber, appType, getCurrentUserId());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, relation == null ? "" : StringUtils.emptyIfNull(relation.getName()));
        switchBox = UIAction.bindSwitchItem(view, R.id.app_switch_item, R.string.open, isOn(), this);
    }

    /**
     * Read again on every call, so it always reflects whatever is stored at that moment.
     */
    private boolean isOn() {
        return UserPreferences.isAppEnabled(getActivity(), getCurrentUserId(), groupNumber, appType);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Nothing is sent when there is no relation, or when the switch already matches the stored
        // state.
        if (relation == null || isChecked == isOn()) {
            return;
        }
        GroupAppRelationInfo info = new GroupAppRelationInfo();
        info.setId(Long.valueOf(relation.getAppId()));
        info.setGroupId(groupNumber);
        info.setType(appType);
        // Checking sends display mode 1 and unchecking sends 0.
        info.setDisplayMode(isChecked ? 1 : 0);
        List<GroupAppRelationInfo> relations = new ArrayList<>();
        relations.add(info);
        GroupResp resp = new GroupResp();
        resp.setAppRelations(relations);
        ensureHandler();
        showLoadingMessage(R.string.submitting_data);
        new GroupManager(getAppContext()).editGroupApp(resp, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies to other requests, and replies after the fragment is detached, are dropped
        // without closing the loading dialog.
        if (!isAdded() || response.getRequestInfo().getRequestId() != 284) {
            return;
        }
        dismissLoadingDialog();
        GroupResp resp = (GroupResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
        } else {
            showShortToastResAlt(R.string.action_successful);
        }
        // the switch shows the mode kept: the one saved, or on a failure the one before
        switchBox.setOnCheckedChangeListener(null);
        // The listener is removed just above, so this programmatic change does not call
        // onCheckedChanged and send another edit.
        switchBox.setChecked(isOn());
        // Reattached so the user's later taps send requests again.
        switchBox.setOnCheckedChangeListener(this);
    }
}

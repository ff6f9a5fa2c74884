/*
 * Shows an attendance appeal as tabs, with one CommonTableFragment table per template. Managers
 * can confirm the records from the title-bar button. Launch data arrives through @SimpleAutowire
 * fields, and initTitleView reads the JSON "text" extra for the date, status, type and message id.
 * onActivityCreated either asks for tabs at once or first loads app settings. The settings reply
 * sets staffAppeal and then asks for tabs, so entryKey carries that flag. dispatchResponse sends
 * each reply on by request id. The tabs reply builds the pages, and the reply to a sent
 * confirmation hides the button.
 */
package cn.soldalix.architecture.attendance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.reports.CommonTableFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceApi;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.StaffAppealResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.AbstractMutilTabVpFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.IntentExtras;
import cn.soldalix.groups.utils.IntentUtils;
import cn.soldalix.groups.utils.JsonParser2;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 申诉详情
 */
@FragmentName("TeacherAppealFragment")
public class TeacherAppealFragment extends AbstractMutilTabVpFragment {

    @SimpleAutowire("app_name")
    String mAppName;
    @SimpleAutowire("group_id")
    String mGroupId;
    @SimpleAutowire("group_name")
    String mGroupName;
    @SimpleAutowire("group_type")
    String mGroupType;
    @SimpleAutowire("group_number")
    String mGroupNumber;
    /**
     * Message JSON; it must hold startDate, msgStatus, msgType and msgId, and it is also handed to
     * every tab table.
     */
    @SimpleAutowire("text")
    String json;
    @SimpleAutowire("is_manager")
    boolean isManager;
    private String msgId;
    private String msgStatus;
    private String msgType;
    private View titleRightButton;
    private LoadingDialog confirmDialog;

    /**
     * Set only by the settings reply; it stays false when there is no local app record, so the tab
     * request then sends entryKey "false".
     */
    private boolean staffAppeal;

    public static Intent newIntent(Context context, String appName, String groupId, String groupName, String groupNumber,
                                   boolean isGroupMember, String groupType, String text) {
        Intent intent = IntentUtils.createIntent(context, TeacherAppealFragment.class);
        // Values are passed in the same order the @SimpleAutowire fields are declared: app name,
        // group id, name, type, number, text, then the flag read as is_manager.
        IntentExtras.putExtras(intent, TeacherAppealFragment.class, appName, groupId, groupName, groupType,
                groupNumber, text, isGroupMember);
        return intent;
    }

    @Override
    protected void initTitleView(TextView titleTv) {
        super.initTitleView(titleTv);
        // Removing the click listener makes the title plain text showing the message's start date.
        titleView.setOnClickListener(null);
        if (StringUtils.isNotEmpty(json)) {
            JsonElement jsonElement = JsonParser2.parse(json);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            Date date = DateUtils.parseDate(jsonObject.get("startDate").getAsString());
            // 设置时间
            titleView.setText(DateUtils.formatDate(getActivity(), date));
            // 消息状态
            msgStatus = jsonObject.get("msgStatus").getAsString();
            msgType = jsonObject.get("msgType").getAsString();
            msgId = jsonObject.get("msgId").getAsString();
        }
    }

    @Override
    protected void updateTitle() {
        // 设置标题,如上午下午签到 or 上下班签到
        UIAction.setTitle(this, "1".equals(msgType) ? R.string.morning_or_afternoon_check : R.string.commute);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPage();
        // Looks up the local app record for this group and user; its id is needed to request the
        // app settings.
        ContentHelper.ContentRecord contentRecord = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, mGroupNumber, getCurrentUserId());
        if (contentRecord == null)
            requestStaffAppeal();
        else {
            AttendanceApi attendanceApi = new AttendanceApi(getAppContext());
            attendanceApi.requestAppSettings(contentRecord.getId(), createResponseListener());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        AppealTabsResponse.AppealTab.AppealTemplet item = (AppealTabsResponse.AppealTab.AppealTemplet) adapter.getItem(position);
        String templetType = item.templetType;
        // Confirm appears only on the "1237_2_9" template, and only for a manager when staffAppeal
        // is on and the status is not "2"; selecting any other tab hides it.
        titleRightButton.setVisibility(StringUtils.isNotEmpty(templetType)
                && templetType.equals("1237_2_9") && staffAppeal && isManager && !"2".equals(msgStatus) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void dispatchResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1027:
                dismissLoadingDialog();
                // The button is hidden after the reply, so the records are not confirmed twice.
                titleRightButton.setVisibility(View.GONE);
                break;
            case 8458:
                StaffAppealResponse.StaffAppealData serverData = ((StaffAppealResponse) response.getData()).data;
                staffAppeal = false;
                // A reply with no data leaves staffAppeal false.
                if (serverData != null) {
                    staffAppeal = serverData.staffAppeal;
                }
                // Same status, staffAppeal and manager test as onItemClick, but without the
                // template check.
                if (!"2".equals(msgStatus) && staffAppeal && isManager)
                    UIAction.setTitleRightImage(getView(), R.drawable.ic_ok, this);
                requestStaffAppeal();
                break;
            case 10511:
                AppealTabsResponse appealTabsResponse = (AppealTabsResponse) response.getData();
                // Any code other than 1 is shown as an error and no tabs are built.
                if (appealTabsResponse == null || appealTabsResponse.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    return;
                }
                List<AppealTabsResponse.AppealTab> tabs = appealTabsResponse.tabs;
                if (Utility.isEmpty(tabs))
                    return;
                // Only the first tab's templates are used; a missing tab or template list leaves
                // the pager empty.
                AppealTabsResponse.AppealTab appealTab = tabs.get(0);
                if (appealTab == null)
                    return;
                List<AppealTabsResponse.AppealTab.AppealTemplet> templets = appealTab.templets;
                if (Utility.isEmpty(templets))
                    return;
                setTabs(templets);
                addTabFragments(templets);
                break;
            default:
                super.dispatchResponse(response);
        }
    }

    @Override
    protected void onRightImageClick(View v, int id) {
        super.onRightImageClick(v, id);
        // The dialog is built on first use and then reused, so its listener reads the current
        // msgId each time it is shown.
        if (confirmDialog == null) {
            confirmDialog = UIAction.createDialog(getActivity());
            confirmDialog.setMessageRes(R.string.confirm_attendance_records);
            confirmDialog.setMessageGravity(Gravity.CENTER);
            confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (StringUtils.isEmpty(msgId))
                        return;
                    showLoadingMessage(R.string.please_wait);
                    Message message = new Message();
                    // msgId must be a decimal number string here because it goes through
                    // Long.parseLong.
                    message.setId(Long.parseLong(msgId));
                    message.setType("123703");
                    message.setMsgType("1");
                    message.setRefId(MessageService.newRefId());
                    // Status "2" marks the message as confirmed; that is the same value that keeps
                    // the confirm button hidden.
                    message.setStatus("2");
                    Utility.prepareMessage(message);
                    MessageService.getInstance(getAppContext()).sendMessage(message, getCurrentUserId(), 1, createResponseListener(), MessageService.getMessageUri(mGroupNumber));
                }
            });
            confirmDialog.setDefaultButton(AlertDialog.BUTTON_POSITIVE);
        }
        confirmDialog.show();
    }

    private void addTabFragments(List<AppealTabsResponse.AppealTab.AppealTemplet> list) {
        List<Fragment> fragments = new ArrayList<>();
        for (AppealTabsResponse.AppealTab.AppealTemplet templet : list) {
            Fragment commonTableFragment = CommonTableFragment.newInstance("123703",
                    mGroupNumber,
                    json,
                    false,
                    templet.id,
                    mGroupType,
                    mGroupId,
                    templet.name,
                    mGroupName,
                    mAppName);
            Bundle bundle = commonTableFragment.getArguments();
            // The status and sub-title are added to the arguments newInstance already created, and
            // only when they exist.
            if (bundle != null) {
                bundle.putString("status", msgStatus);
                bundle.putString("sub_title", mAppName);
            }
            fragments.add(commonTableFragment);
        }
        setFragments(fragments);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleRightButton = view.findViewById(R.id.title_right_img_btn);
        // The button starts hidden; only a settings reply or a tab selection can show it.
        titleRightButton.setVisibility(View.GONE);
    }

    private void requestStaffAppeal() {
        HashMap<String, String> params = new HashMap<>(0);
        // Sends the staffAppeal flag to the tab request as the text "true" or "false".
        params.put("entryKey", staffAppeal ? "true" : "false");
        new AttendanceRequest(getActivity().getApplicationContext()).requestTabs(
                getCurrentUserId(), "123703", mGroupNumber, params, createResponseListener());
    }


}

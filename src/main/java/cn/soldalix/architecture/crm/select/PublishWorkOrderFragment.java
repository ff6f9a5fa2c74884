/*
 * Publishes or edits a work-order message of type "1039". The user picks a work type from
 * ProjectListFragment in type 0 under request 400, and that type's default approvers fill members.
 * The people can then be changed through GroupMembers under request 401, and an end date is set
 * through the embedded DateHourPicker, which calls onConfirm. When editing, onMessageReady fills
 * these fields from an existing message. buildMessage checks them and writes title, category, end
 * time and receivers onto the parent's message.
 */
package cn.soldalix.architecture.crm.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * pageName: PublishWorkOrderFragment
 */
@FragmentName("PublishWorkOrderFragment")
public class PublishWorkOrderFragment extends BasePublishAndEditMessageFragment implements PickerBase.PickerListener {
    private TextView endDateView;
    private TextView approvalView;
    private TextView approvalTypeView;

    private DateHourPicker datePicker;

    /**
     * The chosen work type. Its name becomes the message title and its categoryId the category and
     * extension type.
     */
    private ApprovalResp.ApprovalPerson approver;
    /**
     * The message receivers. They are replaced in full by each work-type or people result.
     */
    private List<GroupRelationInfo> members;
    /**
     * The "select_all" flag from the last people result, restored when the picker is reopened.
     */
    private boolean selectAll;
    /**
     * Set only through setEndDate; onConfirm passes it a normalized date that is not before now.
     */
    private Date endDate;

    /**
     * selectedId is passed as the "message_id" extra, next to the group extras.
     */
    public static final Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String selectedId) {
        Intent intent = NormalActivity.createIntent(context, PublishWorkOrderFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_id", selectedId);
        return intent;
    }

    private void showMembers(List<GroupRelationInfo> members) {
        this.members = members;
        // A null or empty list shows the "should" hint; one member shows its name; more show the
        // count format, e.g. 4 fills it with 4.
        if (Utility.isNotEmpty((Collection<?>) this.members)) {
            approvalView.setText(this.members.size() == 1 ? StringUtils.emptyIfNull(this.members.get(0).getName())
                    : getString(R.string.publish_notice_members_fmt, Integer.valueOf(this.members.size())));
        } else {
            approvalView.setText(R.string.hint_should);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_work_order_framgent;
    }

    @Override
    protected int getTitleResId() {
        // The edit title is used when restoreDraft() is true, otherwise the publish title.
        if (restoreDraft()) {
            return R.string.edit_work_title;
        } else {
            return R.string.publish_work_title;
        }
    }

    @Override
    protected int getHintResId() {
        return R.string.work_content_hint;
    }

    @Override
    public void onConfirm() {
        datePicker.hide();
        Date date = datePicker.getDate();
        // A null date closes the picker and changes nothing.
        if (date == null) {
            return;
        }
        date = DateUtils.normalizeDate(date);
        // The date is normalized before it is compared with now. A date earlier than now shows a
        // toast and leaves endDate unchanged.
        if (date.before(new Date())) {
            showShortToastResAlt(R.string.publish_task_start_before_now_toast);
            return;
        }
        datePicker.hide();
        setEndDate(date);
    }

    /**
     * 设置工作类型
     *
     * @param approver 工作类型
     */
    public void setApprover(ApprovalResp.ApprovalPerson approver) {
        this.approver = approver;
        // approver must not be null, because its name is read at once.
        approvalTypeView.setText(StringUtils.emptyIfNull(this.approver.getName()));
    }

    /**
     * 设置截止时间
     *
     * @param endDate 截止时间
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        endDateView.setText(DateUtils.formatDisplayDate(getActivity(), this.endDate));
    }

    @Override
    public void onPickerShow(int typeId) {
        super.onPickerShow(typeId);
        // Closes the date picker when another picker opens, so only one is shown at a time.
        if (null != datePicker) {
            datePicker.dismiss();
        }
    }

    @Override
    protected void onMessageReady(@NonNull Message message) {
        // 工作类型
        ApprovalResp.ApprovalPerson approver = new ApprovalResp.ApprovalPerson();
        // Rebuilds the work type from categoryId and title, the same two fields buildMessage
        // writes, so editing round-trips them.
        approver.setCategoryId(message.getCategoryId());
        approver.setName(message.getTitle());
        setApprover(approver);

        // 结束时间
        String endDate = message.getTimes().get(0).getTime();
        setEndDate(DateUtils.parseDate(getContext(), endDate));

        // 人员
        List<MessageReceiver> toUsers = message.getToUsers();
        // Each receiver is turned back into a group member so the people row and picker show the
        // saved receivers.
        List<GroupRelationInfo> members = new ArrayList<>(toUsers.size());
        for (MessageReceiver user: toUsers) {
            members.add(GroupRelationInfo.fromGroupShareItem(user));
        }
        showMembers(members);

        // 内容
        inputText.setText(StringUtils.emptyIfNull(message.getContent()));
    }

    @Override
    protected Message buildMessage(boolean isSendAction) {
        // A check that returns true ends the build. The checks run in order (work type, people,
        // end date), so only the first missing field is reported.
        if (validateNotEmpty(approver, 1, R.string.work_type_title)
                || validateNotEmpty(members, 1, R.string.group_managers_crm_client_title)
                || validateNotEmpty(endDate, 1, R.string.publish_task_time)) {
            return null;
        }

        // The parent builds the base message only after all three fields pass.
        Message message = super.buildMessage(isSendAction);
        if (null == message) {
            return null;
        }

        message.setTitle(approver.getName());
        message.setCategoryId(approver.getCategoryId());
        message.setExtensionType(String.valueOf(approver.getCategoryId()));

        ArrayList<MsgTime> msgTimes = new ArrayList<>(1);
        // A single "end" time holds the formatted, normalized end date.
        msgTimes.add(new MsgTime("end", DateUtils.formatDate(getActivity(), DateUtils.normalizeDate(endDate))));

        message.setTimes(msgTimes);

        // Every member is written as a "to" receiver, replacing any receivers already on the
        // message.
        message.setToUsers(MessageReceiver.fromGroupRelations(members, "to"));
        return message;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 400: // 选择工作类型
                    if (data != null) {
                        String json = data.getStringExtra("text");
                        if (StringUtils.isEmpty(json)) {
                            // An empty "text" only resets the row hint; the previous work type is
                            // kept.
                            approvalTypeView.setText(R.string.hint_should);
                            return;
                        }

                        // The JSON is the category that ProjectListFragment returns, parsed with
                        // Gson as an ApprovalPerson.
                        ApprovalResp.ApprovalPerson approver = JsonUtils.getGson().fromJson(json, ApprovalResp.ApprovalPerson.class);
                        setApprover(approver);
                        // When the type has default approvers, they replace the current members; a
                        // null list leaves members as they were.
                        List<ApprovalMetaData> toUsers = approver.toUsers;
                        if (toUsers != null) {
                            List<GroupRelationInfo> fieldItemList = new ArrayList<>(toUsers.size());
                            if (null != toUsers) {
                                for (ApprovalMetaData user: toUsers) {
                                    fieldItemList.add(user.toGroupRelationInfo());
                                }
                                showMembers(fieldItemList);
                            }
                        }
                    } else {
                        approvalTypeView.setText(R.string.hint_should);
                    }
                    break;
                case 401: { // 选人
                    if (data == null) {
                        return;
                    }
                    if (data != null) {
                        // The select-all flag is stored so the next picker opens in the same
                        // state.
                        selectAll = data.getBooleanExtra("select_all", false);
                        String json = data.getStringExtra("text");
                        // The parsed list replaces members; an empty or unparseable result shows
                        // the hint.
                        List<GroupRelationInfo> msgFieldItemList = Utility.parseList(json, GroupRelationInfo.class);
                        showMembers(msgFieldItemList);
                    } else {
                        approvalView.setText(R.string.hint_should);
                    }
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.type_item) {
            // Type 0 makes ProjectListFragment return the tapped category instead of editing it.
            Intent intent = ProjectListFragment.createIntent(getActivity(), null, null, groupNumber, groupId, groupName, 0);
            startActivityForResult(intent, 400);
        } else if (id == R.id.approval_item) {
            // A work type must be picked first; the toast shows the work type label.
            if (null == approver) {
                showShortToastRes(R.string.work_type_title);
                return;
            }
            ArrayList<String> selectedIds = null;
            // Current members are turned into unique user ids for preselection, e.g. two entries
            // for the same user give one id; with no members the list stays null.
            if (null != members && !members.isEmpty()) {
                selectedIds = new ArrayList<>();
                for (GroupRelationInfo info: members) {
                    String userId = info.getUserId();
                    if (!selectedIds.contains(userId)) {
                        selectedIds.add(userId);
                    }
                }
            }
            Intent intent = GroupMembers.createIntent(getActivity(), groupNumber, groupId, groupName, true, selectedIds, null);
            GroupMembers.setSelectAll(intent, selectAll);
            // Multi-select with the stored select-all state, returned under request 401.
            GroupMembers.setMultiSelect(intent, true);
            GroupMembers.setSelectMode(intent, 2);
            startActivityForResult(intent, 401);
        } else if (id == R.id.end_date) {
            datePicker.show();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the message type to "1039", the same type ProjectListFragment uses for its module
        // content.
        messageType = "1039";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        approvalTypeView = UIAction.setupTextItem(view, R.id.type_item,
                R.string.work_type_title, this, false);
        approvalView = UIAction.setupTextItem(view, R.id.approval_item,
                R.string.group_managers_crm_client_title, this, false);
        endDateView = UIAction.setupTextItem(view, R.id.end_date, R.string.publish_task_time, this, false);


        // The picker reports through this fragment's onConfirm and onCancel. Hours are turned off
        // and the initial date is today.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(false);
        datePicker.setHourEnabled(false);
        datePicker.setDate(new Date());
    }
}

/*
 * Lets a teacher build a course change of type "1" or type "2" over a period's course table and
 * then publish it as a message to chosen approvers. On activity creation it takes the
 * change-request id from the group's local content record, loads the periods and shows the first
 * period's table. Tapping a cell either requests candidate courses or opens a substitute-teacher
 * picker; once reply 15874 marks a change pending, the next tap is confirmed and submitted, and a
 * successful submit reloads the table and shows the confirm button that sends the message. While
 * canSubmit or pendingChange is set, leaving or switching period first asks to clear the change on
 * the server.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseRequester;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MediationCourseReq;
import cn.soldalix.groups.logic.transport.data.MediationCourseTableResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.CustomDialog;
import cn.soldalix.groups.ui.view.table.MediationCourseTableViewInfo;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName("PublishMediationCourseMessageFragment")
public class PublishMediationCourseMessageFragment extends BaseFragment implements MediationCourseTableViewInfo.OnCellClickListener, ConditionChecker, DialogInterface.OnClickListener {

    protected View emptyView;
    protected String groupNumber;
    protected String groupId;
    protected ImageButton confirmButton;
    protected MediationCourseTableViewInfo timeTableView;
    protected View approvalPersonView;
    protected TextView membersView;
    protected TextView titleDateView;
    protected CourseTablePeriodResp.Data selectedPeriod;
    protected CourseRequester courseRequester;
    /**
     * Parent id of the group's content record; the course-table and clear requests are keyed by
     * it, and the screen closes when it is empty.
     */
    protected String changeRequestId;
    /**
     * 调课，代课
     */
    protected String type;
    /**
     * Set only after a successful submit reply; gates publishing in onRightImageClick.
     */
    protected boolean canSubmit = false;
    /**
     * Set by reply 15874, after which a cell tap confirms a pick instead of starting a new
     * selection.
     */
    protected boolean pendingChange = false;
    /**
     * Set by the period-change dialog so the clear reply reopens the period picker and reloads,
     * instead of closing the screen.
     */
    protected boolean clearPending = false;
    /**
     * The user's own course picked first; submitChange always uses its id as the course id.
     */
    protected MediationCourseTableResp.TableData.CourseItem selectedCourseItem;
    /**
     * Filled from the teacher picker result under request code 2.
     */
    protected SubstitutionCourseUserResp.User substituteUser;
    protected LoadingDialog pendingDialog;
    protected ArrayList<CourseTablePeriodResp.Data> periodList;
    protected String startTime;
    protected String endTime;
    protected String groupName;
    /**
     * Group whose settings decide exchangeDisabled and crossSubjectEnabled; falls back to
     * groupNumber.
     */
    protected String courseGroupId;
    /**
     * True only when the stored exchange-control value is "0"; then the approver row is hidden and
     * approvers become optional.
     */
    protected boolean exchangeDisabled;
    /**
     * After a member pick both fields refer to the same list: relationMembers preselects the
     * picker and approvalMembers builds the receivers.
     */
    protected List<GroupRelationInfo> approvalMembers;
    protected List<GroupRelationInfo> relationMembers;
    protected View changeButton;

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String type) {
        Intent intent = NormalActivity.createIntent(context, PublishMediationCourseMessageFragment.class);
        NormalActivity.applyStyleFlags(intent);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("type", type);
        return intent;
    }

    private void loadPeriods(CourseTablePeriodResp response) {
        // The first period becomes the selection, so a non-empty periodList always comes with a
        // non-null selectedPeriod; an empty list loads no table.
        periodList = response.datas;
        if (Utility.isNotEmpty(periodList)) {
            selectedPeriod = periodList.get(0);
            showPeriod(selectedPeriod);
        }
    }

    /**
     * Example for type "1": own course id 10 and picked item id 20 on date D give courseId "10",
     * date D and exchangeCourseId "20". For type "2" the caller passes selectedCourseItem itself,
     * so both come from the same item.
     */
    private void submitChange(final MediationCourseTableResp.TableData.CourseItem selectCourseItem) {
        MediationCourseReq message = new MediationCourseReq();
        MediationCourseReq.Item item = message.new Item();
        item.setCourseId(String.valueOf(selectedCourseItem.getId()));
        item.setDate(selectCourseItem.getDate());
        message.setGroupNumber(groupNumber);
        message.setUserId(getCurrentUserId());
        if ("1".equals(type)) {
            item.setExchangeCourseId(String.valueOf(selectCourseItem.getId()));
        } else if ("2".equals(type)) {
            // A type "2" change without a chosen teacher is not sent.
            if (substituteUser == null) {
                return;
            }
            item.setSubstituteUserId(substituteUser.userId);
            if (!StringUtils.isEmpty(substituteUser.courseId)) {
                item.setSubstituteCourseId(substituteUser.courseId);
            }
        }
        // The change button is hidden before the submit goes out.
        changeButton.setVisibility(View.GONE);
        item.setUserId(getCurrentUserId());
        item.setType(type);
        item.setStartDate(startTime);
        item.setEndDate(endTime);
        message.setItem(item);
        courseRequester.submitMediation(message, new WeakRefResponseListener(this));
    }

    private void confirmChange(final MediationCourseTableResp.TableData.CourseItem selectCourseItem) {
        // Asks once more before submitting; only OK shows the loading dialog and submits the
        // picked item, while cancel just closes the dialog.
        LoadingDialog dialog = UIAction.createDialog(getActivity());
        dialog.setMessageRes(R.string.changing_course_confirm_msg);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoadingById(R.string.loading_data, true);
                submitChange(selectCourseItem);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    private void requestCourses(String startTime, String endTime) {
        // The handler is ensured before each table request.
        ensureHandler();
        courseRequester.getCourseTable(changeRequestId, getCurrentUserId(), startTime, endTime, new WeakRefResponseListener(this));
    }

    /**
     * Returns true when a change is in progress and the confirm dialog was shown; that dialog's
     * listener is this fragment, whose onClick(DialogInterface, int) clears the change.
     */
    private boolean showPendingDialog() {
        if (canSubmit || pendingChange) {
            pendingDialog = UIAction.createConfirmDialog(getActivity(), this);
            pendingDialog.show();
            return true;
        }
        return false;
    }

    private void sendChangeRequest() {
        // Clears the change of this type on the server; reply 15876 then resets local state.
        showLoadingById(R.string.loading_data, true);
        courseRequester.clearMediation(changeRequestId, getCurrentUserId(), type, new WeakRefResponseListener(this));
    }

    private void resetState() {
        // Returns to the no-change state and hides the confirm button until a new submit succeeds.
        canSubmit = false;
        pendingChange = false;
        ViewUtil.hide(confirmButton);
    }

    @Override
    public boolean check() {
        // A true result means the pending-change prompt was shown.
        return showPendingDialog();
    }

    @SuppressWarnings("unchecked")
    protected void showPeriod(CourseTablePeriodResp.Data data) {
        if (data == null) {
            return;
        }
        // The title updates only for a non-empty name, but start and end are stored even when
        // empty.
        String period = data.name;
        if (StringUtils.isNotEmpty(period)) {
            titleDateView.setText(period);
        }
        startTime = data.startTime;
        endTime = data.endTime;
        // The table is requested only when both dates are present; otherwise the previous table
        // stays on screen.
        if (StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endTime)) {
            showLoadingById(R.string.loading_data, true);
            requestCourses(startTime, endTime);
        }
    }

    @Override
    public void onItemSelected(MediationCourseTableResp.TableData.CourseItem selectItem) {
        // With no pending change the tap selects the user's own course; with one pending it is the
        // candidate pick to confirm.
        if (!pendingChange) {
            selectedCourseItem = selectItem;
            if ("1".equals(type)) {
                showLoadingById(R.string.loading_data, true);
                courseRequester.getExchangeableCourses(String.valueOf(selectedCourseItem.getId()), startTime, endTime, new WeakRefResponseListener(this));
                // Type "1" also reveals the change button, which opens the exchange picker under
                // request code 3.
                changeButton.setVisibility(View.VISIBLE);
            } else if ("2".equals(type)) {
                // The cross-subject setting chooses which teacher picker opens; both return under
                // request code 2.
                if (crossSubjectEnabled) {
                    Intent i = SelectCrossSubjectTeacherFragment.newIntent(getActivity(), groupNumber, String.valueOf(selectedCourseItem.getId()), startTime, endTime);
                    startActivityForResult(i, 2);
                } else {
                    SelectSubstituteTeacherFragment.startForResult(this, 2, String.valueOf(selectedCourseItem.getId()), startTime, endTime, null);
                }
            }
        } else {
            // A candidate tap with no own course selected is ignored.
            if (selectedCourseItem == null) {
                return;
            }
            confirmChange(selectItem);
        }
    }

    @SuppressWarnings("unchecked")
    protected void showTable(MediationCourseTableResp timeTable) {
        // A missing table or an empty header list falls through to the empty view below.
        if (timeTable != null && timeTable.getData() != null) {
            timeTableView.clearTable();
            List<String> labels = timeTable.getData().getHeaders();
            if (!Utility.isEmpty(labels)) {
                timeTableView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                timeTableView.setCellClickListener(this);
                int MARGIN = getResources().getDimensionPixelOffset(R.dimen.pref_item_key_margin_left);
                // Example: a 1080 px screen with a 24 px margin leaves 1080 − 48 − 5 = 1027 px,
                // and seven headers get 146 px each, integer division dropping the remaining 5 px.
                int screenWidth = KeyboardUtils.getScreenWidth(getContext()) - MARGIN * 2 - 5;
                int count = labels.size();
                int width = screenWidth / labels.size();
                int itemWidth[] = new int[count];
                for (int i = 0; i < count; i++) {
                    itemWidth[i] = width;
                }
                timeTableView.setHeaders(labels.toArray(new String[labels.size()]), itemWidth);
                List<List<MediationCourseTableResp.TableData.CourseItem>> items = timeTable.getData().getRows();
                // Headers without rows leave an empty grid shown, with the empty view hidden.
                if (Utility.isEmpty(items)) {
                    return;
                }
                for (List<MediationCourseTableResp.TableData.CourseItem> preTable : items) {
                    // The cast requires each row list to be an ArrayList at runtime.
                    timeTableView.addRow((ArrayList<MediationCourseTableResp.TableData.CourseItem>) preTable);
                }
                return;
            }
        }
        timeTableView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLeftClick(View v, int rightActionId) {
        // A pending change blocks leaving until the user answers the prompt.
        if (showPendingDialog()) {
            return;
        }
        super.onLeftClick(v, rightActionId);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void dispatchResponse(Response response) {
        // Replies that arrive once the fragment is no longer added are dropped.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Each handled id closes the loading dialog and counts as success only for a non-null
        // reply with code 1; any failure breaks to the shared error handler at the end.
        BaseResp b = (BaseResp) response.getData();
        switch (requestId) {
            case 15873:
                dismissLoadingDialog();
                if (b != null && b.getCode() == 1) {
                    showTable((MediationCourseTableResp) b);
                    return;
                }
                break;
            case 15874:
                dismissLoadingDialog();
                if (b != null && b.getCode() == 1) {
                    // pendingChange is set before the table is redrawn, so the next cell tap goes
                    // to confirmation.
                    pendingChange = true;
                    showTable((MediationCourseTableResp) b);
                    return;
                }
                break;
            case 15876:
                dismissLoadingDialog();
                if (b != null && b.getCode() == 1) {
                    resetState();
                    // The clear came from the period dialog: open the period picker and reload the
                    // current period; otherwise the clear came from leaving, so the screen closes.
                    if (clearPending) {
                        clearPending = false;
                        if (Utility.isNotEmpty(periodList)) {
                            SelectCoursePeriodFragment.startForResult(this, 1, periodList);
                        }
                        showPeriod(selectedPeriod);
                    } else {
                        closeSelf();
                    }
                    return;
                }
                break;
            case 15875:
                dismissLoadingDialog();
                if (b != null && b.getCode() == 1) {
                    CourseTablePeriodResp data = (CourseTablePeriodResp) b;
                    loadPeriods(data);
                    return;
                }
                break;
            case 1026:
                dismissLoadingDialog();
                if (b != null && b.getCode() == 1) {
                    closeSelf();
                    return;
                }
                break;
            case 15878:
                dismissLoadingDialog();
                if (b != null && b.getCode() == 1) {
                    // A successful submit reloads the table and moves from pending to ready to
                    // publish.
                    if (selectedPeriod != null) {
                        showPeriod(selectedPeriod);
                    }
                    canSubmit = true;
                    pendingChange = false;
                    ViewUtil.show(confirmButton);
                    return;
                }
                break;
            default:
                super.dispatchResponse(response);
                return;
        }
        // Reached only by a handled id whose reply failed.
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    @Override
    protected void onRightImageClick(View v, int rightActionId) {
        super.onRightImageClick(v, rightActionId);
        // Nothing is sent until a change has been submitted successfully.
        if (canSubmit) {
            // Approvers are required unless exchange control is off for the course group.
            if (Utility.isEmpty(approvalMembers) && !exchangeDisabled) {
                ToastUtils.showToast(getActivity(), R.string.publish_approval_person_empty);
                return;
            }
            Message message = new Message();
            message.setAppType("1");
            String fromId = getCurrentUserId();
            message.setFromUserId(Long.valueOf(fromId));
            Utility.prepareMessage(getActivity(), message, groupNumber, fromId);
            message.setIsPrivate("1");
            message.setFromClientId(MGApp.getClientId(getContext()));
            message.setRefId(MessageService.newRefId());
            // The message type is fixed at "1234" while msgType carries the change type.
            message.setType("1234");
            message.setMsgType(type);
            message.setGroupId(groupNumber);
            message.setStartDate(startTime);
            message.setEndDate(endTime);
            // With no approvers this is null, so the message goes out with no receivers.
            List<MessageReceiver> receivers = buildApprovalList();
            message.setToUsers(receivers);
            MessageService.getInstance(getAppContext()).sendMessage(message, fromId, new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The group's content record supplies the change-request id; without a record the screen
        // stays empty.
        ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId());
        if (record == null) {
            return;
        }
        changeRequestId = record.getParentId();
        if (StringUtils.isEmpty(changeRequestId)) {
            closeSelf();
            return;
        }
        Context applicationContext = getActivity().getApplicationContext();
        ensureHandler();
        courseRequester = new CourseRequester(applicationContext);
        // Periods are requested before the settings below are read; their replies come later
        // through dispatchResponse.
        requestInitialData();
        ArrayList<ContentHelper.ContentRecord> records = ContentHelper.ContentRecord.queryList(getActivity(), ContentUris2.AppType.CONTENT_URI, getCurrentUserId());
        if (records != null && !records.isEmpty()) {
            // Every matching record overwrites courseGroupId, so the last match wins.
            for (ContentHelper.ContentRecord contentRecord : records) {
                if (!StringUtils.isEmpty(contentRecord.getParentId()) && StringUtils.isEqual(contentRecord.getParentId(), changeRequestId)) {
                    courseGroupId = contentRecord.getGroupNumber();
                }
            }
        }

        if (StringUtils.isEmpty(courseGroupId)) {
            courseGroupId = groupNumber;
        }
        String exchangeControl = ContentHelper.GroupSetting.queryValue(getActivity(), getCurrentUserId(), "m_coursetable_exchange_control", courseGroupId);
        // A missing value is not "0", so exchange control stays on by default.
        exchangeDisabled = "0".equals(exchangeControl);
        ViewUtil.setVisible(approvalPersonView, !exchangeDisabled);
        String crossSubjectControl = ContentHelper.GroupSetting.queryValue(getActivity(), getCurrentUserId(), "m_substitute_cross_subject", courseGroupId);
        // Cross-subject substitution is on only for an exact "1".
        crossSubjectEnabled = "1".equals(crossSubjectControl);

    }

    /**
     * Read by onItemSelected for type "2" to pick the teacher picker.
     */
    private boolean crossSubjectEnabled;

    protected void requestInitialData() {
        showLoadingById(R.string.loading_data, true);
        courseRequester.getCoursePeriods(new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // A new period drops any local change state and loads its table.
                selectedPeriod = (CourseTablePeriodResp.Data) data.getSerializableExtra("select_course_period");
                if (selectedPeriod != null) {
                    resetState();
                    showPeriod(selectedPeriod);
                }
                break;
            case 2:
                //手动选择代课老师
                substituteUser = (SubstitutionCourseUserResp.User) data.getSerializableExtra("select_course_substitution_user");
                // The chosen teacher is submitted for the course picked in onItemSelected with no
                // further confirmation; a null extra leaves substituteUser null, and submitChange
                // then sends nothing.
                showLoadingById(R.string.loading_data, true);
                submitChange(selectedCourseItem);
                break;
            case 3:
                // The exchange picker returns the chosen course as JSON; an empty or unparsable
                // value, or no own course selected, does nothing.
                String json = data.getStringExtra("json_string");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                MediationCourseTableResp.TableData.CourseItem selectItem = MediationCourseTableResp.TableData.CourseItem.fromJson(json);
                if (selectedCourseItem == null || selectItem == null) {
                    return;
                }
                // Only an exchange of type "1" goes on to confirmation.
                if ("1".equals(type)) {
                    confirmChange(selectItem);
                }
                break;
            case 16386:
                // The same list becomes the approvers. A null result clears the approvers and the
                // count text.
                relationMembers = GroupRelationInfo.listFromJson(data.getStringExtra("text"));
                if (relationMembers != null) {
                    membersView.setText(getString(R.string.publish_notice_members_fmt, relationMembers.size()));
                } else {
                    membersView.setText("");
                }
                approvalMembers = relationMembers;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive answer of the pending-change prompt from showPendingDialog.
        showLoadingById(R.string.loading_data, true);
        sendChangeRequest();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.title_date) {
            // Switching period during a change first asks to clear it; the picker opens only after
            // reply 15876.
            if (canSubmit || pendingChange) {
                CustomDialog dialog = (CustomDialog) UIAction.createDialog(getActivity());
                dialog.setMessageRes(R.string.dialog_message_exchage_course_clear);
                dialog.setMessageGravity(Gravity.CENTER);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // clearPending must be set before the request so reply 15876
                                // reopens the picker instead of closing.
                                clearPending = true;
                                dialog.dismiss();
                                sendChangeRequest();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                if (Utility.isNotEmpty(periodList)) {
                    SelectCoursePeriodFragment.startForResult(this, 1, periodList);
                }
            }
        } else if (viewId == R.id.approval_person_view) {
            // User ids of the current approvers, without duplicates, preselect the member picker;
            // null when none are chosen.
            ArrayList<String> relationIds = null;
            if (relationMembers != null && !relationMembers.isEmpty()) {
                relationIds = new ArrayList<>();
                for (GroupRelationInfo info : relationMembers) {
                    String userId = info.getUserId();
                    if (!relationIds.contains(userId)) {
                        relationIds.add(userId);
                    }
                }
            }

            Intent intent = GroupMembers.newIntentForMember(getActivity(), groupId, groupNumber, groupName, true, relationIds, null);
            GroupMembers.setSelectType(intent, 6);
            GroupMembers.setMultiSelect(intent, true);
            // The multi-select member result returns under request code 16386.
            startActivityForResult(intent, 16386);
        } else if (viewId == R.id.change_btn) {
            if (Utility.isNotEmpty(periodList)) {
                // The button becomes visible only after a type "1" cell tap, so selectedCourseItem
                // is set, and a non-empty periodList implies selectedPeriod is set by loadPeriods.
                SelectExchangeCourseFragment.startForResult(this, 3, periodList, groupId, groupNumber, groupName, selectedCourseItem, selectedPeriod.startTime, selectedCourseItem.getDate());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        groupId = args.getString("group_id");
        groupName = args.getString("group_name");
        type = args.getString("type", "1"); // the app dispatch (1234, 调课) gives none: an exchange
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the pending-change prompt so it does not outlive the view.
        if (pendingDialog != null && pendingDialog.isShowing()) {
            pendingDialog.dismiss();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Type "1" and type "2" each get their own creation toast; any other type gets none.
        if ("1".equals(type)) {
            showShortToast(getString(R.string.create_adjust_class));
        } else if ("2".equals(type)) {
            showShortToast(getString(R.string.create_replace_class));
        }
        UIAction.setSubTitle(this, groupName);
        confirmButton = UIAction.addRightImageButton(view, R.drawable.ic_ok, this);
        // Hidden until a submit succeeds and reply 15878 shows it.
        confirmButton.setVisibility(View.GONE);
        titleDateView = (TextView) findViewInRoot(R.id.title_date);
        titleDateView.setOnClickListener(this);
        timeTableView = (MediationCourseTableViewInfo) findViewInRoot(R.id.time_table);
        emptyView = view.findViewById(R.id.empty_view);
        UIAction.setEmptyImage(emptyView, R.drawable.ico_curriculum);
        UIAction.setEmptyText(emptyView, R.string.empty_time_table_text);
        UIAction.setEmptyTip(emptyView, R.string.empty_time_table_tip);

        approvalPersonView = view.findViewById(R.id.approval_person_view);
        approvalPersonView.setOnClickListener(this);
        TextView keyView = (TextView) approvalPersonView.findViewById(R.id.key);
        keyView.setText(R.string.crm_audit);
        membersView = (TextView) approvalPersonView.findViewById(R.id.value);
        // The value view shows the approver count once members are picked.
        membersView.setHint(R.string.hint_should);

        changeButton = findViewInRoot(R.id.change_btn);
        changeButton.setOnClickListener(this);
    }

    @Override
    protected int popBackStackSelf() {
        // Returns the layout resource for this screen.
        return R.layout.publish_create_mediation_class_frag;
    }

    public List<MessageReceiver> buildApprovalList() {
        // Returns null, not an empty list, when no approvers are chosen.
        if (Utility.isEmpty(approvalMembers)) {
            return null;
        }
        List<MessageReceiver> list = new ArrayList<>();

        MessageReceiver receiver;
        GroupRelationInfo info;
        for (GroupRelationInfo u : approvalMembers) {
            receiver = new MessageReceiver();
            info = u;
            receiver.setRelationId(info.getRelationId());
            // Each approver is a category "3" receiver sent as "to", with the user id parsed as a
            // long.
            receiver.setCategory("3");
            receiver.setUserType(u.getUserType());
            receiver.setName(u.getName());
            receiver.setUserId(Long.valueOf(info.getUserId()));
            receiver.setSendType("to");
            list.add(receiver);
        }
        return list;
    }
}

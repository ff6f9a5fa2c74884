/*
 * Drives a leave-request form for teachers and, depending on the group type, for students. It
 * binds start and end time pickers and rows for the leave person, approver, executor and leave
 * category, then turns them into a Message or LeaveMessageData for the inherited publish flow.
 * onActivityCreated reads per-user group settings that decide whether times are picked by hour or
 * by class period and whether an approver is needed. It then loads cached approvers, the class
 * schedule and, for parents or guardians, the child list. Picker confirmations go through
 * onConfirm, child screens answer through onActivityResult keyed by request code, and submit,
 * buildMessage and restoreDraft check and assemble the payload.
 */
package app.teacherleave;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.approval.AbsSelectApprovalPerFragment;
import cn.soldalix.architecture.approval.ApprovalSelectFragment;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.R;
import cn.soldalix.groups.school.data.HealthRecord;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.RequestKeyHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClassTimeTable;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.MemberListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishApprovalFragment;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 *  老师请假
 */
@FragmentName("PublishTeacherLeaveFragment")
public class PublishTeacherLeaveFragment extends PublishApprovalFragment implements PickerBase.PickerListener {
    /**
     * Value text views inside the start_time_item and end_time_item rows, bound in onViewCreated;
     * their text also counts toward hasContent.
     */
    private TextView startTimeView;
    private TextView endTimeView;
    //请假人
    private TextView leavePersonView;
    /**
     * Person the leave is filed for. It is set from the current member, from the first relation of
     * a 283 response or from the member picker (request 305), and it feeds leaveDetail through
     * updateLeavePerson.
     */
    private GroupRelationInfo leavePerson;
    //为true时按小时选择时间，否则按课时选择
    private boolean classHourDisabled = true;
    /**
     * One picker serves both start and end selection; selectingStart tells onConfirm which field a
     * confirmation belongs to.
     */
    private DateHourPicker datePicker2;

    /**
     * 2 when a parent or guardian files a student leave, otherwise 1. Value 2 triggers the
     * child-list load, picks member-picker type 4 and makes setApprovalMembers do nothing. It is
     * also passed to the category screen.
     */
    private Integer leaveType = 1;
    /**
     * Class hours chosen through applyPickedDate in class-hour mode; fillClassHourData writes them
     * into the teacher-leave payload as start and end items.
     */
    private ClassTimeTable.ClassHour pickedStartHour;
    private ClassTimeTable.ClassHour pickedEndHour;
    /**
     * Set by pickStartTime or pickEndTime before the picker opens, so the shared confirm callbacks
     * know which bound to update.
     */
    private boolean selectingStart;
    /**
     * In class-hour mode these are rewritten to the picked day plus the class hour's start or end
     * clock time, so later ordering checks compare real times rather than bare days.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Sub-categories from the last category selection; sent back as "time_desc" so the category
     * screen can show them again.
     */
    private List<CategoryResp.Category> categories;
    /**
     * Built lazily by saveDraft and handed to the approver and executor selection screens.
     */
    private ParameterEntity approvalParams;
    /**
     * True only when the student-leave setting "m_student_leave_isapprove" is exactly "1"; it
     * controls the approver row's visibility, approver validation and focusAndShowInput.
     */
    private boolean approvalRequired;
    /**
     * Class timetable from the cache or a 1302 response; in class-hour mode both time pickers
     * refuse to open while this is null.
     */
    private ClassTimeTable scheduleResp;
    /**
     * Group number used as the key for leave settings and the schedule cache, resolved in
     * onActivityCreated or lazily in refreshToMembers.
     */
    private String scheduleCategoryId;
    /**
     * Approver chosen for a student leave (request 426); buildLeaveData turns it into the single
     * "to" receiver.
     */
    private GroupRelationInfo substitutePerson;
    /**
     * Last relation list given to setApprovalMembers, reapplied after a teacher's category change
     * (request 16387).
     */
    private List<GroupRelationInfo> memberList;
    /**
     * Approvers split out of the relation list; used to preselect entries when the approver screen
     * reopens.
     */
    private List<GroupRelationInfo> toMembers2;
    /**
     * Relations whose type is not "to"; used to preselect entries on the executor screen and
     * turned into "executor" receivers by addExecutors.
     */
    private List<GroupRelationInfo> executorMembers;
    private LoadingDialog loadingDialog2;
    /**
     * Class-hour teacher-leave payload built by fillClassHourData; once all media are uploaded,
     * uploadMedia sends this object.
     */
    private LeaveMessageData leaveData;
    /**
     * Structured leave details serialized to JSON as the single table row; created on demand by
     * updateLeavePerson or applyCategoryResult.
     */
    private HealthRecord leaveDetail;
    /**
     * Class hours confirmed by confirmSelectedHour for student leave; buildLeaveData writes them
     * as start and end items.
     */
    private ClassTimeTable.ClassHour startHour;
    private ClassTimeTable.ClassHour endHour;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_teacher_leave;
    }

    @Override
    protected int getHintResId() {
        return R.string.teacher_leave_hint;
    }

    @Override
    protected int getEmptyErrorResId() {
        return R.string.teacher_leave_toast;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected boolean hasChapterInfo() {
        return true;
    }

    @Override
    protected boolean hasContent() {
        // Extends the base check so a filled-in end time, start time, leave person or leave type
        // also counts as entered content.
        return super.hasContent() || !StringUtils.isEmpty(endTimeView.getText().toString()) || !StringUtils.isEmpty(startTimeView.getText().toString())
                || !StringUtils.isEmpty(leavePersonView.getText().toString()) || !StringUtils.isEmpty(typeValueView.getText().toString());
    }

    @Override
    protected void submit() {
        // In class-hour mode the fragment builds the message itself, so a payload with attachments
        // can be parked in pendingMessage and uploaded before sending. Hour mode goes straight to
        // the base submit. A null result means a check failed and a toast has already been shown.
        if (!classHourDisabled) {
            Message m = buildMessage(true);
            if (m == null) return;
            hideKeyboard();
            m.setGroupNumber(groupNumber);
            Utility.prepareMessage(m);
            applyRecipientInfo(m);
            List<Media> mediaList = m.getMedias();
            // Only a LeaveMessageData carrying media takes the upload path; anything else falls
            // back to super.submit, which builds the message again on its own.
            if (m instanceof LeaveMessageData && mediaList != null && !mediaList.isEmpty()) {
                showLoadingDialog();
                showLoadingById(R.string.submitting_data, false);
                pendingMessage = m;
                uploadMedia();
            } else {
                super.submit();
            }
        } else {
            super.submit();
        }
    }

    @Override
    protected void uploadMedia() {
        // In class-hour mode, once selectedPosition equals the media count, leaveData is sent
        // through MessageService and the base upload step is skipped. Every other case continues
        // the inherited upload.
        List<Media> mediaList = pendingMessage.getMedias();
        if (!classHourDisabled && mediaList != null && !mediaList.isEmpty()) {
            int size = mediaList.size();
            if (selectedPosition == size) {
                //最后- 发送消息
                MessageService.getInstance(getActivity().getApplicationContext()).sendMessage(leaveData, getCurrentUserId(),
                        shouldSendDirectly(),new WeakRefResponseListener(this));
                return;
            }
        }
        super.uploadMedia();
    }

    @Override
    protected void sendMessage() {
        // For group type "1", sending becomes a next step: pendingMessage is serialized to JSON
        // and passed, with the URL-formatted start and end dates, to TeacherLeaveNextStepFragment.
        // Its result comes back under request 427.
        if ("1".equals(groupType)) {
            beforeRequest();
            String message = JsonUtils.getGson().toJson(pendingMessage);
            Intent intent = TeacherLeaveNextStepFragment.newIntent(getActivity(),
                    DateUtils.toUrlDate(startDate), DateUtils.toUrlDate(endDate),
                    groupNumber, groupId, groupName, message);
            startActivityForResult(intent, 427);
        } else {
            super.sendMessage();
        }
    }

    @Override
    public void onConfirm() {
        // Student leave in class-hour mode uses confirmSelectedHour, which keeps startHour and
        // endHour. Every other case uses applyPickedDate, which branches on classHourDisabled
        // again for teacher leave.
        Date date = datePicker2.getDate();
        if (CardTypeUtil.isStudentLeave(groupType)) {
            if (classHourDisabled) {
                applyPickedDate(date);
            } else {
                confirmSelectedHour();
            }
        } else {
            applyPickedDate(date);
        }
    }

    @Override
    public void onPickerShow(int id) {
        // Clearing the picker each time it opens keeps state from the previous start or end
        // selection from carrying over.
        super.onPickerShow(id);
        datePicker2.reset();
    }

    @Override
    protected void dispatchResponse(Response response) {
        // The three handled IDs return on success. A null body or a code other than 1 breaks out
        // of the switch to the shared error handler, while unknown IDs are passed straight to the
        // superclass.
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 283:
                GroupResp groupResp = (GroupResp) response.getData();
                if (groupResp != null && groupResp.getCode() == 1) {
                    // This local list shadows the memberList field, so a 283 response leaves the
                    // approver list untouched.
                    List<GroupRelationInfo> memberList = groupResp.getRelations();
                    if (Utility.isEmpty(memberList)) {
                        return;
                    }
                    // Only the first relation is used; for a reply listing children A and B, A
                    // becomes the leave person.
                    GroupRelationInfo member = memberList.get(0);
                    if (member == null) {
                        return;
                    }
                    leavePersonView.setText(StringUtils.nullToEmpty(member.getName()));
                    leavePerson = new GroupRelationInfo();
                    leavePerson.setId(member.getId());
                    leavePerson.setName(member.getName());
                    updateLeavePerson();
                    // Reapplies the chosen category so a HealthRecord that updateLeavePerson has
                    // just created still carries the type name.
                    if (null != categoryName) {
                        leaveDetail.setTypeName(categoryName);
                    }
                    super.dispatchResponse(response);

                    return;
                }
                break;
            case 9732:
                MemberListResp resp = (MemberListResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> relationInfos = resp.getMembers();
                    setApprovalMembers(relationInfos);
                    return;
                }
                break;
            case 1302:
                // The timetable is kept even when it lists no class hours, which unblocks the
                // pickers; the picker only receives the list when it is non-empty.
                ClassTimeTable stResp = (ClassTimeTable) response.getData();
                if (stResp != null && stResp.getCode() == 1) {
                    scheduleResp = stResp;
                    List<ClassTimeTable.ClassHour> list = stResp.getClassHours();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    if (datePicker2 != null) {
                        datePicker2.setClassHoursList(list);
                    }
                    return;
                }
                break;
            default:
                super.dispatchResponse(response);
                return;
        }
        UIAction.handleErrorResponse(this, getActivity(), response, 0);
    }

    @Override
    protected boolean focusAndShowInput() {
        // True only for a student leave that requires approval and has no approver picked yet.
        return CardTypeUtil.isStudentLeave(groupType) && null == substitutePerson && approvalRequired;
    }

    @Override
    protected Message buildMessage(boolean showNotSelected) {
        // Order matters: the base message comes first, restoreDraft then runs the checks (true
        // aborts with null), then times and the leaveDetail row are added. Teacher leave adds
        // executors and, in class-hour mode, returns leaveData instead of m. Student leave returns
        // a new LeaveMessageData; any other type gets only the tag.
        Message m = super.buildMessage(showNotSelected);
        if (m == null) {
            return null;
        }
        if (restoreDraft()) {
            return null;
        }
        // Holds zero, one or two entries, depending on which of startDate and endDate are set.
        List<MsgTime> timeList = new ArrayList<>();
        addTimeItems(timeList);
        m.setTimes(timeList);

        Message.Table table = new Message.Table();
        // Sized for one entry because the table carries exactly one JSON-serialized HealthRecord.
        List<String> contents = new ArrayList<String>(1);
        leaveDetail.setContent(inputText.getText().toString().trim());
        //当为老师请假申请时，需要记录请假类型
        if (CardTypeUtil.isTeacherLeave(groupType)) {
            leaveDetail.setTypeName(categoryName);
        }
        contents.add(JsonUtils.getGson().toJson(leaveDetail));
        table.setContents(contents);
        m.setTable(table);

        hideKeyboard();

        if (CardTypeUtil.isTeacherLeave(groupType)) {
            //添加执行人
            addExecutors(m);
            //班级课时
            if (fillClassHourData(m, timeList, table)) {
                // leaveData is a copy built from m's fields, so the caller receives a different
                // object than the base message.
                return leaveData;
            }
        } else if (CardTypeUtil.isStudentLeave(groupType)) {
            return buildLeaveData(m, table);
        }
        setLeaveTypeTag(m);
        return m;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets leaveType, resolves scheduleCategoryId, reads the time-mode and approval settings,
        // switches the picker mode, shows cached approvers and starts the child-list load.
        super.onActivityCreated(savedInstanceState);
        //获取角色身份，判断是否是家长的代请假角色
        String roleType = ContentHelper.LeaveTypeLogic.getRoleType(getActivity(), getCurrentUserId());
        // Only a parent or guardian filing a student leave gets type 2; a teacher, or a student
        // filing for themselves, stays at 1.
        if (CardTypeUtil.isStudentLeave(groupType) && (CardTypeUtil.isParentRole(roleType) || CardTypeUtil.isGuardianRole(roleType))) {
            leaveType = 2;
        } else {
            leaveType = 1;
        }
        String scheduleGroupId = ContentHelper.ContentRecord.query(getActivity(),
                ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId()).getParentNumber();
        // Without a parent number the method stops here, skipping settings, picker setup, cached
        // approvers and the child load, so hour mode stays the default.
        if (StringUtils.isEmpty(scheduleGroupId)) {
            return;
        }

        ArrayList<ContentHelper.ContentRecord> teacherGroups = ContentHelper.ContentRecord.queryList(getActivity(),
                ContentUris2.AppType.CONTENT_URI, getCurrentUserId());
        if (teacherGroups != null && !teacherGroups.isEmpty()) {
            // Keeps the last matching record. contains is a substring test, so a parent number
            // "100,200" matches a scheduleGroupId of "200".
            for (ContentHelper.ContentRecord r : teacherGroups) {
                if (!StringUtils.isEmpty(r.getParentNumber()) && StringUtils.contains(r.getParentNumber(), scheduleGroupId)) {
                    scheduleCategoryId = r.getGroupNumber();
                }
            }
        }
        if (StringUtils.isEmpty(scheduleCategoryId)) {
            // If no record matches, the current group's own number is used as the settings and
            // schedule key.
            scheduleCategoryId = groupNumber;
        }
        //获取请假时间类型设置
        String timeCount = ContentHelper.GroupSetting.queryValue(getActivity(), getCurrentUserId(),
                "m_leave_time_type", scheduleCategoryId);
        // Class-hour mode is enabled only when the setting is exactly "1"; a value of "0" or a
        // missing setting both keep hour-by-hour picking.
        classHourDisabled = StringUtils.isEmpty(timeCount) || !"1".equals(timeCount);
        if (CardTypeUtil.isStudentLeave(groupType)) {
            //判断是否显示审批人
            String appr = ContentHelper.GroupSetting.queryValue(getActivity(), getCurrentUserId(),
                    "m_student_leave_isapprove", scheduleCategoryId);
            approvalRequired = "1".equals(appr);
            relationItemView.setVisibility(approvalRequired ? View.VISIBLE : View.GONE);
        }
        refreshPickerMode();

        // Shows the cached approver list at once, before any fresh 9732 response arrives.
        String key = RequestKeyHelper.getCacheKey(9732);
        MemberListResp resp = Utility.readCache(getActivity(), getCurrentUserId(), key,
                MemberListResp.class);
        if (null != resp) {
            setApprovalMembers(resp.getMembers());
        }
        loadGroupChildren();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored once the fragment is detached. Non-OK results are passed to the
        // superclass, and OK results without data are dropped.
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 16386: //审批人
                // Approver picker result. toMembers2 mirrors toMembers so the next opening
                // preselects the same people.
                this.toMembers = GroupRelationInfo.listFromJson(data.getStringExtra("text"));
                if (null != toMembers) {
                    toMembersView.setText(getString(R.string.publish_notice_members_fmt, toMembers.size()));
                } else {
                    toMembersView.setText("");
                }
                toMembers2 = toMembers;
                break;
            case 305: {
                String value = data.getStringExtra("text");
                if (StringUtils.isEmpty(value)) {
                    return;
                }
                // Leave-person picker result. If the JSON does not parse, the row is cleared;
                // otherwise leaveDetail is updated before the name is shown.
                leavePerson = GroupRelationInfo.fromJson(value);
                if (null == leavePerson) {
                    leavePersonView.setText("");
                } else {
                    updateLeavePerson();
                    leavePersonView.setText(StringUtils.nullToEmpty(leavePerson.getName()));
                }
                break;
            }
            case 16385: //执行人
                // Executor picker result; executorMembers is mirrored so the executor screen
                // preselects them later.
                this.ccMembers = GroupRelationInfo.listFromJson(data.getStringExtra("text"));
                if (null != ccMembers) {
                    ccMembersView.setText(getString(R.string.publish_notice_members_fmt, ccMembers.size()));
                } else {
                    ccMembersView.setText("");
                }
                executorMembers = ccMembers;
                break;
            case 426:
                if (null == data) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // Student-leave approver. Its name is shown in the approver row, and
                // buildLeaveData later turns it into the "to" receiver.
                substitutePerson = GroupRelationInfo.fromJson(json);
                if (null == substitutePerson) {
                    return;
                }
                toMembersView.setText(StringUtils.nullToEmpty(substitutePerson.getName()));
                break;
            case 16387://审批类型
                // Teacher leave lets the superclass take the category, then regroups the stored
                // member list. Student leave parses the category selection here.
                if (CardTypeUtil.isTeacherLeave(groupType)) {
                    super.onActivityResult(requestCode, resultCode, data);
                    setApprovalMembers(memberList);
                    return;
                }if (CardTypeUtil.isStudentLeave(groupType)) {
                    String value = data.getStringExtra("text");
                    applyCategoryResult(value, data);
                }
                break;
            case 427:
                // There is no break, so after returnResult the result also reaches the default
                // branch and the superclass.
                returnResult(data);
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCancel() {
        // Dismisses the shared picker without changing any selected date or class hour.
        if (null != datePicker2) {
            datePicker2.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_time_item) {
            pickStartTime();
        } else if (id == R.id.title_right_btn) {
            sendThrottled();
        } else if (id == R.id.end_time_item) {
            pickEndTime();
        } else if (id == R.id.approval_person_view) {//选择审批人
            selectApprover();
        } else if (id == R.id.approval_relation_item) {
            // saveDraft makes sure approvalParams exists before the executor screen opens.
            // select_default is 1 here and 2 for the approver screen.
            saveDraft();
            Intent intent = AbsSelectApprovalPerFragment.newIntent(getActivity(), approvalParams, GroupRelationInfo.toJsonList(executorMembers), ApprovalSelectFragment.class);
            intent.putExtra("select_default", 1);
            startActivityForResult(intent, 16385);
        } else if (id == R.id.approval_type_view) { //选择请假类型
            selectApprovalType();
        } else if (id == R.id.leave_person_item) {
            // Preselects the current leave person by id, so the picker opens with that member
            // already checked.
            ArrayList<String> ids = null;
            if (null != leavePerson) {
                ids = new ArrayList<String>();
                ids.add(String.valueOf(leavePerson.getId()));
            }
            Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(),
                    getGroupName(), false, null, ids);
            // This local shadows the field. The selection type is 4 for a parent or guardian, 13
            // for other student leave and 0 for teacher leave.
            int groupType = 0;
            if (CardTypeUtil.isStudentLeave(this.groupType)) {
                if (leaveType == 2) {
                    groupType = 4;
                } else {
                    groupType = 13;
                }
            }
            intent.putExtra("title", getString(R.string.leave_person_title));
            GroupMembers.setSelectType(intent, groupType);
            startActivityForResult(intent, 305);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingDialog2 != null) {
            if (loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }
            loadingDialog2 = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Binds the time rows and the shared picker. Group type "1" hides the relation and person
        // rows and turns the right title button into a "next step" text button.
        super.onViewCreated(view, savedInstanceState);
        initLeavePersonItem(view);

        View v = view.findViewById(R.id.start_time_item);
        v.setOnClickListener(this);
        UIAction.setItemTitle(v, R.string.start);
        UIAction.setItemHint(v, R.string.hint_should);
        startTimeView = (TextView) v.findViewById(R.id.value);

        v = view.findViewById(R.id.end_time_item);
        v.setOnClickListener(this);
        UIAction.setItemTitle(v, R.string.end);
        UIAction.setItemHint(v, R.string.hint_should);
        endTimeView = (TextView) v.findViewById(R.id.value);

        datePicker2 = (DateHourPicker) view.findViewById(R.id.date_picker);
        // Future dates must be selectable because leave is usually requested ahead of time.
        datePicker2.setSelectFutureEnabled(true);
        datePicker2.setPickerEventListener(this);
        if ("1".equals(groupType)) {
            relationItemView.setVisibility(View.GONE);
            personView.setVisibility(View.GONE);
            UIAction.setTitleRightText(view, R.string.next_step, this);
            view.findViewById(R.id.title_right_img_btn).setVisibility(View.GONE);
        }
    }

    @Nullable
    private LeaveMessageData buildLeaveData(Message m, Message.Table table) {
        LeaveMessageData data = new LeaveMessageData();
        data.setTable(table);
        List<MsgTime> timeList = new ArrayList<>();
        addTimeItems(timeList);
        data.setTimes(timeList);

        List<LeaveMessageData.ClassHourItem> classHour = new ArrayList<LeaveMessageData.ClassHourItem>();
        if (null != startHour) {
            LeaveMessageData.ClassHourItem item = new LeaveMessageData.ClassHourItem();
            item.setName(startHour.getName());
            // The class-hour index is stored as a string; an index of 3 becomes "3".
            item.setIndex(String.valueOf(startHour.getIndex()));
            item.setType("start");
            classHour.add(item);
        }
        if (null != endHour) {
            LeaveMessageData.ClassHourItem item = new LeaveMessageData.ClassHourItem();
            item.setName(endHour.getName());
            item.setIndex(String.valueOf(endHour.getIndex()));
            item.setType("end");
            classHour.add(item);
        }
        data.setClassHours(classHour);

        if (null != substitutePerson) {
            List<MessageReceiver> toMembers = new LinkedList<MessageReceiver>();
            MessageReceiver receiver = new MessageReceiver();
            receiver.setUserId(substitutePerson.getUserId());
            receiver.setName(substitutePerson.getName());
            receiver.setAvatar(substitutePerson.getAvatar());
            receiver.setType("to");
            receiver.setRelationId(substitutePerson.getRelationId());
            toMembers.add(receiver);
            data.setReceivers(toMembers);
        }
        setLeaveTypeTag(data);
        data.setSourceType(m.getSourceType());
        if (!StringUtils.isEmpty(m.getCategoryId())) {
            data.setCategoryId(m.getCategoryId());
        }
        return data;
    }

    /**
     * Same steps as the 283 response handler, using the locally stored member record; a null
     * member changes nothing.
     */
    private void showLeavePerson(ContentHelper.GroupMember currentMember) {
        if (null == currentMember) {
            return;
        }
        leavePersonView.setText(StringUtils.nullToEmpty(currentMember.getName()));
        leavePerson = new GroupRelationInfo();
        leavePerson.setId(currentMember.getId());
        leavePerson.setName(currentMember.getName());
        //需要把请假人的信息记录
        updateLeavePerson();
        if (null != categoryName) {
            leaveDetail.setTypeName(categoryName);
        }
    }

    /**
     * catergoryStr is a JSON list of sub-categories and the "category_name" extra holds the
     * selected parent. With no sub-categories, the parent alone sets the type. Otherwise the text
     * reads "Parent:child1、child2". Each loop pass overwrites categoryId, so the last child's id
     * remains.
     */
    private void applyCategoryResult(String catergoryStr, Intent data) {
        List<CategoryResp.Category> categoryArray = Utility.parseJsonList(catergoryStr, CategoryResp.Category.class);
        String category = data.getStringExtra("category_name");
        CategoryResp.Category categorySelected = JsonUtils.getGson().fromJson(category, CategoryResp.Category.class);
        this.categories = categoryArray;
        if (null == leaveDetail) {
            leaveDetail = new HealthRecord();
        }
        if (Utility.isEmpty(categories)) {
            if (null != categorySelected) {
                String name = categorySelected.getName();
                typeValueView.setText(name);
                categoryId = String.valueOf(categorySelected.getId());
                categoryName = name;
                leaveDetail.setTypeName(name);
                leaveDetail.setStatus(categorySelected.getStatus());
            }
            return;
        }
        leaveDetail.setStatus(categorySelected.getStatus());
        StringBuilder buffer = new StringBuilder();
        StringBuilder idBuffer = new StringBuilder();
        StringBuilder extension = new StringBuilder();
        buffer.append(categorySelected.getName()).append(":");
        for (CategoryResp.Category c : categories) {
            categoryId = String.valueOf(c.getId());
            // Status "2" entries carry a temperature in extension; Double.parseDouble throws
            // NumberFormatException if it is not numeric. Such entries appear in sickData twice,
            // once formatted and once by name.
            if ("2".equals(c.getStatus())) {
                String fmt = getString(R.string.temperature_name_fmt, c.getName(), c.getExtension());
                buffer.append(fmt);
                leaveDetail.temperature = Double.parseDouble(c.getExtension());
                extension.append(fmt).append("、");
            } else if ("5".equals(c.getStatus())) {
                buffer.append(StringUtils.nullToEmpty(c.getExtension()));
                leaveDetail.setExtension(StringUtils.nullToEmpty(c.getExtension()));
            } else {
                buffer.append(StringUtils.nullToEmpty(c.getName()));
            }
            extension.append(c.getName()).append("、");
            buffer.append("、");

            idBuffer.append(String.valueOf(c.getId())).append(",");
        }
        // Each buffer ends in a separator after the loop, which runs at least once here because
        // the list is non-empty. Example: "Sick:Cough、Fever、" becomes "Sick:Cough、Fever", and
        // "4,5," becomes "4,5".
        buffer.deleteCharAt(buffer.length() - 1);
        idBuffer.deleteCharAt(idBuffer.length() - 1);
        extension.deleteCharAt(extension.length() - 1);

        // Diagnosis extras add the cause text to the display and store the cause id with the
        // joined sub-category ids; status "7" also records it as a custom diagnosis.
        if (data.hasExtra("diagnosisCauseId")) {
            String diagnosisCauseId = data.getStringExtra("diagnosisCauseId");
            String diagnosisCauseText = data.getStringExtra("diagnosisCauseText");
            String status = data.getStringExtra("status");

            if (!StringUtils.isEmpty(diagnosisCauseText)) {
                buffer.append(getString(R.string.leave_diagonse_fmt, StringUtils.nullToEmpty(diagnosisCauseText)));

            }
            if (!StringUtils.isEmpty(diagnosisCauseId)) {
                leaveDetail.setDiagnosisCauseId(diagnosisCauseId);
                leaveDetail.setCategoryIds(idBuffer.toString());
            }
            if ("7".equals(status)) {
                leaveDetail.setCustomDiagnosis(StringUtils.nullToEmpty(diagnosisCauseText));
            }
            leaveDetail.diagnosis = StringUtils.nullToEmpty(diagnosisCauseText);
        }
        String sb = buffer.toString();
        leaveDetail.setTypeName(sb);
        leaveDetail.sickData = extension.toString();
        typeValueView.setText(sb);
    }

    /**
     * Hour mode requires start strictly before end in both directions and shows the formatted
     * date-time. Class-hour mode shows the day plus the class name and rebuilds the date from the
     * hour's start or end clock time, without an ordering check here.
     */
    private void applyPickedDate(Date date) {
        if (null == date) {
            return;
        }
        TextView titleView;
        String valueStr;
        if (selectingStart) {//按小时选择时，开始时间不能晚于或等于结束时间
            // An equal start and end is refused too, so a zero-length leave is never accepted in
            // hour mode.
            if (null != endDate && classHourDisabled && (endDate.before(date) || date.equals(endDate))) {
                showShortToastResAlt(R.string.meeting_start_before_end_toast);
                return;
            }
            datePicker2.dismiss();
            startDate = date;
            if (!classHourDisabled) {
                pickedStartHour = datePicker2.getSelectData();
                if (null == pickedStartHour) return;
                String dataStr = DateUtils.isCurrentYear(startDate) ? DateUtils.formatMonthDay(startDate) : DateUtils.formatDate(startDate);
                startTimeView.setText(dataStr + " " + StringUtils.nullToEmpty(pickedStartHour.getName()));

                // For a class starting at 08:00, the stored start becomes the picked day at 08:00
                // rather than the picker's raw time.
                startDate = DateUtils.parseDate(DateUtils.formatDate(startDate) + " " + StringUtils.nullToEmpty(pickedStartHour.getStartTime()));
            } else {
                titleView = startTimeView;
                valueStr = DateUtils.isCurrentYear(startDate) ? DateUtils.formatDateTime(getActivity(), startDate.getTime())
                        : DateUtils.formatFullDate(getActivity(), startDate);
                titleView.setText(valueStr);
            }
        } else {
            if (classHourDisabled && null != startDate && (date.before(startDate) || startDate.equals(date))) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return;
            }
            endDate = date;
            datePicker2.dismiss();

            if (!classHourDisabled) {
                pickedEndHour = datePicker2.getSelectData();
                if (null == pickedEndHour) return;
                String dataStr = DateUtils.isCurrentYear(endDate) ? DateUtils.formatMonthDay(endDate) : DateUtils.formatDate(endDate);
                endTimeView.setText(dataStr + " " + StringUtils.nullToEmpty(pickedEndHour.getName()));
                endDate = DateUtils.parseDate(DateUtils.formatDate(endDate) + " " + StringUtils.nullToEmpty(pickedEndHour.getEndTime()));
            } else {
                titleView = endTimeView;
                valueStr = DateUtils.isCurrentYear(endDate) ? DateUtils.formatDateTime(getActivity(), endDate.getTime())
                        : DateUtils.formatFullDate(getActivity(), endDate);
                titleView.setText(valueStr);
            }
        }
    }

    /**
     * Only in class-hour mode: copies m's group, title, subject, sender, source, category, media,
     * attachments, links and receivers into a new leaveData and adds the picked class-hour items.
     * It returns true so buildMessage returns that copy.
     */
    private boolean fillClassHourData(Message m, List<MsgTime> timeList, Message.Table table) {
        if (!classHourDisabled) {
            //按课时请假时生成请假数据
            leaveData = new LeaveMessageData();
            leaveData.setTable(table);
            leaveData.setGroupId(m.getGroupId());
            leaveData.setTitle(m.getTitle());
            leaveData.setSubject(m.getSubject());
            leaveData.setFromUserId(m.getFromUserId());
            leaveData.setSourceType(m.getSourceType());
            if (!StringUtils.isEmpty(m.getCategoryId())) {
                leaveData.setCategoryId(m.getCategoryId());
            }
            if (null != m.getMedias()) {
                leaveData.setMedias(m.getMedias());
            }
            if (null != m.getAttachments()) {
                leaveData.setAttachments(m.getAttachments());
            }
            if (null != m.getLinks()) {
                leaveData.setLinks(m.getLinks());
            }
            if (null != m.getReceivers()) {
                leaveData.setReceivers(m.getReceivers());
            }
            leaveData.setTimes(timeList);

            List<LeaveMessageData.ClassHourItem> classHour = new ArrayList<LeaveMessageData.ClassHourItem>();
            if (null != pickedStartHour) {
                LeaveMessageData.ClassHourItem item = new LeaveMessageData.ClassHourItem();
                item.setName(pickedStartHour.getName());
                item.setIndex(String.valueOf(pickedStartHour.getIndex()));
                item.setType("start");
                classHour.add(item);
            }
            if (null != pickedEndHour) {
                LeaveMessageData.ClassHourItem item = new LeaveMessageData.ClassHourItem();
                item.setName(pickedEndHour.getName());
                item.setIndex(String.valueOf(pickedEndHour.getIndex()));
                item.setType("end");
                classHour.add(item);
            }
            leaveData.setClassHours(classHour);
            setLeaveTypeTag(leaveData);
            return true;
        }
        return false;
    }

    /**
     * Runs the form checks and returns true to abort the build after a toast. Teacher leave needs
     * a start and an end (plus class hours in class-hour mode) with the end strictly after the
     * start. Student leave needs a person, an approver when required (except type "1"), a type,
     * both bounds and a leaveDetail.
     */
    private boolean restoreDraft() {
        if (CardTypeUtil.isTeacherLeave(groupType)) {
            if (startDate == null || (!classHourDisabled && null == pickedStartHour)) {
                showShortToastResAlt(R.string.meeting_start_time_toast);
                return true;
            }

            if (endDate == null || (!classHourDisabled && null == pickedEndHour)) {
                showShortToastResAlt(R.string.meeting_end_time_toast);
                return true;
            }
            // Example: start 09:00 and end 09:00 on the same day are refused, as is any end before
            // the start.
            if (startDate.equals(endDate) || endDate.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return true;
            }
            return false;
        } else if (CardTypeUtil.isStudentLeave(groupType)) {
            //获取角色身份
            ContentHelper.LeaveTypeLogic.getRoleType(getActivity(), getCurrentUserId());
            if (StringUtils.isEmpty(leavePersonView.getText().toString())) {
                showShortToastResAlt(R.string.leave_person_tip);
                return true;
            } else if (!"1".equals(groupType)) {
                if (StringUtils.isEmpty(toMembersView.getText().toString()) && approvalRequired) {
                    showShortToastResAlt(R.string.please_selected_approval_person);
                    return true;
                }
            }
            if (StringUtils.isEmpty(typeValueView.getText().toString())) {
                showShortToastResAlt(R.string.leave_type_tip);
                return true;
            } else {
                // A bound passes if either the date or the class hour is set, since student
                // class-hour confirmation stores both.
                if ((startDate == null && startHour == null)) {
                    showShortToastResAlt(R.string.meeting_start_time_toast);
                    return true;
                }

                if ((endDate == null && endHour == null)) {
                    showShortToastResAlt(R.string.meeting_end_time_toast);
                    return true;
                }
            }
            return leaveDetail == null;
        } else {
            // Any other group type always aborts, so buildMessage returns null for it.
            return true;
        }
    }

    /**
     * Adds each executor as an "executor" receiver with status "1". It stops early if any receiver
     * already has that type, so repeated builds do not duplicate them.
     */
    private void addExecutors(Message m) {
        List<MessageReceiver> receivers = m.getReceivers();
        if (null == receivers) {
            receivers = new ArrayList<MessageReceiver>();
            m.setReceivers(receivers);
        }
        if (Utility.isNotEmpty(receivers)) {
            for (MessageReceiver r : receivers) {
                //已经设置了
                if ("executor".equals(r.getType())) {
                    return;
                }
            }
        }
        if (Utility.isNotEmpty(executorMembers)) {
            for (GroupRelationInfo item : executorMembers) {
                MessageReceiver r = new MessageReceiver();
                receivers.add(r);
                r.setStatus("1");
                r.setUserId(item.getUserId());
                r.setName(item.getName());
                r.setAvatar(item.getAvatar());
                r.setType("executor");
            }
        }
    }

    /**
     * Only for a non-parent teacher-side leave. Relations of type "to" become approvers and all
     * other types become executors, e.g. types to, executor, cc give one approver and two
     * executors. Both row counts are refreshed.
     */
    private void setApprovalMembers(List<GroupRelationInfo> relationInfos) {
        if (leaveType != 2 && !CardTypeUtil.isStudentLeave(groupType)) {
            this.memberList = relationInfos;
            toMembers2 = new LinkedList<GroupRelationInfo>();
            executorMembers = new LinkedList<GroupRelationInfo>();
            if (Utility.isNotEmpty(relationInfos)) {
                for (GroupRelationInfo info : relationInfos) {
                    List<GroupRelationInfo> temp = toMembers2;
                    if (info.getType().equals("to")) {
                        temp = toMembers2;
                    } else {
                        temp = executorMembers;
                    }
                    temp.add(info);
                }
            }
            toMembers = toMembers2;
            toMembersView.setText(getString(R.string.publish_notice_members_fmt, toMembers.size()));
            ccMembersView.setText(getString(R.string.publish_notice_members_fmt, executorMembers.size()));
        }
    }

    /**
     * Tags teacher leave "2" and student leave "3"; any other type gets a null tag.
     */
    private void setLeaveTypeTag(Message message) {
        String code = null;
        if (CardTypeUtil.isTeacherLeave(groupType)) {
            code = "2";
        } else if (CardTypeUtil.isStudentLeave(groupType)) {
            code = "3";
        }
        //按请假类型打标签
        message.setTag(code);
    }

    /**
     * Resolves scheduleCategoryId the same way onActivityCreated does if it is still null. It then
     * loads the cached timetable into the picker and, in class-hour mode, requests a fresh
     * schedule whose answer comes back through dispatchResponse.
     */
    private void refreshToMembers() {
        if (scheduleCategoryId == null) {
            String scheduleGroupId = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId()).getParentNumber();
            if (StringUtils.isEmpty(scheduleGroupId)) {
                return;
            }

            ArrayList<ContentHelper.ContentRecord> teacherGroups = ContentHelper.ContentRecord.queryList(getActivity(),
                    ContentUris2.AppType.CONTENT_URI, getCurrentUserId());
            if (null != teacherGroups && !teacherGroups.isEmpty()) {
                for (ContentHelper.ContentRecord r : teacherGroups) {
                    if (!StringUtils.isEmpty(r.getParentNumber()) && StringUtils.contains(r.getParentNumber(), scheduleGroupId)) {
                        scheduleCategoryId = r.getGroupNumber();
                    }
                }
            }
            if (StringUtils.isEmpty(scheduleCategoryId)) {
                scheduleCategoryId = groupNumber;
            }
        }

        // The cache key combines the user, scheduleCategoryId and the "schedule_infos" service
        // name.
        String resp = DataRequest.buildCacheKey(getCurrentUserId(), scheduleCategoryId, "",
                "schedule_infos", "", "", "", "");
        ClassTimeTable stResp = Utility.readCache(getActivity(), getCurrentUserId(),
                resp, ClassTimeTable.class);
        if (null != stResp) {
            scheduleResp = stResp;
            //获取班级课表
            List<ClassTimeTable.ClassHour> timeTableList = stResp.getClassHours();
            if (null != timeTableList && !timeTableList.isEmpty() && null != datePicker2) {
                datePicker2.setClassHoursList(timeTableList);
            }
        }

        if (!classHourDisabled) {
            showLoadingDialog();
            DataRequest request = new DataRequest(getActivity().getApplicationContext());
            request.requestServiceInfo(getCurrentUserId(), "schedule_infos", scheduleCategoryId, true,
                    new WeakRefResponseListener(PublishTeacherLeaveFragment.this));
        }
    }

    /**
     * Builds approvalParams once from group id, name and number; later calls reuse the same
     * object.
     */
    private void saveDraft() {
        if (approvalParams == null) {
            approvalParams = ParameterEntity.builder()
                    .groupId(groupId)
                    .groupName(groupName)
                    .groupNumber(groupNumber)
                    .build();
        }
    }

    /**
     * Hides the person row for student leave. Teacher leave shows the current user as the leave
     * person. In student leave only role "4" locks the row and shows itself; other roles leave it
     * empty to pick.
     */
    private void initLeavePersonItem(View v) {
        View view = v.findViewById(R.id.leave_person_item);
        personView.setVisibility(CardTypeUtil.isStudentLeave(groupType) ? View.GONE : View.VISIBLE);
        leavePersonView = UIAction.setupItemView(v, R.id.leave_person_item, R.string.leave_person_title,
                this, false);
        ContentHelper.GroupMember currentMember = ContentHelper.GroupMember.query(getActivity(),
                getGroupNumber(), getCurrentUserId(), getCurrentUserId());
        if (CardTypeUtil.isTeacherLeave(groupType)) {
            //老师请假时直接显示当前用户
        } else if (CardTypeUtil.isStudentLeave(groupType)) {
            //角色为4时请假人不可修改
            if ("4".equals(currentMember.getRole())) {
                view.setClickable(false);
                view.findViewById(R.id.arrow).setVisibility(View.GONE);
            } else {
                return;
            }
        } else {
            return;
        }
        this.showLeavePerson(currentMember);
    }

    /**
     * Adds a "start" and an "end" entry in server time format, each only when the matching date is
     * set.
     */
    private void addTimeItems(List<MsgTime> timeList) {
        if (startDate != null) {
            MsgTime startTime = new MsgTime();
            startTime.setType("start");
            startTime.setTime(DateUtils.formatServerTime(getActivity(), startDate));
            timeList.add(startTime);
        }
        if (endDate != null) {
            MsgTime endTime = new MsgTime();
            endTime.setType("end");
            endTime.setTime(DateUtils.formatServerTime(getActivity(), endDate));
            timeList.add(endTime);
        }
    }

    /**
     * leavePerson must be non-null. The status is set from the relation type, so whichever of this
     * and applyCategoryResult runs last decides leaveDetail's status.
     */
    private void updateLeavePerson() {
        if (null == leaveDetail) {
            leaveDetail = new HealthRecord();
        }
        leaveDetail.setUserId(leavePerson.getUserIdAsLong());
        leaveDetail.setUserName(leavePerson.getName());
        leaveDetail.setStatus(leavePerson.getType());
    }

    /**
     * Hour mode turns on hour selection and turns off class hours, class-hour mode does the
     * reverse; both then load the schedule through refreshToMembers.
     */
    private void applyPickerMode() {
        if (classHourDisabled) {
            datePicker2.setHourEnabled(true);
            datePicker2.setClassHourEnadle(false);
        } else {
            datePicker2.setHourEnabled(false);
            datePicker2.setClassHourEnadle(true);
        }
        refreshToMembers();
    }

    private void refreshPickerMode() {
        applyPickerMode();
    }

    /**
     * Student leave opens the group member list in selection type 14 and returns a single approver
     * under 426. Otherwise the approval screen preselects toMembers2 and returns under 16386.
     */
    private void selectApprover() {
        Intent intent;
        int request = 0;
        if (CardTypeUtil.isStudentLeave(groupType)) {
            intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            GroupMembers.setSelectType(intent, 14);
            request = 426;
        } else {
            saveDraft();
            intent = AbsSelectApprovalPerFragment.newIntent(getActivity(), approvalParams, GroupRelationInfo.toJsonList(toMembers2), ApprovalSelectFragment.class);
            intent.putExtra("select_default", 2);
            request = 16386;
        }
        startActivityForResult(intent, request);
    }

    /**
     * Group type "1" opens the category screen for the related teacher group's record; other types
     * use the current group. The current category, leaveType, group type and earlier
     * sub-categories are passed along, and the result returns under 16387.
     */
    private void selectApprovalType() {
        String target;
        String gid;
        String number;
        String name;
        if ("1".equals(groupType)) {
            String teacherNumber = ContentHelper.ContentRecord.getTeacherGroupNumber(getActivity(), getGroupNumber());
            ContentHelper.ContentRecord t = ContentHelper.ContentRecord.queryById(getActivity(),
                    ContentUris2.AppType.CONTENT_URI, getCurrentUserId(), teacherNumber);
            target = getMessageType();
            gid = t.getGroupId();
            number = t.getGroupNumber();
            name = t.getGroupName();
        } else {
            target = getMessageType();
            gid = getGroupId();
            number = getGroupNumber();
            name = getGroupName();
        }
        Intent intent = NormalActivity.newLeaveCategoryIntent(getActivity(), categoryId, categoryName, target, gid, number, name);
        intent.putExtra("text", leaveType);
        intent.putExtra("appCategoryId", groupType);
        if (Utility.isNotEmpty(categories)) {
            intent.putExtra("time_desc", JsonUtils.getGson().toJson(categories));
        }
        startActivityForResult(intent, 16387);
    }

    /**
     * In class-hour mode without a schedule, a toast is shown and the schedule is reloaded instead
     * of opening the picker. An end can only be picked after a start, and the picker opens at the
     * previous end or the start.
     */
    private void pickEndTime() {
        selectingStart = false;
        if (!classHourDisabled && null == scheduleResp) {
            showShortToastResAlt(R.string.not_get_schedule_info);
            refreshToMembers();
            return;
        }

        if (null == startDate) {
            showShortToastResAlt(R.string.meeting_start_time_toast);
            return;
        }
        Date date = endDate;
        if (date == null) {
            date = startDate;
        }
        datePicker2.setTitleText(getString(R.string.leave_end_time));
        datePicker2.setDate(date);
        datePicker2.show();
    }

    /**
     * Same schedule guard as pickEndTime; the picker opens at the previous start or, if none is
     * set, at the current time.
     */
    private void pickStartTime() {
        selectingStart = true;
        if (!classHourDisabled && null == scheduleResp) {
            showShortToastResAlt(R.string.not_get_schedule_info);
            refreshToMembers();
            return;
        }

        Date date = startDate;
        if (date == null) {
            date = new Date();
        }
        datePicker2.setTitleText(getString(R.string.leave_start_time));
        datePicker2.setDate(date);
        datePicker2.show();
    }

    /**
     * Used for student leave in class-hour mode. Start and end are stored as the picked day plus
     * the class hour's start or end time and kept strictly ordered. Example: a start class at
     * 08:00 and an end class ending 08:45 on that day pass the check.
     */
    private void confirmSelectedHour() {
        Date date = datePicker2.getDate();
        if (null == date) {
            return;
        }
        ClassTimeTable.ClassHour hour = datePicker2.getSelectData();
        if (null == hour) {
            return;
        }
        if (selectingStart) {//开始时间不能晚于或等于结束时间
            // The start check compares the picked day combined with the class hour's start time.
            Date start = DateUtils.parseDate(DateUtils.formatDate(date) + " " + StringUtils.nullToEmpty(hour.getStartTime()));
            if (null != endDate && (endDate.before(start) || start.equals(endDate))) {
                showShortToastResAlt(R.string.meeting_start_before_end_toast);
                return;
            }
            datePicker2.dismiss();
            startDate = date;
            startHour = hour;
            String dataStr = DateUtils.isCurrentYear(startDate) ? DateUtils.formatMonthDay(startDate) : DateUtils.formatDate(startDate);
            startTimeView.setText(dataStr + " " + StringUtils.nullToEmpty(startHour.getName()));
            startDate = DateUtils.parseDate(DateUtils.formatDate(startDate) + " " + StringUtils.nullToEmpty(startHour.getStartTime()));
        } else {
            // Without a start there is nothing to compare against, so the end confirmation is
            // ignored and the picker stays open.
            if (null == startDate) {
                return;
            }
            Date end = DateUtils.parseDate(DateUtils.formatDate(date) + " " + StringUtils.nullToEmpty(hour.getEndTime()));

            if (startDate.equals(end) || end.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return;
            }
            // Unlike the start path, the end is stored already combined with the class hour's end
            // time.
            endDate = end;
            endHour = hour;
            datePicker2.dismiss();
            String dataStr = DateUtils.isCurrentYear(endDate) ? DateUtils.formatMonthDay(endDate) : DateUtils.formatDate(endDate);
            endTimeView.setText(dataStr + " " + StringUtils.nullToEmpty(endHour.getName()));
        }

    }

    /**
     * The loading dialog always opens, but the child list is requested only when a parent or
     * guardian files the leave.
     */
    private void loadGroupChildren() {
        showLoadingDialog();
        if (leaveType == 2) {
            GroupManager groupManager = new GroupManager(getActivity().getApplicationContext());
            groupManager.getChildList(getCurrentUserId(), groupNumber, "group_child",
                    true, 0L, new WeakRefResponseListener(PublishTeacherLeaveFragment.this));
        }
    }

}

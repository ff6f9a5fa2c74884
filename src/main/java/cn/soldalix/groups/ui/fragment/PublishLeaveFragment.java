/*
 * Collects a leave request in a group and sends it as a message: the person on leave, an approver,
 * a leave type with optional symptoms, and start and end points made of a day plus a class hour.
 * onActivityCreated fills the type list and the class-hour timetable from cache, then requests
 * fresh copies, which return through dispatchResponse. Item clicks in onClick open the member
 * picker, the type option list or the shared date picker, and the choices come back through
 * onActivityResult, onOptionSelected and onConfirm. A HealthRecord is created when a type is
 * chosen, is filled in by the symptom result and is finished in submit, which packs it into
 * LeaveMessageData and sends it through MessageManager. The start must be set before the end can
 * be picked, and both time pickers stay blocked until a timetable has been loaded.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClassTimeTable;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LeaveMessageData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageReceiver;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.school.data.HealthRecord;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.SelectSymptom;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

@FragmentName("PublishLeaveNewFragment")
public class PublishLeaveFragment extends PublishMessageFragment implements PickerBase.PickerListener, OptionPicker.OnOptionSelectedListener {

    /**
     * 请假人、请假类型、开始时间、结束时间
     */
    private TextView personText, typeText, startTimeText, endTimeText;
    /**
     * One picker serves both the start and the end; mSelectingStart tells onConfirm which field a
     * confirmation writes.
     */
    private DateHourPicker datePicker;
    /**
     * After a confirmation, startDate holds the picked day at its class hour's start time and
     * endDate the picked day at its class hour's end time, so the two can be compared as instants.
     */
    private Date startDate, endDate;
    /**
     * Set by onClick just before the picker opens and read by onConfirm.
     */
    private boolean mSelectingStart;
    /**
     * Comes from the member picker result (305), or is fixed to the current user in
     * onActivityCreated; submit reads its user id and name.
     */
    private GroupRelationInfo mSelectedPerson;
    /**
     * Leave types, first from the cached response and then from response 1280, which replaces them
     * only when its list is non-empty.
     */
    private ArrayList<CategoryResp.Category> categories;
    private CategoryResp.Category mSelectedCategory;
    /**
     * Created on the first type selection and reused afterwards; submit stops silently while it is
     * still null.
     */
    private HealthRecord mReport;
    /**
     * Built on first use and reused; its items are rebuilt each time it opens.
     */
    private OptionPicker categoryPicker;
    /**
     * Last symptom list returned by the symptom screen, used to preselect symptoms when that
     * screen opens again.
     */
    private ArrayList<CategoryResp.Category> mSymptoms;
    /**
     * Non-null only once a timetable has come from cache or from response 1302; until then the
     * start and end items refuse to open the picker.
     */
    private ClassTimeTable scheduleInfo;
    private ClassTimeTable.ClassHour startClassHour;
    private ClassTimeTable.ClassHour endClassHour;
    /**
     * Built lazily by focusAndShowInput, then dismissed and dropped in onDestroyView.
     */
    private LoadingDialog overWeekDialog;
    /**
     * Kept so onActivityCreated can lock the person item after the view exists.
     */
    private View personView;
    /**选择审批人**/
    private TextView approverText;
    private ArrayList<GroupRelationInfo> groupPersons;

    /**
     * Set from the approver picker result (426); submit sends it as the single "to" receiver.
     */
    private GroupRelationInfo mApprover;

    @Override
    protected int getTitleResId() {
        return R.string.leave_title;
    }

    @Override
    protected boolean isAdjustResize() {
        return false;
    }

    @Override
    protected int getHintResId() {
        return R.string.leave_content_hint;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    /**
     * Counts the form as started when the person or type text is set, when either date is set, or
     * when the base content is non-empty; class hours alone do not count.
     */
    @Override
    protected boolean hasContent() {
        String person = personText.getText().toString().trim();
        String type = typeText.getText().toString().trim();
        return !StringUtils.isEmpty(person) || !StringUtils.isEmpty(type) || startDate != null
                || endDate != null || super.hasContent();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_leave;
    }

    /**
     * Wires the person, type, start, end and approver items and configures the shared picker; in
     * group type "5" the person item gets no click listener and its arrow is hidden.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View personItem = view.findViewById(R.id.leave_person_item);
        if (!"5".equals(getGroupType())) {
            personItem.setOnClickListener(this);
        } else {
            personItem.findViewById(R.id.arrow).setVisibility(View.GONE);
        }
        personView = personItem;
        UIAction.setItemTitle(personItem, R.string.leave_person_title);
        personText = (TextView) personItem.findViewById(R.id.value);

        View typeItem = view.findViewById(R.id.leave_type_item);
        typeItem.setOnClickListener(this);
        UIAction.setItemTitle(typeItem, R.string.leave_type_title);
        typeText = (TextView) typeItem.findViewById(R.id.value);
        // The type text can hold a category name followed by every chosen symptom, so it is kept
        // to one line.
        typeText.setSingleLine(true);
        typeText.setTextColor(getResources().getColor(R.color.text_warn));

        View startItem = view.findViewById(R.id.start_time_item);
        startItem.setOnClickListener(this);
        UIAction.setItemTitle(startItem, R.string.leave_start_time);
        startTimeText = (TextView) startItem.findViewById(R.id.value);

        View endItem = view.findViewById(R.id.end_time_item);
        endItem.setOnClickListener(this);
        UIAction.setItemTitle(endItem, R.string.leave_end_time);
        endTimeText = (TextView) endItem.findViewById(R.id.value);

        // Future days are allowed, hour selection is off and class-hour selection is on, so each
        // confirmation gives a day plus a ClassHour from the timetable.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(false);
        datePicker.setClassHourEnadle(true);

        View approverItem = view.findViewById(R.id.approveor_item);
        approverItem.setOnClickListener(this);
        ((TextView) approverItem.findViewById(R.id.key)).setText(R.string.publish_approval_person);
        approverText = (TextView) approverItem.findViewById(R.id.value);
    }

    /**
     * Checks fields in a fixed order and stops at the first gap with a toast: person, approver,
     * type, start, end; then it builds the message and hands it to MessageManager.
     */
    @Override
    protected void submit() {
        if(StringUtils.isEmpty(personText.getText().toString())) {
            showShortToastResAlt(R.string.leave_person_tip);
            return;
        }
        if(StringUtils.isEmpty(approverText.getText().toString())){
            showShortToastResAlt(R.string.please_selected_approval_person);
            return;
        }
        if(StringUtils.isEmpty(typeText.getText().toString())) {
            showShortToastResAlt(R.string.leave_type_tip);
            return;
        }
        // A side counts as set when either its date or its class hour is present.
        if(startDate == null && startClassHour == null) {
            showShortToastResAlt(R.string.meeting_start_time_toast);
            return;
        }
        if(endDate == null && endClassHour == null) {
            showShortToastResAlt(R.string.meeting_end_time_toast);
            return;
        }

        // The report exists only after a leave type was chosen in onOptionSelected; without it,
        // submit returns with no message.
        if (mReport == null) {
            return;
        }
        mReport.setUserId(mSelectedPerson.getUserIdAsLong());
        mReport.setName(StringUtils.nullToEmpty(mSelectedPerson.getName()));
        // buildMessage from the base class may return null, which aborts the send.
        Message msg = buildMessage(true);
        if (msg == null) {
            return;
        }
        hideKeyboard();

        // Any typed text is moved into the report's data and cleared from the message, so the text
        // is sent only inside the report JSON.
        if (!StringUtils.isEmpty(msg.getContent())) {
            mReport.setData(msg.getContent());
            msg.setContent((String) null);
        }

        LeaveMessageData data = new LeaveMessageData();

        // The report is serialized once and sent as the single row of the table.
        Message.Table table = new Message.Table();
        List<String> list = new ArrayList<>();
        list.add(mReport.toJson());
        table.setData(list);
        data.setTable(table);

        data.setGroupNumber(getGroupNumber());
        data.setSenderId(MessageManager.getUserId());
        applyRecipientInfo(data);
        Utility.prepareMessage(data);
        data.setType(getMessageType());

        // Adds one "start" and one "end" entry in server time format; a side with no date is
        // simply left out.
        List<MsgTime> msgTimeList = new ArrayList<MsgTime>();
        if (startDate != null) {
            MsgTime time = new MsgTime();
            time.setType("start");
            time.setTime(DateUtils.formatServerTime(getActivity(), startDate));
            msgTimeList.add(time);
        }
        if (endDate != null) {
            MsgTime time = new MsgTime();
            time.setType("end");
            time.setTime(DateUtils.formatServerTime(getActivity(), endDate));
            msgTimeList.add(time);
        }
        data.setTimes(msgTimeList);

        // Class hours are sent separately from the times, each with its name, its number as a
        // string, and a "start" or "end" type.
        List<LeaveMessageData.MessageDataItem> messageDataItemList = new ArrayList<LeaveMessageData.MessageDataItem>();
        if (startClassHour != null) {
            LeaveMessageData.MessageDataItem item = new LeaveMessageData.MessageDataItem();
            item.setName(startClassHour.getName());
            item.setNumber(String.valueOf(startClassHour.getNumber()));
            item.setType("start");
            messageDataItemList.add(item);
        }
        if (endClassHour != null) {
            LeaveMessageData.MessageDataItem item = new LeaveMessageData.MessageDataItem();
            item.setName(endClassHour.getName());
            item.setNumber(String.valueOf(endClassHour.getNumber()));
            item.setType("end");
            messageDataItemList.add(item);
        }
        data.setClassHourItems(messageDataItemList);

        //审批人
        if (mApprover != null) {
            // When an approver is chosen, the receivers are set to a one-entry list holding the
            // approver as a "to" receiver.
            LinkedList<MessageReceiver> approver = new LinkedList<>();
            MessageReceiver receiver = new MessageReceiver();
            receiver.setUserId(mApprover.getUserId());
            receiver.setName(mApprover.getName());
            receiver.setAvatar(mApprover.getAvatar());
            receiver.setType("to");
            receiver.setUserType(mApprover.getUserType());
            approver.add(receiver);
            data.setReceivers(approver);
        }


        ensureHandler();
        // The loading dialog stays up until response 1026 arrives in dispatchResponse.
        showLoadingById(R.string.submitting_data, false);
        MessageManager.getInstance(getActivity().getApplicationContext()).sendMessage(data, getCurrentUserId(), true, new WeakRefResponseListener(this));

    }

    /**
     * Applies a picker confirmation to the start or the end, depending on mSelectingStart. Each
     * side is turned into an instant, the day plus the class hour's start or end time, and an
     * instant equal to or on the wrong side of the other one is rejected with a toast while the
     * picker stays open. For example, with the end at a class hour ending at 10:40, a start on the
     * same day at a class hour starting at 10:40 gives an equal instant and is refused.
     */
    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }
        // A missing day or class hour ends the confirmation with no feedback.
        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        ClassTimeTable.ClassHour classHour = datePicker.getSelectData();
        if (classHour == null) {
            return;
        }
        if (mSelectingStart) {
            // This compares the start, adjusted to the class hour start time, with the already
            // adjusted end. An equal instant is rejected as well.
            Date adjustedStart = DateUtils.parseDateTime(DateUtils.formatDate(date) + " "+ StringUtils.nullToEmpty(classHour.getStartTime()));
            if (endDate != null && (endDate.before(adjustedStart) || adjustedStart.equals(endDate))) {
                showShortToastResAlt(R.string.meeting_start_before_end_toast); // 开始时间在结束时间之前
                return;
            }
            datePicker.hide();
            // startDate first holds the raw picked day so the label can be formatted, then is
            // replaced two lines below by the day at the class hour's start time.
            startDate = date;

            startClassHour = classHour;
            startTimeText.setText((DateUtils.isThisYear(startDate) ? DateUtils.formatMonthDay(startDate)
                    : DateUtils.formatDate(startDate)) + " " + StringUtils.nullToEmpty(startClassHour.getName()));

            startDate = DateUtils.parseDateTime(DateUtils.formatDate(startDate) + " "+ StringUtils.nullToEmpty(startClassHour.getStartTime())); // 开始日期的标准时间

        } else {
            // An end cannot be confirmed before a start exists.
            if (startDate == null) {
                return;
            }
            Date adjustedEnd = DateUtils.parseDateTime(DateUtils.formatDate(date) + " "+ StringUtils.nullToEmpty(classHour.getEndTime())); // 结束日期的标准时间

            if (startDate.equals(adjustedEnd) || adjustedEnd.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast); // 结束时间在开始时间之前
                return;
            }
            // endDate and endClassHour are stored before the one-week check, so they hold the new
            // values even while the dialog asks for confirmation.
            endDate = adjustedEnd;

            endClassHour = classHour;
            // For spans over one week, the end label is updated and the picker closed only when
            // Continue is pressed in the dialog; otherwise both happen here.
            if(DateUtils.isOverOneWeek(startDate, endDate)){
                focusAndShowInput();
            }else{
                datePicker.hide();
                endTimeText.setText((DateUtils.isThisYear(endDate) ? DateUtils.formatMonthDay(endDate)
                        : DateUtils.formatDate(endDate)) + " "+StringUtils.nullToEmpty(endClassHour.getName()));
            }

        }
    }

    @Override
    public void onCancel() {
        if(datePicker != null) {
            datePicker.hide();
        }
    }


    /**
     * Returns at once when the fragment is no longer attached; request ids that are not handled
     * here go to the base class.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Object data = response.getData();
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // 请假类型
            case 1280:
                CategoryResp respBaby = (CategoryResp) data;
                // An empty or failed type response keeps whatever list the cache supplied.
                if (respBaby != null && respBaby.getCode() == 1) {
                    ArrayList<CategoryResp.Category> list = respBaby.getCategories();
                    if (list != null && !list.isEmpty()) {
                        categories = list;
                    }
                }
                break;
            //设置时间
            case 1302:
                ClassTimeTable classTimeTable = (ClassTimeTable) data;
                // A valid timetable unlocks the time pickers through scheduleInfo and feeds its
                // class hours to the picker.
                if(classTimeTable != null && classTimeTable.getCode() ==1) {
                    scheduleInfo = classTimeTable;
                    setClassHours(classTimeTable);
                }else{
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                break;
            // 提交请假
            case 1026:
                MessageListResp resp = (MessageListResp) data;
                if(resp != null && resp.getCode() == 1) {
                    // On success the screen returns an empty result; on failure the error is shown
                    // and lastSendTime is updated.
                    returnResult(new Intent());
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                    lastSendTime = System.currentTimeMillis();
                }
                break;
            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /**
     * A timetable with no class hours leaves the picker's current hours unchanged.
     */
    private void setClassHours(ClassTimeTable timeTable) {
        List<ClassTimeTable.ClassHour> hourList = timeTable.getClassHours();
        if(hourList == null || hourList.isEmpty()) {
            return;
        }
        if(datePicker != null) {
            datePicker.setClassHoursList(hourList);
        }
    }

    /**
     * Closes the date picker at once when another picker opens.
     */
    @Override
    public void onPickerShow(int reqId) {
        super.onPickerShow(reqId);
        datePicker.dismissImmediately();

    }

    /**
     * Loads leave types under the cache key built with "25" and requests an update, passing the
     * cached lastModify value, or 0 when there is no cache. It then loads the timetable, and locks
     * the person item when the current user's member type is "4".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String udid = getCurrentUserId();
        String uri = DataRequest.getCacheKey(udid, null, null, "25", null, null, null, null);
        CategoryResp resp = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), uri, CategoryResp.class);
        long lastModify = 0;
        if (resp != null) {
            if (resp.getLastModify() != null) {
                lastModify = resp.getLastModify();
            }
            categories = resp.getCategories();
        }
        ensureHandler();
        new DataRequest(getActivity().getApplicationContext()).loadCategories(udid, lastModify, "25", new WeakRefResponseListener(this));

        // 加载课时信息
        exitDeleteMode();

        // 类型为 4 的成员固定以自己为请假人，不可选择
        ContentHelper.GroupMember member = ContentHelper.GroupMember.find(getActivity(), getGroupNumber(), udid, udid);
        if (member != null && "4".equals(member.getUserType())) {
            personView.setClickable(false);
            personView.findViewById(R.id.arrow).setVisibility(View.GONE);
            personText.setText(StringUtils.nullToEmpty(member.getName()));

            // The locked person gets only a user id and a name, which is all submit reads from it.
            mSelectedPerson = new GroupRelationInfo();
            mSelectedPerson.setUserId(member.getUserId());
            mSelectedPerson.setName(member.getName());
        }
    }

    /**
     * Closes the one-week dialog if it is open so it does not outlive the view, and drops it so a
     * new view builds a fresh one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (overWeekDialog != null) {
            if (overWeekDialog.isShowing()) {
                overWeekDialog.dismiss();
            }
            overWeekDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // A cancelled symptom screen (306) clears the chosen category and the type text; the
        // report keeps the type already set on it. Other cancelled requests go to the base class.
        if (resultCode != Activity.RESULT_OK) {
            if (306 == requestCode) {
                mSelectedCategory = null;
                typeText.setText("");
            }
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // 请假人
            case 305:
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (!StringUtils.isEmpty(json)) {
                    mSelectedPerson = GroupRelationInfo.fromJson(json);
                    if (mSelectedPerson == null) {
                        personText.setText("");
                        return;
                    } else {
                        personText.setText(StringUtils.nullToEmpty(mSelectedPerson.getName()));
                    }
                }
                break;

            // Turns the returned symptom list into the report's type text and symptom ids. Invalid
            // JSON is logged and treated like an empty list, which clears the text, resets the
            // report's type text to the category name and empties the ids.
            case 306: {
                // 症状
                if (data == null) {
                    return;
                }
                if (mSelectedCategory == null) {
                    return;
                }

                ArrayList<CategoryResp.Category> list = null;
                String symptomsJson = data.getStringExtra("text");
                if (!StringUtils.isEmpty(symptomsJson)) {
                    try {
                        list = JsonUtils.getGson().fromJson(symptomsJson, new TypeToken<ArrayList<CategoryResp.Category>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mSymptoms = list;
                if (mSymptoms == null || mSymptoms.isEmpty()) {
                    typeText.setText("");
                    mReport.setTypeText(StringUtils.nullToEmpty(mSelectedCategory.getName()));
                    mReport.setSymptomIds("");
                    break;
                }

                // The display text is the category name followed by the symptoms joined with "、",
                // and the ids are joined with ","; for example, a category "Sick" with symptoms A
                // (id 3) and B (id 7) gives "Sick：A、B" and "3,7".
                StringBuilder sb = new StringBuilder();
                StringBuilder resultBuilder = new StringBuilder();
                sb.append(StringUtils.nullToEmpty(mSelectedCategory.getName()));
                sb.append("：");

                for (CategoryResp.Category category : mSymptoms) {
                    // Status "2" entries are formatted with temperature_name_fmt from their name
                    // and extension, and status "5" entries show their extension, which is also
                    // stored as the report's extra text.
                    if("2".equals(category.getStatus())) {
                        String symptomName = getString(R.string.temperature_name_fmt, category.getName(), category.getExtension());
                        sb.append(symptomName);
                    } else if("5".equals(category.getStatus())) {
                        sb.append(StringUtils.nullToEmpty(category.getExtension()));
                        mReport.setExtraText(StringUtils.nullToEmpty(category.getExtension()));
                    } else{
                        String symptomName = StringUtils.nullToEmpty(category.getName());
                        sb.append(symptomName);
                    }
                    sb.append("、");
                    resultBuilder.append(String.valueOf(category.getId())).append(",");
                }
                // The list is non-empty here, so each builder ends with one separator to remove.
                sb.deleteCharAt(sb.length() - 1);
                resultBuilder.deleteCharAt(resultBuilder.length() - 1);
                // Diagnosis extras are read only when a diagnosis cause id is present. The text is
                // appended to the display, the id is stored, and the text is saved as the
                // diagnosis cause only when the returned status is "7".
                if(data.hasExtra("diagnosisCauseId")) {
                    String diagnosisCauseText = data.getStringExtra("diagnosisCauseText");
                    String diagnosisCauseId = data.getStringExtra("diagnosisCauseId");
                    String status = data.getStringExtra("status");

                    if (!StringUtils.isEmpty(diagnosisCauseText)){
                        sb.append(getString(R.string.leave_diagonse_fmt,StringUtils.nullToEmpty(diagnosisCauseText)));
                    }
                    if (!StringUtils.isEmpty(diagnosisCauseId)){
                        mReport.setDiagnosisCauseId(diagnosisCauseId);
                    }
                    if("7".equals(status)){
                        mReport.setDiagnosisCause(StringUtils.nullToEmpty(diagnosisCauseText));
                    }
                }
                mReport.setTypeText(sb.toString());
                mReport.setSymptomIds(resultBuilder.toString());
                typeText.setText(mReport.getTypeText());
                break;
            }
            // 审批人
            case 426:
                if (data == null) {
                    return;
                }
                // An empty result keeps the previous approver, and JSON that fails to parse leaves
                // the label unchanged.
                String jsonApprover = data.getStringExtra("text");
                if (!StringUtils.isEmpty(jsonApprover)) {
                    mApprover = GroupRelationInfo.fromJson(jsonApprover);
                    if (mApprover == null) {
                        return;
                    } else {
                        approverText.setText(StringUtils.nullToEmpty(mApprover.getName()));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Opens the matching picker for each item; clicks on other views go to the base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.approveor_item: {
                ArrayList<String> list = null;

                // The approver picker is opened with select type 14, and its answer returns as
                // request 426.
                Intent intent = GroupMembers.createIntent(getActivity(), groupId, groupNumber, groupName, false, Utility.getUserIds(groupPersons), list);
                GroupMembers.setSelectType(intent, 14);
                startActivityForResult(intent, 426);
            }
            break;
            case R.id.start_time_item: {
                // The start flag is set before the timetable check. With no timetable it shows a
                // toast and asks for the timetable again instead of opening the picker.
                mSelectingStart = true;
                if(scheduleInfo == null) {
                    showShortToastResAlt(R.string.not_get_schedule_info);
                    exitDeleteMode();
                    return;
                }

                // The picker starts at the current start, or at the current time when none is
                // chosen.
                Date date = startDate;
                if (date == null) {
                    date = new Date();
                }
                datePicker.setTitleText(getString(R.string.leave_start_time));
                datePicker.setDate(date);
                datePicker.show();
                break;
            }
            case R.id.end_time_item: {
                mSelectingStart = false;
                // The end picker requires a start, and also needs the timetable.
                if (startDate == null && startClassHour==null) {
                    showShortToastResAlt(R.string.meeting_start_time_toast);
                    return;
                }
                if(scheduleInfo == null) {
                    showShortToastResAlt(R.string.not_get_schedule_info);
                    exitDeleteMode();
                    return;
                }
                // With no end chosen yet, the picker opens on the start day.
                Date date = endDate;
                if (date == null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(startDate);
                    date = c.getTime();
                }
                datePicker.setTitleText(getString(R.string.leave_end_time));
                datePicker.setDate(date);
                datePicker.switchToEndMode();
                datePicker.show();
                break;
            }
            case R.id.leave_person_item: {
                // Preselects the current person by id in the member picker, whose answer returns
                // as request 305.
                ArrayList<String> ids = null;
                if (mSelectedPerson != null) {
                    ids = new ArrayList<String>();
                    ids.add(String.valueOf(mSelectedPerson.getId()));
                }
                Intent intent = GroupMembers.createIntent(getActivity(), getGroupId(), getGroupNumber(), getGroupName(), false, null, ids);
                GroupMembers.setSelectType(intent, 4);
                startActivityForResult(intent, 305);
                datePicker.hide();
                break;
            }
            case R.id.leave_type_item: {
                // Closes the date picker and opens the leave-type option list.
                datePicker.hide();
                restoreDraft();
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * 弹出请假类型选择
     */
    private void restoreDraft() {
        if (categories == null || categories.isEmpty()) {
            return;
        }
        if (categoryPicker == null) {
            categoryPicker = new OptionPicker(getActivity());
            categoryPicker.setOnOptionSelectedListener(this);
        }
        ArrayList<OptionPicker.OptionItem> items = new ArrayList<OptionPicker.OptionItem>();
        for (CategoryResp.Category category : categories) {
            if (mSelectedCategory != null) {
                if (category.getId().equals(mSelectedCategory.getId())) {
                    continue;
                }
            }
            OptionPicker.OptionItem item1 = OptionPicker.newItem(categoryPicker, 0, category.getName(), category);
            items.add(item1);
        }
        OptionPicker.OptionItem item4 = OptionPicker.newTextItem(categoryPicker, 100, getString(R.string.cancel));
        items.add(item4);
        categoryPicker.clearItems();
        categoryPicker.setItems(items);
        categoryPicker.showPicker();
    }

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        if (picker == categoryPicker) {
            if (item.getId() != 100) {
                Object o = item.getData();
                if (o == null) {
                    return;
                }
                mSelectedCategory = (CategoryResp.Category) o;
                if (mReport == null) {
                    mReport = new HealthRecord();
                }
                mReport.setType(mSelectedCategory.getType());

                if("2".equals(mSelectedCategory.getStatus())) {
                    String temperature = getString(R.string.default_temperature);
                    //初始化常量温度
                    ArrayList<String> selected = null;
                    String temperaturExtension = "";
                    if (mSymptoms != null && !mSymptoms.isEmpty()) {
                        selected = new ArrayList<String>();
                        for (CategoryResp.Category category : mSymptoms) {
                            if (category.getId() == null) {
                                continue;
                            }
                            selected.add(String.valueOf(category.getId()));
                            if("2".equals(category.getStatus())) {
                                 temperature = category.getExtension();
                            }
                            if("5".equals(category.getStatus())) {
                                temperaturExtension = category.getExtension();
                            }
                        }
                    }
                    Intent intent = SelectSymptom.createIntent(getActivity(), selected, getGroupNumber(), getString(R.string.symptom_title));
                    SelectSymptom.setTemperatureEnabled(intent,true);
                    SelectSymptom.setTemperature(intent,temperature);
                    SelectSymptom.setExtraText(intent,temperaturExtension);
                    SelectSymptom.setExtraTextEnabled(intent,true);
                    startActivityForResult(intent, 306);
                }else if("3".equals(mSelectedCategory.getStatus())) {
                    typeText.setText(StringUtils.nullToEmpty(mSelectedCategory.getName()));
                    mReport.setTypeText(StringUtils.nullToEmpty(mSelectedCategory.getName()));
                }
            }
        }
    }

    /**
     * 读取缓存的课时信息并重新请求
     */
    private void exitDeleteMode() {

        final String MsgTypecategoryId = ContentHelper.ContentRecord.find(getActivity(), ContentUris2.AppType.CONTENT_URI,
                groupNumber,
                getCurrentUserId()).getParentId();

        if (StringUtils.isEmpty(MsgTypecategoryId)){
            return ;
        }

       final ArrayList<ContentHelper.ContentRecord> records =
                ContentHelper.ContentRecord.findAll(getActivity(), ContentUris2.AppType.CONTENT_URI, getCurrentUserId());

        String findGroupId = null;
        if (records!=null&&!records.isEmpty()){
            for (ContentHelper.ContentRecord record : records) {
                if (StringUtils.isEmpty(record.getParentId()))     continue;
                if (StringUtils.isEqual(record.getParentId(),MsgTypecategoryId)){
                    findGroupId = record.getGroupNumber();
                }
            }
        }

        if (StringUtils.isEmpty(findGroupId)){
            findGroupId = groupNumber;
        }

        String msgTime = DataRequest.getCacheKey(getCurrentUserId(), findGroupId, "",
                "schedule_infos", "", "",
                "", "");
        ClassTimeTable timeTableInfo = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), msgTime, ClassTimeTable.class);
        if(timeTableInfo != null) {
            scheduleInfo = timeTableInfo;
            setClassHours(timeTableInfo);
        }
        final String finalFindCategoryId = findGroupId;
        new DataRequest(getActivity().getApplicationContext()).loadGroupInfo(getCurrentUserId(),"schedule_infos", finalFindCategoryId,true,new WeakRefResponseListener(PublishLeaveFragment.this));
    }


    // 请假时长超过一周时弹出确认框
    private void focusAndShowInput() {
        // A dialog already on screen is not shown a second time.
        if(overWeekDialog != null && overWeekDialog.isShowing()) {
            return;
        }

            if (overWeekDialog == null) {
                overWeekDialog = UIAction.createDialog((Context) getActivity());
                overWeekDialog.setMessageRes(R.string.leave_time_more_than_a_week);

                overWeekDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.meeting_continue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (endTimeText != null) {
                            endTimeText.setText((DateUtils.isThisYear(endDate) ? DateUtils.formatMonthDay(endDate)
                                    : DateUtils.formatDate(endDate)) + " " + StringUtils.nullToEmpty(endClassHour.getName()));

                        }

                        if (datePicker != null) {
                            datePicker.hide();
                        }
                    }
                });
                overWeekDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.meeting_cancel), (DialogInterface.OnClickListener) null);
            }

        overWeekDialog.show();
    }
}

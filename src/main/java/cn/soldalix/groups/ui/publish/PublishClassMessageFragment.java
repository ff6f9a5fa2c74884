/*
 * Collects the details of an open class (presenter, course, class name, level, class-hour slot,
 * place, receptionist, evaluation template, class type and two evaluation switches) and turns them
 * into a publishable Message whose extra fields travel as MessageContent JSON. onCreate reads the
 * arguments, onViewCreated binds each form row, and onActivityCreated applies cached class-hour
 * and category data before requesting fresh copies, whose replies come back through
 * dispatchResponse. Rows either open in-place pickers or start child screens whose results return
 * through onActivityResult under request codes 306–309. buildMessage validates and serializes the
 * form, while onMessageReady fills it back from a saved message's JSON.
 */
package cn.soldalix.groups.ui.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.DataRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.ClassTimeTable;
import cn.soldalix.groups.logic.transport.data.EvaluationTemplate;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BasePublishAndEditMessageFragment;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectCourse;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/** 开放课程*/
@FragmentName("PublishClassMessageFragment")
public class PublishClassMessageFragment extends BasePublishAndEditMessageFragment
        implements PickerBase.PickerListener, OptionPicker.OnOptionSelectedListener {

    private TextView presenterText;
    private TextView subjectText;
    private EditText placeText;
    private TextView evaluationTemplateText;
    /**
     * Set only from a 308 result; buildMessage needs it (or a draft restore) before it accepts the
     * template row and writes template id and name.
     */
    private Long evaluationTemplateId;
    private CheckBox evaluateOnCheck;
    private CheckBox anonymousCheck;
    private TextView className;
    private TextView gradeText;
    private EditText receptionerText;
    /**
     * Class-hour date picker; it only becomes usable once applyScheduleInfo has given it a
     * class-hour list.
     */
    private DateHourPicker datePicker;
    private TextView timeText;
    /**
     * Stays null until a class-hour table arrives from cache or network; the time row checks it
     * before opening the picker.
     */
    private ClassTimeTable scheduleInfo;
    /**
     * After onConfirm this holds the picked day combined with the slot's start time, not just the
     * day.
     */
    private Date selectedDate;
    private String selectedTimeSlot;
    /**
     * Presenter picked from the member list in this session; buildMessage writes presenter id and
     * name only when this is set.
     */
    private GroupRelationInfo groupRelation;
    private String categoryId;
    private String categoryName;
    private ContentHelper.PlanInfo weekPlanInfo;
    /**
     * Holds a group number, not a course title; it is resolved on the first course-row tap and
     * reused as the SelectCourse argument.
     */
    private String courseName;

    /**
     * -1 means no class type has been chosen, restored or defaulted yet; buildMessage omits the
     * class type while it stays -1.
     */
    private int classTypeId = -1;
    private TextView classTypeText;
    private List<CategoryResp.Category> categories;
    private OptionPicker classTypeDialog;
    /**
     * Message type taken from the "message_type" argument and forwarded to the course and template
     * screens and onto the built message.
     */
    private String messageType3;

    /**
     * Stores the category list and, only when classTypeId is still -1, preselects the first entry,
     * so a type already picked or restored from a draft is never overwritten by a later cache or
     * network reply. A null response or empty list leaves everything unchanged.
     */
    private void applyCategories(CategoryResp resp) {
        if (resp == null) {
            return;
        }
        categories = resp.getCategories();
        if (Utility.isEmpty((Collection) categories)) {
            return;
        }

        // default to the first class type when none has been chosen yet
        if (classTypeId == -1) {
            CategoryResp.Category category = categories.get(0);
            // The category value must be a decimal integer string, otherwise Integer.parseInt
            // throws NumberFormatException.
            classTypeId = Integer.parseInt(category.getValue());
            classTypeText.setText(category.getName());
        }
    }

    /**
     * resp must be non-null; an empty or null hour list returns early, so the picker keeps
     * whatever hours it already had.
     */
    private void applyScheduleInfo(ClassTimeTable resp) {
        List<ClassTimeTable.ClassHour> list = resp.getClassHours();
        if (list == null || list.isEmpty()) {
            return;
        }
        if (datePicker != null) {
            datePicker.setClassHoursList(list);
        }
    }

    /**
     * Finds the group whose class-hour table applies: it reads the school id of the record for the
     * current group, then scans the user's records for one sharing that school id, the last match
     * winning, and falls back to groupNumber. With no school id nothing is loaded and scheduleInfo
     * stays null.
     */
    private void loadSchoolTimes() {
        String timeType = ContentHelper.ContentRecord.findByGroupNumber(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId()).getSchoolId();
        if (!StringUtils.isEmpty(timeType)) {
            ArrayList<ContentHelper.ContentRecord> currentUserInfos = ContentHelper.ContentRecord
                    .findAll(getActivity(), ContentUris2.AppType.CONTENT_URI, getCurrentUserId());
            String group = null;
            if (currentUserInfos != null && !currentUserInfos.isEmpty()) {
                for (ContentHelper.ContentRecord uc : currentUserInfos) {
                    if (!StringUtils.isEmpty(uc.getSchoolId())) {
                        if (StringUtils.isEqual(uc.getSchoolId(), timeType)) {
                            group = uc.getGroupNumber();
                        }

                    }
                }
            }
            if (StringUtils.isEmpty(group)) {
                group = groupNumber;
            }


            // The cache key is built from the same group and type string that the network request
            // below uses.
            String requestInfo = DataRequest.buildCacheKey(getCurrentUserId(), group, "", "school_time_save_type", "", "", "", "");
            ClassTimeTable resp = Utility.readCache(getActivity(), getCurrentUserId(), requestInfo, ClassTimeTable.class);
            // A cached table is applied at once so the time picker works before the network reply;
            // the fresh request still runs either way.
            if (resp != null) {
                scheduleInfo = resp;
                applyScheduleInfo(scheduleInfo);
            }

            // 更新
            new DataRequest(getActivity().getApplicationContext()).loadSyncData(getCurrentUserId(), "school_time_save_type", group, true, new WeakRefResponseListener(this));
        }
    }

    /**
     * Items are added only when the dialog is first built, so it lists the categories present at
     * that moment until onDestroyView clears it. A second tap while it is already showing does
     * nothing.
     */
    private void showClassTypeDialog() {
        if (Utility.isEmpty((Collection) categories)) {
            showShortToastResAlt(R.string.loading_data);
            return;
        }
        if (classTypeDialog != null && classTypeDialog.isShowing()) {
            return;
        }
        if (classTypeDialog == null) {
            classTypeDialog = new OptionPicker(getActivity());
            // Its own listener handles the selection, so class-type picks never reach the
            // fragment's onOptionSelected, which only serves the level dialog.
            classTypeDialog.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
                    classTypeId = item.getId();
                    classTypeText.setText(item.getText());
                }
            });
            for (CategoryResp.Category category : categories) {
                classTypeDialog.addItem(Integer.parseInt(category.getValue()), category.getName());
            }
        }
        classTypeDialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_open_class;
    }

    /**
     * Any one of these eight rows holding text counts as unsaved content; the two check boxes and
     * the class type are not considered here, and the body text is left to the superclass.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    protected boolean hasContent() {
        if (!StringUtils.isEmpty(presenterText.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(subjectText.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(className.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(gradeText.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(timeText.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(placeText.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(receptionerText.getText().toString())) {
            return true;
        }

        if (!StringUtils.isEmpty(evaluationTemplateText.getText().toString())) {
            return true;
        }

        return super.hasContent();
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    @Override
    protected int getHintResId() {
        return R.string.home_work_manage_input_tip;
    }

    /**
     * Whatever picker the base class reports as shown, the date picker is dismissed so it is not
     * left open underneath.
     */
    @Override
    public void onPickerShow(int type) {
        super.onPickerShow(type);
        if (datePicker != null) {
            datePicker.dismiss();
        }
    }

    /**
     * Leaves the picker open unless both a date and a class hour are selected. The label shows
     * month-day for dates in the current year and the full date otherwise, followed by the slot
     * name.
     */
    @Override
    public void onConfirm() {
        if (datePicker == null) {
            return;
        }

        Date date = datePicker.getDate();
        if (date == null) {
            return;
        }
        ClassTimeTable.ClassHour classHour = datePicker.getSelectData();
        if (classHour == null) {
            return;
        }
        datePicker.hide();
        selectedDate = date;
        selectedTimeSlot = StringUtils.emptyIfNull(classHour.getName());
        timeText.setText(new StringBuilder(DateUtils.isThisYear(selectedDate)
                ? DateUtils.formatMonthDay(selectedDate) : DateUtils.formatDate(selectedDate)).append(" ").append(selectedTimeSlot).toString());

        String classHourStartTime = StringUtils.emptyIfNull(classHour.getStartTime());
        // selectedDate is then replaced by the formatted day plus the slot's start time and
        // reparsed; for a slot starting at "08:00" the result is that same day at 08:00, the value
        // buildMessage sends as the start time.
        selectedDate = DateUtils.parseDateTime(DateUtils.formatDate(selectedDate) + " " + classHourStartTime);
    }

    @Override
    public void onCancel() {
        if (datePicker != null) {
            datePicker.hide();
        }
    }

    /**
     * Rows that open child screens set a request code that onActivityResult matches (306
     * presenter, 307 course, 308 template); the level, time and class-type rows work in place and
     * return before startActivityForResult, and any other view goes to the superclass.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        int requestCode = 0;
        if (id == R.id.speak_teacher) {
            intent = GroupMembers.newIntent(getActivity(), groupId, groupNumber, groupName, false, null, null);
            intent.putExtra("title", getString(R.string.publish_class_presenter_teacher));
            requestCode = 306;
        } else if (id == R.id.subject) {
            hideKeyboard();
            if (datePicker != null) {
                datePicker.hide();
            }

            // Resolved only once, with the same school-id lookup as loadSchoolTimes, and then kept
            // for later taps.
            if (courseName == null) {
                String timeType = ContentHelper.ContentRecord.findByGroupNumber(getActivity(), ContentUris2.AppType.CONTENT_URI, groupNumber, getCurrentUserId()).getSchoolId();
                if (!StringUtils.isEmpty(timeType)) {
                    ArrayList<ContentHelper.ContentRecord> currentUserInfos = ContentHelper.ContentRecord
                            .findAll(getActivity(), ContentUris2.AppType.CONTENT_URI, getCurrentUserId());
                    if (currentUserInfos != null && !currentUserInfos.isEmpty()) {
                        for (ContentHelper.ContentRecord uc : currentUserInfos) {
                            if (!StringUtils.isEmpty(uc.getSchoolId())) {
                                if (StringUtils.isEqual(uc.getSchoolId(), timeType)) {
                                    courseName = uc.getGroupNumber();
                                }

                            }
                        }
                    }
                }
                if (StringUtils.isEmpty(courseName)) {
                    courseName = getGroupNumber();
                }
            }

            intent = SelectCourse.newIntent(getActivity(), "", courseName, "");
            intent.putExtra("message_type", messageType3);
            SelectCourse.setSingleChoice(intent);
            requestCode = 307;
        } else if (id == R.id.evaluation_template_view) {
            hideKeyboard();
            intent = NormalActivity.newEvaluationTemplateIntent(getActivity(), groupId, groupNumber, messageType3);
            requestCode = 308;
        } else if (id == R.id.grade) {
            showGradeDialog();
            return;
        } else if (id == R.id.time) {
            // Without a class-hour table the picker cannot list slots, so the user is told and a
            // reload is started instead.
            if (scheduleInfo == null) {
                showShortToastResAlt(R.string.not_get_schedule_info);
                loadSchoolTimes();
                return;
            }

            // The picker reopens on the previously chosen moment, or on now when nothing has been
            // picked.
            Date date = selectedDate;
            if (date == null) {
                date = new Date();
            }
            datePicker.setTitleText(getString(R.string.open_class_time));
            datePicker.setDate(date);
            datePicker.show();
            return;
        } else if (id == R.id.class_type) {
            showClassTypeDialog();
            return;
        } else {
            super.onClick(v);
            return;
        }

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must not be null here; each key is read only when present, so missing
        // keys keep the values the fields already have.
        Bundle data = getArguments();
        if (data.containsKey("group_type")) {
            groupType = data.getString("group_type");
        }
        if (data.containsKey("group_number")) {
            groupNumber = data.getString("group_number");
        }
        if (data.containsKey("message_type")) {
            messageType3 = data.getString("message_type");
        }

        // The plan record looked up for this message type; getTitle uses its name when it has one.
        weekPlanInfo = ContentHelper.PlanInfo.query(getActivity(), getCurrentUserId(), getMessageType());
    }

    @Override
    protected String getTitle() {
        if (weekPlanInfo != null && !StringUtils.isEmpty(weekPlanInfo.getName())) {
            return getString(R.string.publish_week_plan_title_fmt, weekPlanInfo.getName());
        }
        return super.getTitle();
    }

    private OptionPicker gradeDialog;

    /**
     * Builds the level dialog once with ids 1 to 5 and uses the fragment as its listener;
     * onOptionSelected maps those ids back to the same labels.
     */
    private void showGradeDialog() {
        if (gradeDialog != null && gradeDialog.isShowing()) {
            return;
        }

        if (gradeDialog == null) {
            gradeDialog = new OptionPicker(getActivity());
            gradeDialog.setOnOptionSelectedListener(this);
            gradeDialog.addItem(1, R.string.publish_class_school_level);
            gradeDialog.addItem(2, R.string.publish_class_district_level);
            gradeDialog.addItem(3, R.string.publish_class_municipal_level);
            gradeDialog.addItem(4, R.string.publish_class_provincial_level);
            gradeDialog.addItem(5, R.string.publish_class_national_level);
        }
        gradeDialog.show();

    }

    /**
     * Only the label text is stored for the level; the numeric id is not kept, so buildMessage
     * sends the visible label as the grade.
     */
    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        if (picker == null) {
            return;
        }

        if (picker == gradeDialog) {
            int id = item.getId();
            if (id == 1) {
                gradeText.setText(R.string.publish_class_school_level);
            } else if (id == 2) {
                gradeText.setText(R.string.publish_class_district_level);
            } else if (id == 3) {
                gradeText.setText(R.string.publish_class_municipal_level);
            } else if (id == 4) {
                gradeText.setText(R.string.publish_class_provincial_level);
            } else if (id == 5) {
                gradeText.setText(R.string.publish_class_national_level);
            }
        }
    }

    /**
     * Dismissing and clearing both dialogs means the next view builds fresh ones, and for class
     * types that rereads the current category list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gradeDialog != null) {
            gradeDialog.dismiss();
            gradeDialog = null;
        }
        if (classTypeDialog != null) {
            classTypeDialog.dismiss();
            classTypeDialog = null;
        }

    }

    /**
     * Replies can land after the fragment is detached, so they are ignored unless it is still
     * added. A code of 1 counts as success; anything else, including a null body, is shown as an
     * error.
     */
    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        switch (response.getRequestInfo().getRequestId()) {
            case 1280: {
                CategoryResp resp = (CategoryResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    applyCategories(resp);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            case 1302: {
                ClassTimeTable resp = (ClassTimeTable) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    scheduleInfo = resp;
                    applyScheduleInfo(scheduleInfo);
                } else {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
            }
            break;

            default:
                super.dispatchResponse(response);
                break;
        }
    }

    /**
     * Fills the form from a saved message's JSON; a null message or empty JSON leaves the form
     * untouched. selectedDate, groupRelation and evaluationTemplateId are not restored, so only
     * the labels come back.
     */
    @Override
    protected void onMessageReady(Message message) {
        if (message == null) {
            return;
        }

        String json = message.getMsgJson();
        if (StringUtils.isEmpty(json)) {
            return;
        }

        MessageContent content = MessageContent.fromJson(json);
        className.setText(StringUtils.emptyIfNull(content.getClassName()));
        subjectText.setText(StringUtils.emptyIfNull(content.getCourseName()));
        presenterText.setText(StringUtils.emptyIfNull(content.getPresenterName()));
        timeText.setText(StringUtils.emptyIfNull(content.getTimeText()));
        placeText.setText(StringUtils.emptyIfNull(content.getPlace()));
        gradeText.setText(StringUtils.emptyIfNull(content.getGrade()));

        // Only a non-empty stored id overrides classTypeId, so applyCategories will not replace a
        // restored type; a non-numeric value makes Integer.valueOf throw.
        String value = content.getClassTypeId();
        if (StringUtils.isNotEmpty(value)) {
            classTypeId = Integer.valueOf(value);
            classTypeText.setText(StringUtils.emptyIfNull(content.getClassTypeName()));
        }
        receptionerText.setText(StringUtils.emptyIfNull(content.getReceptioner()));
        // The two switches are stored as "1" for on; any other value, or none, leaves them
        // unchecked.
        evaluateOnCheck.setChecked("1".equals(StringUtils.emptyIfNull(content.getEvaluateOn())));
        anonymousCheck.setChecked("1".equals(StringUtils.emptyIfNull(content.getAnonymous())));
        evaluationTemplateText.setText(StringUtils.emptyIfNull(content.getTemplateName()));
        inputText.setText(StringUtils.emptyIfNull(content.getContent()));
    }

    /**
     * Runs after onViewCreated, which the category step needs because applyCategories writes to
     * classTypeText.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ensureHandler();
        loadSchoolTimes();

        String requestInfo = DataRequest.buildCacheKey(getCurrentUserId(), groupNumber, null,
                "196", null, null, null, null);
        CategoryResp resp = Utility.readCache(getActivity(), getCurrentUserId(), requestInfo, CategoryResp.class);
        // Cached categories are applied first, even when null, then a fresh list is requested with
        // this fragment as listener and handled in dispatchResponse.
        applyCategories(resp);

        new DataRequest(getActivity()).loadCategories(getCurrentUserId(), 0L, "196", true, this);
    }

    /**
     * The presenter is always required; the course row then gates every other check, so with no
     * course the code skips straight to the course prompt at the end. Checks run in display order
     * and stop at the first missing field with its own toast, returning null.
     */
    @Override
    protected Message buildMessage(boolean threeGroup) {
        if (StringUtils.isEmpty(presenterText.getText().toString())) {
            showShortToast(getFormattedString(R.string.publish_class_select_tip, R.string.publish_class_presenter_teacher));
            return null;
        }

        if (!StringUtils.isEmpty(subjectText.getText().toString())) {
            if (StringUtils.isEmpty(className.getText().toString())) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_class_name));
                return null;
            }

            if (StringUtils.isEmpty(gradeText.getText().toString())) {
                showShortToast(getFormattedString(R.string.publish_class_select_tip, R.string.publish_class_grade));
                return null;
            }

            if (StringUtils.isEmpty(timeText.getText().toString())) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_class_time));
                return null;
            }

            if (StringUtils.isEmpty(placeText.getText().toString())) {
                showShortToast(getFormattedString(R.string.hint_input_what, R.string.publish_class_palce));
                return null;
            }

            // The template passes only with visible text and either a chosen template id or a
            // draft being restored, since a restored draft shows the name without setting the id.
            if (StringUtils.isEmpty(evaluationTemplateText.getText().toString()) || (evaluationTemplateId == null && !restoreDraft())) {
                showShortToast(getFormattedString(R.string.publish_class_select_tip, R.string.publish_class_eva_template));
                return null;
            }

            // Returns null while a send is in progress so a second tap cannot build a duplicate
            // message.
            if (isSending()) {
                return null;
            }
            Message message = super.buildMessage(threeGroup);
            if (message == null) {
                return null;
            }
            hideKeyboard();
            message.setMessageType(messageType3);
            if (!StringUtils.isEmpty(groupNumber)) {
                message.setGroupNumber(groupNumber);
                Utility.prepareMessage(getActivity(), message, groupNumber, getCurrentUserId());
            }
            Utility.prepareMessage(message);

            MessageContent messageContent;
            // Starts from any JSON the base message already carries and overlays the form fields,
            // so keys not written below keep their earlier values.
            if (StringUtils.isEmpty(message.getMsgJson())) {
                messageContent = new MessageContent();
            } else {
                messageContent = MessageContent.fromJson(message.getMsgJson());
            }

            messageContent.setContent(message.getContent());
            if (groupRelation != null) {
                messageContent.setPresenterId(StringUtils.emptyIfNull(groupRelation.getUserId()));
                messageContent.setPresenterName(StringUtils.emptyIfNull(groupRelation.getName()));
            }
            if (!StringUtils.isEmpty(className.getText().toString())) {
                messageContent.setClassName(StringUtils.emptyIfNull(className.getText().toString()));
            }

            if (!StringUtils.isEmpty(gradeText.getText().toString())) {
                messageContent.setGrade(StringUtils.emptyIfNull(gradeText.getText().toString()));
            }

            if (!StringUtils.isEmpty(receptionerText.getText().toString())) {
                messageContent.setReceptioner(StringUtils.emptyIfNull(receptionerText.getText().toString()));
            }

            if (!StringUtils.isEmpty(categoryId)) {
                messageContent.setCategoryId(categoryId);
                messageContent.setCategoryName(StringUtils.emptyIfNull(categoryName));
            }

            if (selectedDate != null) {
                // The stored time label always uses the full date plus slot name, unlike the
                // on-screen label, which drops the year for dates in the current year.
                messageContent.setTimeText(StringUtils.emptyIfNull(DateUtils.formatDate(selectedDate)) + " " + selectedTimeSlot);
                messageContent.setStartTime(DateUtils.formatServerTime(getActivity(), selectedDate));
            }

            if (!StringUtils.isEmpty(placeText.getText().toString())) {
                messageContent.setPlace(placeText.getText().toString());
            }

            if (-1 != classTypeId) {
                messageContent.setClassTypeId(String.valueOf(classTypeId));
                messageContent.setClassTypeName(classTypeText.getText().toString());
            }

            messageContent.setEvaluateOn(evaluateOnCheck.isChecked() ? "1" : "0");
            messageContent.setAnonymous(anonymousCheck.isChecked() ? "1" : "0");
            // Template id and name are written only when an id was chosen in this session.
            if (evaluationTemplateId != null) {
                messageContent.setTemplateId(String.valueOf(evaluationTemplateId));
                messageContent.setTemplateName(String.valueOf(evaluationTemplateText.getText().toString()));
            }

            message.setMsgJson(messageContent.toJson());
            return message;
        }

        showShortToast(getFormattedString(R.string.publish_class_select_tip, R.string.publish_homework_course));

        return null;
    }

    /**
     * Every row shares a key/value layout: tappable rows get this fragment as click listener, and
     * typed rows hide their arrow. The template row only accepts taps when no draft is being
     * restored, and the evaluation switch starts checked.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int value;
        TextView valueTv;

        View speakTeacher = view.findViewById(R.id.speak_teacher);
        speakTeacher.setOnClickListener(this);
        value = R.string.publish_class_presenter_teacher;
        ((TextView) speakTeacher.findViewById(R.id.key)).setText(value);
        valueTv = (TextView) speakTeacher.findViewById(R.id.value);
        presenterText = valueTv;
        valueTv.setHint(R.string.hint_should);

        View subjectView = view.findViewById(R.id.subject);
        subjectView.setOnClickListener(this);
        value = R.string.publish_homework_course;
        ((TextView) subjectView.findViewById(R.id.key)).setText(value);
        valueTv = (TextView) subjectView.findViewById(R.id.value);
        subjectText = valueTv;
        valueTv.setHint(R.string.hint_should);

        View timeView = view.findViewById(R.id.time);
        timeView.setOnClickListener(this);
        value = R.string.publish_class_time;
        ((TextView) timeView.findViewById(R.id.key)).setText(value);
        valueTv = (TextView) timeView.findViewById(R.id.value);
        timeText = valueTv;
        valueTv.setHint(R.string.hint_should);

        View placeView = view.findViewById(R.id.place);
        placeView.findViewById(R.id.arrow).setVisibility(View.GONE);
        value = R.string.publish_class_palce;
        ((TextView) placeView.findViewById(R.id.key)).setText(value);
        EditText valueEt = (EditText) placeView.findViewById(R.id.value);
        placeText = valueEt;
        valueEt.setHint(R.string.hint_should);

        View evaluationTemplate = view.findViewById(R.id.evaluation_template_view);
        if (!restoreDraft()) {
            evaluationTemplate.setOnClickListener(this);
        }
        value = R.string.publish_class_eva_template;
        ((TextView) evaluationTemplate.findViewById(R.id.key)).setText(value);
        valueTv = (TextView) evaluationTemplate.findViewById(R.id.value);
        evaluationTemplateText = valueTv;
        valueTv.setHint(R.string.hint_select);

        evaluateOnCheck = (CheckBox) view.findViewById(R.id.chk_is_evaluate_on);
        evaluateOnCheck.setChecked(true);
        anonymousCheck = (CheckBox) view.findViewById(R.id.anonymous_valuation);

        View classNameView = view.findViewById(R.id.class_name);
        classNameView.findViewById(R.id.arrow).setVisibility(View.GONE);
        value = R.string.publish_class_name;
        ((TextView) classNameView.findViewById(R.id.key)).setText(value);
        valueEt = (EditText) classNameView.findViewById(R.id.value);
        className = valueEt;
        valueEt.setHint(R.string.hint_should);

        View gradeView = view.findViewById(R.id.grade);
        gradeView.setOnClickListener(this);
        value = R.string.publish_class_grade;
        ((TextView) gradeView.findViewById(R.id.key)).setText(value);
        valueTv = (TextView) gradeView.findViewById(R.id.value);
        gradeText = valueTv;
        valueTv.setHint(R.string.hint_should);

        View receptionerView = view.findViewById(R.id.receptioner);
        receptionerView.findViewById(R.id.arrow).setVisibility(View.GONE);
        value = R.string.publish_class_receptioner;
        ((TextView) receptionerView.findViewById(R.id.key)).setText(value);
        valueEt = (EditText) receptionerView.findViewById(R.id.value);
        receptionerText = valueEt;
        valueEt.setHint(R.string.hint_optional);

        // The picker is set up to choose future days by class hour rather than by clock hour.
        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setSelectFutureEnabled(true);
        datePicker.setHourEnabled(false);
        datePicker.setClassHourEnadle(true);

        view.findViewById(R.id.face).setVisibility(View.GONE);
        view.findViewById(R.id.at).setVisibility(View.GONE);
        view.findViewById(R.id.tag).setVisibility(View.GONE);
        view.findViewById(R.id.visual_range).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
        classTypeText = UIAction.setupOptionItem(view, R.id.class_type, R.string.publish_class_type, this, true);

        // Keeps the soft keyboard hidden when the screen opens, even though several rows are
        // editable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Results that are not RESULT_OK go to the superclass, and a null intent is ignored. Cases
     * that break share the final setText through tv and text, while the course case sets its own
     * text and returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

        String text;
        TextView tv;
        switch (requestCode) {
            case 306: {
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                // Kept for buildMessage, which reads the presenter's user id and name from it.
                groupRelation = GroupRelationInfo.fromJson(text);
                if (groupRelation == null) {
                    return;
                }
                tv = presenterText;
                text = StringUtils.emptyIfNull(groupRelation.getName());
            }
            break;

            case 307: {
                categoryId = data.getStringExtra("category_id");
                categoryName = data.getStringExtra("category_name");
                // A "-1" category id clears the name, so the course row shows empty text and
                // buildMessage stops at the course prompt even though categoryId stays "-1".
                if ("-1".equals(categoryId)) {
                    categoryName = null;
                }
                subjectText.setText(StringUtils.emptyIfNull(categoryName));
            }
            return;

            case 308: {
                text = data.getStringExtra("text");
                if (StringUtils.isEmpty(text)) {
                    return;
                }
                EvaluationTemplate.EvaluationTemplateItem info = EvaluationTemplate.EvaluationTemplateItem.fromJson(text);
                if (info == null) {
                    return;
                }
                evaluationTemplateId = info.getId();
                tv = evaluationTemplateText;
                text = StringUtils.emptyIfNull(info.getName());
            }
            break;

            // Replaces the category list with the returned JSON list and shows the first entry's
            // name; classTypeId is not changed here, and an empty or missing list returns without
            // touching the row.
            case 309: {
                String ids = data.getStringExtra("json_string");
                if (!StringUtils.isNotEmpty(ids)) {
                    return;
                }
                categories = Utility.parseList(ids, CategoryResp.Category.class);
                if (Utility.isNotEmpty((Collection) categories)) {
                    CategoryResp.Category category = categories.get(0);
                    tv = classTypeText;
                    text = category.getName();
                } else {
                    return;
                }
            }
            break;

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        tv.setText(text);
    }

}

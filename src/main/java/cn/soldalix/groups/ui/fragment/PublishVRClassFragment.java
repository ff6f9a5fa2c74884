/*
 * Publishes a VR class as a message, built on PublishMessageFragment. The user enters a name,
 * picks a course on a separate selection screen, and chooses between record-only and
 * live-and-record; the live form also needs a start time from an inline date-hour picker. Click
 * handlers open the course screen, the date picker or the form option dialog, and their callbacks
 * (onActivityResult, onConfirm, onOptionSelected) store the choices in fields. buildMessage then
 * checks those fields and adds title, category, start time and form code to the parent's message.
 * onViewCreated must run before onActivityCreated, which writes the default form into views that
 * onViewCreated binds.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageContent;
import cn.soldalix.groups.logic.transport.data.MsgTime;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.Date;

@FragmentName("PublishVRClassFragment")
public class PublishVRClassFragment extends PublishMessageFragment implements PickerBase.PickerListener, OptionPicker.OnOptionSelectedListener {
    /**
     * Group number and name from the fragment arguments, used here only to open the course
     * selection screen.
     */
    private String groupNumber13;
    private String groupName10;
    private EditText nameEdit;
    private TextView courseValue;
    /**
     * Course returned by the selection screen; buildMessage refuses to publish while it or its id
     * is null.
     */
    private CategoryResp.Category selectedCourse;
    private View startTimeRow;
    private TextView startTimeValue;
    private DateHourPicker datePicker;
    /**
     * Seeds the picker on its first opening when no start time has been confirmed; it is set once
     * and never reset.
     */
    private Date defaultStartTime;
    private TextView formValue;
    private OptionPicker formDialog;
    /**
     * Form code written into the message JSON: "1" by default from onActivityCreated, "2" after
     * choosing the live option.
     */
    private String formType;
    /**
     * Start time accepted in onConfirm; it stays set after switching back to record-only, but
     * buildMessage reads it only for form "2".
     */
    private Date startTime;

    @Override
    public void onOptionSelected(OptionPicker picker, OptionPicker.OptionItem item) {
        // Option ids match the two options added in onClick, so id 0 maps to form "1" and id 1 to
        // form "2"; any other id would change the label but keep the previous form code.
        if (formDialog == picker) {
            formValue.setText(item.getTitle());
            // "1": record only, "2": live and record (needs a start time)
            switch (item.getId()) {
                case 0:
                    formType = "1";
                    startTimeRow.setVisibility(View.GONE);
                    break;
                case 1:
                    formType = "2";
                    startTimeRow.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.publish_vr_class;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        return true;
    }

    public boolean onPickerBeforeHide(int which) {
        return false;
    }

    @Override
    public void onPickerShow(int picker) {
        super.onPickerShow(picker);
        datePicker.dismiss();
    }

    @Override
    protected Message buildMessage(boolean isDraft) {
        // Checks run in a fixed order and stop at the first failure with a toast and a null
        // result: an empty name after trimming (so "  " fails), then a missing course, then, for
        // the live form only, a missing or past start time.
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showShortToastRes(R.string.publish_vr_class_err_empty_name);
            return null;
        }

        if (selectedCourse == null || selectedCourse.getId() == null) {
            showShortToastRes(R.string.publish_vr_class_err_empty_course);
            return null;
        }
        if ("2".equals(formType)) {
            Date startTime = this.startTime;
            if (startTime == null) {
                showShortToastRes(R.string.publish_vr_class_err_empty_start_time);
                return null;
            } else if (startTime.before(new Date())) {
                showShortToastRes(R.string.meeting_start_before_now_toast);
                return null;
            }
        }

        Message msg = super.buildMessage(isDraft);
        if (msg == null) {
            return null;
        }
        msg.setTitle(name);
        if (selectedCourse != null && selectedCourse.getId() != null) {
            msg.setCategoryId(selectedCourse.getId());
            msg.setCategoryName(selectedCourse.getName());
        }

        if ("2".equals(formType)) {
            // The live form carries exactly one time entry, of type "start", formatted by
            // DateUtils from the confirmed start time.
            MsgTime msgTime = new MsgTime();
            msgTime.setSetTime(DateUtils.formatTime(getActivity(), startTime));
            msgTime.setType("start");
            ArrayList<MsgTime> times = new ArrayList<MsgTime>(1);
            times.add(msgTime);
            msg.setTimes(times);
        }

        // The form code is written for both forms, so a record-only class still carries "1" in its
        // JSON.
        MessageContent mc = new MessageContent();
        mc.setFormType(formType);
        msg.setMsgJson(mc.toJson());

        return msg;
    }

    @Override
    protected int getHintResId() {
        return R.string.publish_vr_class_hint_desc;
    }

    @Override
    protected int getDraftFlags() {
        return 2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The record-only default is set here, after onViewCreated has bound formValue and hidden
        // the start-time row, so the label, the form code and the row visibility agree.
        formValue.setText(R.string.publish_vr_class_form_record);
        formType = "1";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request code 4101 is the course selection started in onClick; the course comes back
            // as JSON in the "text" extra, and a missing, empty or unparseable extra leaves the
            // earlier selection in place.
            case 4101: {
                if (data != null) {
                    if (data.hasExtra("text")) {
                        String category = data.getStringExtra("text");
                        if (!StringUtils.isEmpty(category)) {
                            CategoryResp.Category c = CategoryResp.Category.fromJson(category);
                            if (c != null) {
                                selectedCourse = c;
                                courseValue.setText(StringUtils.emptyIfNull(c.getName()));
                            }
                        }
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;


        }
    }

    @Override
    public void onCancel() {
        exitDeleteMode();
    }

    private void exitDeleteMode() {
        datePicker.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course: {
                exitDeleteMode();

                Intent i = NormalActivity.createCourseSelectIntent(getActivity(), groupNumber13, groupName10, "1077", "");
                startActivityForResult(i, 4101);
            }
            break;

            case R.id.start_time: {
                // A tap while the picker is open does nothing, so its current position is not
                // reset.
                if (datePicker.isPickerShowing()) {
                    return;
                }

                // A confirmed start time reopens the picker at that time; otherwise only the first
                // opening seeds it with the current time, and later openings keep whatever
                // position the picker already holds.
                if (startTime != null) {
                    datePicker.setDate(startTime);
                } else if (defaultStartTime == null) {
                    defaultStartTime = new Date();
                    datePicker.setDate(defaultStartTime);
                }
                datePicker.setTitleText(getString(R.string.publish_vr_class_start_time));
                datePicker.show();
            }
            break;

            case R.id.form: {
                hideKeyboard();
                exitDeleteMode();
                // The option dialog is built once and reused; onDestroyView drops it so that a
                // later view builds a fresh one.
                if (formDialog == null) {
                    formDialog = new OptionPicker(getActivity());
                    formDialog.setOnOptionSelectedListener(this);
                    formDialog.addOption(0, R.string.publish_vr_class_form_record);
                    formDialog.addOption(1, R.string.publish_vr_class_form_live_and_record);
                }
                formDialog.show();
            }
            break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupNumber13 = args.getString("group_number");
            groupName10 = args.getString("group_name");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the dialog with the view makes the next tap on the form row build a new one
        // for the current activity.
        if (formDialog != null) {
            formDialog.hide();
            formDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.publish_vr_class_title);

        nameEdit = (EditText) view.findViewById(R.id.name);
        nameEdit.setHint(R.string.publish_vr_class_hint_name);


        View v = view.findViewById(R.id.course);
        v.setOnClickListener(this);
        TextView tv = (TextView) v.findViewById(R.id.key);
        tv.setText(R.string.publish_vr_class_course);
        courseValue = (TextView) v.findViewById(R.id.value);


        startTimeRow = view.findViewById(R.id.start_time);
        startTimeRow.setOnClickListener(this);
        tv = (TextView) startTimeRow.findViewById(R.id.key);
        tv.setText(R.string.publish_vr_class_start_time);
        startTimeValue = (TextView) startTimeRow.findViewById(R.id.value);


        v = view.findViewById(R.id.form);
        v.setOnClickListener(this);
        tv = (TextView) v.findViewById(R.id.key);
        tv.setText(R.string.publish_vr_class_form);
        formValue = (TextView) v.findViewById(R.id.value);

        // Hidden to match the default record-only form; onOptionSelected shows it only for the
        // live form.
        startTimeRow.setVisibility(View.GONE);


        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        datePicker.setHourEnabled(true);
    }

    @Override
    public void onConfirm() {
        // A past date keeps the picker open and shows a toast; only a future date is stored, shown
        // in the start-time row, and closes the picker.
        Date d = datePicker.getDate();
        if (d.before(new Date())) {
            showShortToastResAlt(R.string.meeting_start_before_now_toast);
            return;
        }
        startTime = d;
        startTimeValue.setText(DateUtils.formatDisplayTime(getActivity(), d.getTime()));
        exitDeleteMode();
    }

}

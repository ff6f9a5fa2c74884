/*
 * Publish form for a live session, built on PublishMessageFragment, that adds a title field and
 * start and end time items sharing one DateHourPicker. It also hides the image, record, file and
 * apps buttons. onClick records which bound is being picked in pickingStart and opens the picker.
 * onConfirm checks the chosen date against the other bound (and against now, for the start) before
 * storing it. buildMessage validates when asked, delegates to the base class, then attaches the
 * title and times as ApprovalData JSON. restoreFromMessage reads ApprovalData back from the
 * message extension.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ApprovalData;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.view.picker.DateHourPicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.Date;

/**
 * 直播
 */
@FragmentName("PublishLiveFragment")
public class PublishLiveFragment extends PublishMessageFragment
        implements PickerBase.PickerListener{

    private EditText titleEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private DateHourPicker datePicker;

    /**
     * Both dates stay null until picked or restored from a message.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Tells onConfirm which bound the shared picker is editing.
     */
    private boolean pickingStart;

    @Override
    protected int getLayoutId() {
        return R.layout.publish_live;
    }

    @Override
    protected int getDraftFlags() {
        return 2;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_live_title;
    }

    @Override
    protected boolean hasContent() {
        // Any one of the title, a start date, an end date or base content counts; for example, a
        // form with only a start date set has content.
        return !StringUtils.isEmpty(titleEdit.getText().toString()) || startDate != null || endDate != null || super.hasContent();
    }

    @Override
    protected int getHintResId() {
        return R.string.live_content_hint;
    }

    @Override
    protected boolean isBlankContentAllowed() {
        // The body text may be empty; the title and times are checked in buildMessage instead.
        return true;
    }

    @Override
    public void onConfirm() {
        Date date = datePicker.getDate();
        // A null date leaves the picker open.
        if (date == null)
            return;

        if (pickingStart) {
            // A start is rejected if it falls after an existing end (end 10:00, pick 11:00 shows a
            // toast) or before the current time. A start equal to the end passes here but fails in
            // buildMessage.
            if (endDate != null && endDate.before(date)) {
                showShortToastResAlt(R.string.meeting_start_before_end_toast);
                return;
            }

            if (date.before(new Date())) {
                showShortToastResAlt(R.string.meeting_start_before_now_toast);
                return;
            }

            // The picker hides only once a value is accepted, so after a toast the user can choose
            // again.
            datePicker.hide();
            startDate = date;
            startTimeView.setText(DateUtils.formatDateTime(getActivity(), startDate.getTime()));
        } else {
            // Only an end before the start is rejected; an equal time is accepted here.
            if (startDate != null && date.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return;
            }

            datePicker.hide();
            endDate = date;
            endTimeView.setText(DateUtils.formatDateTime(getActivity(), endDate.getTime()));
        }
    }

    @Override
    public void onCancel() {
        if (datePicker != null)
            datePicker.hide();
    }

    @Override
    public void onPickerShow(int state) {
        super.onPickerShow(state);
        // When the base class shows another picker, the date picker is dismissed so only one is
        // open.
        datePicker.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Date date;
        int titleResId;
        if (id == R.id.start_time_item) {
            pickingStart = true;
            // Opening the start picker defaults to the current time.
            date = startDate != null ? startDate : new Date();
            titleResId = R.string.meeting_start_time;
        } else if (id == R.id.end_time_item) {
            pickingStart = false;
            // The end cannot be picked before a start exists; it defaults to the existing end,
            // else the start.
            if (startDate == null) {
                showShortToastResAlt(R.string.meeting_start_time_toast);
                return;
            } else {
                date = endDate != null ? endDate : startDate;
            }
            titleResId = R.string.meeting_end_time;
        } else {
            super.onClick(v);
            return;
        }

        datePicker.setTitleText(getString(titleResId));
        datePicker.setDate(date);
        datePicker.show();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setBackground(view.findViewById(R.id.input_line), R.drawable.bg_input_line_divider);

        titleEdit = (EditText) view.findViewById(R.id.live_title);
        titleEdit.setHint(R.string.live_name_hint);

        View item = view.findViewById(R.id.start_time_item);
        item.setOnClickListener(this);
        UIAction.setItemKey(item, R.string.meeting_start_time);
        startTimeView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemValueHint(item, R.string.hint_should);

        item = view.findViewById(R.id.end_time_item);
        item.setOnClickListener(this);
        endTimeView = (TextView) item.findViewById(R.id.value);
        UIAction.setItemKey(item, R.string.meeting_end_time);
        UIAction.setItemValueHint(item, R.string.hint_should);

        datePicker = (DateHourPicker) view.findViewById(R.id.date_picker);
        datePicker.setPickerEventListener(this);
        // The picker covers both date and hour.
        datePicker.setHourEnabled(true);

        // The attachment buttons are hidden for this form.
        view.findViewById(R.id.pick_image).setVisibility(View.GONE);
        view.findViewById(R.id.record).setVisibility(View.GONE);
        view.findViewById(R.id.file).setVisibility(View.GONE);
        view.findViewById(R.id.apps).setVisibility(View.GONE);
    }

    @Override
    protected void restoreFromMessage(Message msg) {
        super.restoreFromMessage(msg);
        String extensionType = msg.getExtension();
        if (!StringUtils.isEmpty(extensionType)) {
            ApprovalData approvalData = ApprovalData.fromJson(extensionType);
            if (approvalData != null) {
                String liveName = approvalData.getTitle();
                if (liveName != null) {
                    titleEdit.setText(liveName);
                }

                // The dates are parsed separately; a value that cannot be parsed leaves the
                // matching field and text unchanged. The locals shadow the fields, so the fields
                // are set through this.
                Date startDate = DateUtils.parseDate(getActivity(), approvalData.getStartTime());
                Date endDate = DateUtils.parseDate(getActivity(), approvalData.getEndTime());
                if (startDate != null) {
                    this.startDate = startDate;
                    startTimeView.setText(DateUtils.formatDateTime(getActivity(), this.startDate.getTime()));
                }

                if (endDate != null) {
                    this.endDate = endDate;
                    endTimeView.setText(DateUtils.formatDateTime(getActivity(), this.endDate.getTime()));
                }
            }
        }
    }

    @Override
    protected Message buildMessage(boolean validate) {
        String liveName = titleEdit.getText().toString();
        if (validate) {
            if (StringUtils.isEmpty(liveName)) {
                showShortToastResAlt(R.string.live_name_empty_toast);
                return null;
            }

            if (startDate == null) {
                showShortToastResAlt(R.string.meeting_start_time_toast);
                return null;
            }

            if (endDate == null) {
                showShortToastResAlt(R.string.meeting_end_time_toast);
                return null;
            }

            // Equal times are rejected too, so a 10:00 start with a 10:00 end fails.
            if (startDate.equals(endDate) || endDate.before(startDate)) {
                showShortToastResAlt(R.string.meeting_end_before_start_toast);
                return null;
            }
        }

        // The base checks run only after this form's own checks pass; a null from the base aborts
        // the build.
        Message msg = super.buildMessage(validate);
        if (msg == null) {
            return null;
        }

        ApprovalData data = new ApprovalData();
        data.setTitle(liveName);
        // The null checks matter when validate is false, since a draft may lack either date.
        if (startDate != null) {
            data.setStartTime(DateUtils.formatDate(getActivity(), startDate));
        }

        if (endDate != null) {
            data.setEndTime(DateUtils.formatDate(getActivity(), endDate));
        }
        // The title and formatted times travel together as one ApprovalData JSON.
        msg.setExtensionType(data.toJson());

        return msg;
    }
}

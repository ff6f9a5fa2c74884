/*
 * Lets a student record how they will arrive for registration and submits it against the notice
 * they opened. onActivityCreated parses the "text" record, closes the screen when it has no msgId,
 * pre-fills the fields from its TrafficReport content and requests the list of transport tools.
 * Picker clicks write the chosen values into the stationDate, dockingShiftDate and dockingAllow
 * fields as well as the views. The submit button validates these, builds a TrafficVerifyReq and
 * sends it. handleResponse fills the tool list on 159745 and closes the screen on 159746.
 */
package cn.soldalix.architecture.welcome;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.TrafficRequest;
import cn.soldalix.groups.logic.model.EncourageRecord;
import cn.soldalix.groups.logic.transport.data.dd.traffic.TrafficToolResp;
import cn.soldalix.groups.logic.transport.data.dd.traffic.TrafficVerifyReq;
import cn.soldalix.groups.logic.transport.data.report.traffic.TrafficReport;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 报到交通 - 学生填写：到达车站、到达日期、交通工具（请求 159745 的列表）、车次/航班、是否接站，接站时
 * 再填人数和到站时间。"text" 是通知的 EncourageRecord JSON，其内容（TrafficReport）里已填的值先带上；
 * 提交（TrafficRequest.confirmTraffic，159746）后关闭。
 */
@FragmentName("StudentReportTrafficFragment")
public class StudentReportTrafficFragment extends BaseFragment {

    /**
     * Picked values are formatted with this pattern and later read back through
     * DateUtils.parseDate when a picker reopens. If that parse yields null, the picker starts at
     * the current time instead.
     */
    private static final String DATE_TIME_PATTERN = DateUtils.PATTERN_DATE_TIME;

    /**
     * Filled from the "text" argument that createIntent stores with FragmentArgs.putArgs. It holds
     * the whole notice record as JSON.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;

    /**
     * Set in onActivityCreated before any click can happen. Its msgId is required, so submit can
     * read it without a null check.
     */
    private EncourageRecord record;
    /**
     * May stay null when the record has no content. Submit then sends a null taskId.
     */
    private TrafficReport report;

    private TextView stationAddressView;
    private TextView stationDateView;
    private TextView stationToolView;
    private TextView stationShiftView;
    private TextView dockingAllowView;
    private TextView dockingPersonCountView;
    private TextView dockingShiftDateView;
    /**
     * The container for the pickup count and time rows, shown only while dockingAllow is true.
     */
    private View dockingStationItem;

    /**
     * The chosen arrival time is kept here rather than read back from the view. Submit validates
     * and sends this field, and the docking picker falls back to it.
     */
    private String stationDate;
    /**
     * The chosen pickup time, sent only when dockingAllow is true.
     */
    private String dockingShiftDate;
    /**
     * True only when the report's dockingAllow string equals
     * String.valueOf(Constants.ReceiveStatus.YES); null or any other value reads as false. It is
     * flipped on each tap of the allow row.
     */
    private boolean dockingAllow;
    /**
     * Stays empty until the 159745 response arrives, and pickTool does nothing while it is empty.
     * It is refilled in place so the picker indexes stay in the same order as the names shown.
     */
    private final List<TrafficToolResp.Tool> tools = new ArrayList<>();

    /**
     * Packs the notice JSON into the intent so that it comes back as mJsonInfo.
     */
    public static Intent createIntent(Context context, String text) {
        Intent intent = BaseFragment.newIntent(context, StudentReportTrafficFragment.class);
        FragmentArgs.putArgs(intent, StudentReportTrafficFragment.class, text);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.student_report_traffic;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.report_traffic_student_title);
        UIAction.addTextButton(view, R.string.submit, this);
        // Typed fields use initEditItem. Rows built with initItem get this fragment as their
        // listener, and onClick tells them apart by their item ids.
        stationAddressView = UIAction.initEditItem(view, R.id.station_address_item, R.string.report_traffic_station_address, false);
        stationDateView = UIAction.initItem(view, R.id.station_date_item, R.string.report_traffic_station_date, this, true);
        stationToolView = UIAction.initItem(view, R.id.station_tool_item, R.string.report_traffic_station_toole, this, true);
        stationShiftView = UIAction.initEditItem(view, R.id.station_shift_item, R.string.report_traffic_station_shift, false);
        dockingAllowView = UIAction.initItem(view, R.id.docking_station_allow_item, R.string.report_traffic_docking_station_allow, this, true);
        dockingPersonCountView = UIAction.initEditItem(view, R.id.docking_station_person_item, R.string.report_traffic_docking_station_person_count, false);
        // Digits-only input. parseCount still turns anything unparsable into 0.
        dockingPersonCountView.setInputType(InputType.TYPE_CLASS_NUMBER);
        dockingShiftDateView = UIAction.initItem(view, R.id.docking_station_shift_item, R.string.report_traffic_docking_station_shift_date, this, true);
        dockingStationItem = view.findViewById(R.id.docking_station_item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An empty argument or unparsable JSON leaves record null.
        record = StringUtils.isEmpty(mJsonInfo) ? null : Utility.fromJson(mJsonInfo, EncourageRecord.class);
        // Without a msgId there is nothing to submit against, so the screen closes. The return
        // keeps the rest of the setup from running on a closing fragment.
        if (record == null || StringUtils.isEmpty(record.getMsgId())) {
            finish();
            return;
        }
        report = StringUtils.isEmpty(record.getContent()) ? null : Utility.fromJson(record.getContent(), TrafficReport.class);
        if (report != null) {
            stationAddressView.setText(StringUtils.nullToEmpty(report.getStationAddress()));
            stationShiftView.setText(StringUtils.nullToEmpty(report.getStationShift()));
            stationToolView.setText(StringUtils.nullToEmpty(report.getStationTool()));
            stationDate = report.getStationDate();
            dockingShiftDate = report.getDockingShiftDate();
            dockingAllow = String.valueOf(Constants.ReceiveStatus.YES).equals(report.getDockingAllow());
            // A count of 0 or less leaves the field blank instead of showing "0".
            if (report.getDockingPersonCount() > 0) {
                dockingPersonCountView.setText(String.valueOf(report.getDockingPersonCount()));
            }
        }
        // Runs outside the report block, so with no report both date rows show empty text.
        stationDateView.setText(StringUtils.nullToEmpty(stationDate));
        dockingShiftDateView.setText(StringUtils.nullToEmpty(dockingShiftDate));
        // Applies the loaded or default dockingAllow to both the label and the section's
        // visibility.
        showDockingAllow();
        // The tool list comes back through handleResponse as request 159745.
        new TrafficRequest(getAppContext()).loadTrafficTools(getResponseListener());
    }

    private void showDockingAllow() {
        dockingAllowView.setText(dockingAllow ? R.string.yes : R.string.no);
        dockingStationItem.setVisibility(dockingAllow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.station_date_item) {
            pickDateTime(stationDate, new OnDateTimeListener() {
                @Override
                public void onDateTime(String value) {
                    stationDate = value;
                    stationDateView.setText(value);
                }
            });
        } else if (id == R.id.docking_station_shift_item) {
            // An unset pickup time opens at the arrival time, because it is usually close to it.
            pickDateTime(StringUtils.isEmpty(dockingShiftDate) ? stationDate : dockingShiftDate, new OnDateTimeListener() {
                @Override
                public void onDateTime(String value) {
                    dockingShiftDate = value;
                    dockingShiftDateView.setText(value);
                }
            });
        } else if (id == R.id.station_tool_item) {
            pickTool();
        } else if (id == R.id.docking_station_allow_item) {
            // Hiding the section does not clear the typed count or time. Submit ignores them while
            // dockingAllow is false.
            dockingAllow = !dockingAllow;
            showDockingAllow();
        } else {
            super.onClick(v);
        }
    }

    private interface OnDateTimeListener {
        void onDateTime(String value);
    }

    /** 先选日期再选时间，得 "yyyy-MM-dd HH:mm" */
    private void pickDateTime(String current, final OnDateTimeListener listener) {
        // One Calendar is shared by both dialogs. The date dialog sets year, month and day first,
        // then the time dialog sets hour and minute on the same object.
        final Calendar calendar = Calendar.getInstance();
        // A missing or unparsable value leaves the calendar at the current time.
        Date date = StringUtils.isEmpty(current) ? null : DateUtils.parseDate(getActivity(), current);
        if (date != null) {
            calendar.setTime(date);
        }
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker's month is zero-based, like Calendar.MONTH, so it passes through
                // unchanged.
                calendar.set(year, month, dayOfMonth);
                // The time dialog opens only after a date is accepted, in 24-hour view. Cancelling
                // either dialog never calls the listener, so the field keeps its old value.
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        listener.onDateTime(new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault())
                                .format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTool() {
        // Tapping before the list has loaded, or when it came back empty, does nothing.
        if (tools.isEmpty()) {
            return;
        }
        // Names are built in list order, so the clicked index which maps straight back into tools.
        String[] names = new String[tools.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = StringUtils.nullToEmpty(tools.get(i).getName());
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.report_traffic_station_toole)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the tool's name is kept, in the view. Submit reads it from there.
                        stationToolView.setText(StringUtils.nullToEmpty(tools.get(which).getName()));
                    }
                })
                .show();
    }

    /** 提交：到达车站、日期、交通工具不能为空；接站时人数和到站时间也不能为空 */
    @Override
    protected void onRightButtonClick(View v, int id) {
        String address = stationAddressView.getText().toString().trim();
        String tool = stationToolView.getText().toString().trim();
        String count = dockingPersonCountView.getText().toString().trim();
        // validateNotEmpty tells (and toasts) when the value is empty
        if (validateNotEmpty(address, 0, R.string.report_traffic_station_address)
                || validateNotEmpty(stationDate, 1, R.string.report_traffic_station_date)
                || validateNotEmpty(tool, 1, R.string.report_traffic_station_toole)) {
            // Reached when any of the three values is empty. Because || stops at the first true
            // result, only the first missing field is reported.
            return;
        }
        // Count and pickup time are required only when pickup is requested.
        if (dockingAllow && (validateNotEmpty(count, 0, R.string.report_traffic_docking_station_person_count)
                || validateNotEmpty(dockingShiftDate, 1, R.string.report_traffic_docking_station_shift_date))) {
            return;
        }
        TrafficVerifyReq req = new TrafficVerifyReq();
        req.msgId = record.getMsgId();
        // taskId comes from the pre-filled report and is null when there was none.
        req.taskId = report == null ? null : report.getTaskId();
        req.studentId = getUserId();
        req.stationAddress = address;
        req.stationDate = stationDate;
        req.stationTool = tool;
        req.stationShift = stationShiftView.getText().toString().trim();
        // A refusal is sent as "0"; acceptance uses the same YES constant that onActivityCreated
        // compares against.
        req.dockingAllow = dockingAllow ? String.valueOf(Constants.ReceiveStatus.YES) : "0";
        // A refusal always sends 0, whatever was typed in the hidden field.
        req.dockingPersonCount = dockingAllow ? parseCount(count) : 0;
        req.dockingShiftDate = dockingAllow ? dockingShiftDate : null;
        // This dialog is dismissed when the 159746 response arrives.
        showLoadingById(R.string.please_wait, false);
        new TrafficRequest(getAppContext()).confirmTraffic(req, getResponseListener());
    }

    /**
     * Turns the typed count into an int. For example, "3" gives 3, while "", "abc" or a number too
     * large for an int give 0.
     */
    private static int parseCount(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        // The tool list response replaces any previous list. A null body or a null list leaves it
        // empty.
        if (requestId == 159745) {
            TrafficToolResp r = (TrafficToolResp) response.getData();
            tools.clear();
            if (r != null && r.getTools() != null) {
                tools.addAll(r.getTools());
            }
            return;
        }
        // The traffic was confirmed: the loading dialog closes, a saved toast is shown and the
        // screen closes.
        if (requestId == 159746) {
            dismissLoadingDialog();
            showToast(R.string.welcome_select_saved);
            finish();
            return;
        }
        // Every other request id goes to the base class.
        super.handleResponse(response);
    }
}

/*
 * Shows a student's traffic report detail screen, built from a JSON record passed in through
 * createIntent. onViewCreated binds the item rows and starts the QR panel, reset button and scan
 * button hidden. onActivityCreated then runs initData, which parses the record and the report
 * nested in it, picks which controls to show from the shift time and the two statuses, fills the
 * rows and draws a QR code. initData must run after the views are bound, because it writes to
 * them. The reset button reopens the editing fragment with the same record, the scan button opens
 * the scanner, and the tip row opens a report table.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.model.EncourageRecord;
import cn.soldalix.groups.logic.transport.data.ScanInfoData;
import cn.soldalix.groups.logic.transport.data.ClientInfo;
import cn.soldalix.groups.logic.transport.data.report.traffic.TrafficReport;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.DateFormatUtils;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.QrCodeUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

import java.util.Date;

@FragmentName("StudentReportTrafficDetailFragment")
public class StudentReportTrafficDetailFragment extends BaseFragment {

    /**
     * Injected from the "text" argument; holds an EncourageRecord as JSON, whose content field is
     * in turn a TrafficReport as JSON.
     */
    @SimpleAutowire("text")
    private String mJsonInfo;
    /**
     * Set as soon as the outer record parses, even if the inner report later fails; used for the
     * QR payload and the tip click.
     */
    private String msgId;
    /**
     * Assigned only after both JSON levels parse, so onRightButtonClick and the QR payload see a
     * record with valid content.
     */
    private EncourageRecord messageInfo;

    protected TextView contentView;
    protected TextView stationAddressView;
    protected TextView stationDateView;
    protected TextView stationToolView;
    protected TextView stationShiftView;
    protected TextView dockingAllowView;
    protected TextView dockingPersonCountView;
    protected TextView dockingShiftDateView;
    protected Button resetButton;
    protected ImageButton scanButton;
    protected ImageView qrcodeView;

    /**
     * Container around the QR image; it is shown and hidden together with qrcodeView.
     */
    protected View qrcodeInfoView;
    /**
     * Wraps the docking rows; visible only when docking is allowed.
     */
    protected View dockingStationItem;
    /**
     * Clickable row that opens the station report table; shown only once the shift time has
     * passed.
     */
    protected View tipView;

    public static Intent createIntent(Context context, String text) {
        Intent intent = BaseFragment.newIntent(context, StudentReportTrafficDetailFragment.class);
        // Stores the JSON so that @SimpleAutowire("text") can fill mJsonInfo when the fragment
        // starts.
        FragmentArgs.putArgs(intent, StudentReportTrafficDetailFragment.class, text);
        return intent;
    }

    /**
     * String form of the report's task id, kept for the report table opened from the tip row.
     */
    private String taskId;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.report_traffic_student_title);
        contentView = (TextView) view.findViewById(R.id.content);
        stationAddressView = UIAction.initItem(view, R.id.station_address_item, R.string.report_traffic_station_address, this);
        stationDateView = UIAction.initItem(view, R.id.station_date_item, R.string.report_traffic_station_date, this);
        stationToolView = UIAction.initItem(view, R.id.station_tool_item, R.string.report_traffic_station_toole, this);
        stationShiftView = UIAction.initItem(view, R.id.station_shift_item, R.string.report_traffic_station_shift, this);
        dockingAllowView = UIAction.initItem(view, R.id.docking_station_allow_item, R.string.report_traffic_docking_station_allow, this);
        dockingPersonCountView = UIAction.initItem(view, R.id.docking_station_person_item, R.string.report_traffic_docking_station_person_count, this);
        // Return values are discarded because these rows only get labels and are never filled in.
        UIAction.initItem(view, R.id.docking_station_address_item, R.string.report_traffic_docking_station_address, this);
        UIAction.initItem(view, R.id.docking_station_date_item, R.string.report_traffic_docking_station_date, this);
        dockingShiftDateView = UIAction.initItem(view, R.id.docking_station_shift_item, R.string.report_traffic_docking_station_shift_date, this);
        qrcodeView = (ImageView) view.findViewById(R.id.avatar);
        qrcodeInfoView = view.findViewById(R.id.qrcode_info_view);
        dockingStationItem = view.findViewById(R.id.docking_station_item);
        // Everything conditional starts hidden; initData is the only place that reveals it.
        qrcodeInfoView.setVisibility(View.GONE);
        resetButton = UIAction.addRightTextButton(view, R.string.traffic_reset_select, this);
        resetButton.setVisibility(View.GONE);
        scanButton = UIAction.addRightImageButton(view, R.drawable.ic_scan, this);
        scanButton.setVisibility(View.GONE);
        tipView = view.findViewById(R.id.tip);
        tipView.setOnClickListener(this);
    }

    @Override
    protected void onRightButtonClick(View view, int position) {
        // Hands the full original record back to the editing fragment and closes this screen, so
        // the student picks again.
        startActivity(StudentReportTrafficFragment.createIntent(getActivity(), Utility.toJson(messageInfo)));
        closeSelf();
    }

    @Override
    protected void onRightImageClick(View v, int position) {
        super.onRightImageClick(v, position);
        Intent intent = NormalActivity.createScanIntent(getActivity());
        // Flags the scanner intent with "scan_result".
        intent.putExtra("scan_result", true);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onViewCreated so that getActivity() is available for date
        // parsing, formatting and QR creation.
        initData();
    }

    protected void initData() {

        // Any empty or unparseable level closes the screen and stops, leaving the views in their
        // initial hidden state.
        if (StringUtils.isEmpty(mJsonInfo)) {
            closeSelf();
            return;
        }

        EncourageRecord record = Utility.fromJson(mJsonInfo, EncourageRecord.class);
        if (record == null) {
            closeSelf();
            return;
        }

        msgId = record.getMsgId();

        String rr = record.getContent();
        if (StringUtils.isEmpty(rr)) {
            closeSelf();
            return;
        }

        TrafficReport report = Utility.fromJson(rr, TrafficReport.class);
        if (report == null) {
            closeSelf();
            return;
        }

        messageInfo = record;

        taskId = String.valueOf(report.getTaskId());

        TrafficReport.TrafficStation station = report.getStation();
        String start = station.getStartTime();
        String end = station.getEndTime();
        // Empty strings give null dates, and each null drops its part of the summary text.
        Date startDate = StringUtils.isEmpty(start) ? null : DateFormatUtils.parseDate(getActivity(), start);
        Date endDate = StringUtils.isEmpty(end) ? null : DateFormatUtils.parseDate(getActivity(), end);
        TrafficReport.TrafficStation.TrafficStationInfo stationInfo = station.getInfo();
        String shift = stationInfo.getShiftTime();
        Date shiftDate = StringUtils.isEmpty(shift) ? null : DateFormatUtils.parseDate(getActivity(), shift);

        // With start S and end E the text is "S-E"; with only the start it is "S-"; with only the
        // end it is "E"; with neither it is empty.
        String date = (startDate == null ? "" : DateFormatUtils.formatTime(getActivity(), startDate) + "-")
                + (endDate == null ? "" : DateFormatUtils.formatTime(getActivity(), endDate));
        String time = shiftDate == null ? "" : DateFormatUtils.formatDateTime(getActivity(), shiftDate);

        String content = getString(R.string.traffic_report_detail_fmt, StringUtils.emptyIfNull(station.getName()), date, time);

        Date now = new Date();
        // Without a shift time only the reset button can show; the QR panel stays as onViewCreated
        // left it.
        if (shiftDate == null) {
            resetButton.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.GONE);
        } else {
            // The shift time has passed: the tip row appears, and the statuses decide between the
            // scan button and the QR code.
            if (now.after(shiftDate)) {
                tipView.setVisibility(View.VISIBLE);

                // A report status of YES hides every action and the QR code.
                if (Constants.ReceiveStatus.YES.equals(report.getStatus())) {
                    scanButton.setVisibility(View.GONE);
                    resetButton.setVisibility(View.GONE);
                    qrcodeView.setVisibility(View.GONE);
                    qrcodeInfoView.setVisibility(View.GONE);
                } else {
                    scanButton.setVisibility(View.VISIBLE);
                    resetButton.setVisibility(View.GONE);
                    // A station status of YES also hides scan and the QR code; otherwise both the
                    // scan button and the QR code are shown.
                    if (Constants.ReceiveStatus.YES.equals(stationInfo.getStatus())) {
                        scanButton.setVisibility(View.GONE);
                        qrcodeView.setVisibility(View.GONE);
                        qrcodeInfoView.setVisibility(View.GONE);
                    } else {
                        qrcodeView.setVisibility(View.VISIBLE);
                        qrcodeInfoView.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Before the shift, only a resettable station offers reset.
                tipView.setVisibility(View.GONE);
                scanButton.setVisibility(View.GONE);
                resetButton.setVisibility(stationInfo.isResettable() ? View.VISIBLE : View.GONE);
            }
        }

        contentView.setText(StringUtils.emptyIfNull(content));

        String value = report.getStationAddress();
        // Rows whose values are empty keep their layout text instead of being cleared.
        if (!StringUtils.isEmpty(value)) { // station address
            stationAddressView.setText(report.getStationAddress());
        }

        value = report.getStationDate();
        if (!StringUtils.isEmpty(value)) { // station date
            Date stationDate = DateFormatUtils.parseDate(getActivity(), value);
            // A date that fails to parse leaves the row unchanged.
            if (stationDate != null)
                stationDateView.setText(DateFormatUtils.formatDateTime(getActivity(), stationDate));
        }

        value = report.getStationTool();
        if (!StringUtils.isEmpty(value)) {
            stationToolView.setText(report.getStationTool());
        }

        value = report.getStationShift();
        if (!StringUtils.isEmpty(value)) {
            stationShiftView.setText(report.getStationShift());
        }

        // Only YES counts as allowed; any other value, including null, gives the "no receive"
        // label and hides the docking rows.
        boolean mDockingAllow = Constants.ReceiveStatus.YES.equals(report.getDockingAllow());
        dockingAllowView.setText(getString(mDockingAllow ? R.string.traffic_receive_title : R.string.traffic_no_receive_title));
        dockingStationItem.setVisibility(mDockingAllow ? View.VISIBLE : View.GONE);

        int count = report.getDockingPersonCount();
        // A negative count leaves the row unset, so zero is shown but -1 is not.
        if (count >= 0) {
            dockingPersonCountView.setText(String.valueOf(count));
        }

        value = report.getDockingShiftDate();
        if (!StringUtils.isEmpty(value)) {
            dockingShiftDateView.setText(report.getDockingShiftDate());
        }

        // QR code carrying the scan info of this student
        ScanInfoData d = new ScanInfoData();
        // msgId must be a decimal long string, or Long.parseLong throws; this payload is built
        // even when the QR code stays hidden.
        d.setMsgId(Long.parseLong(msgId));
        d.setStudentId(getCurrentUserId());
        d.setType(messageInfo.getType());
        d.setName(UserInfo.getInstance().getUserName());

        // The QR code encodes the ScanInfoData as JSON: the message id, current user id, record
        // type and user name.
        Bitmap bitmap = QrCodeUtils.createQrCode(getActivity(), Utility.toJson(d));
        qrcodeView.setImageBitmap(bitmap);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tip) {
            String title = getString(R.string.report_traffic_station_report_title);
            // Opens the report table with the record's msgId, the current session id, a fixed
            // title and the stored taskId.
            Intent intent = ReportTableDetailFragment.createIntent(getActivity(), "3", msgId, ClientInfo.getSessionId(), null, title, true, taskId);
            intent.putExtra("school_has_bind_course", true);
            startActivity(intent);
        } else {
            // Other ids go to BaseFragment, which handles the item rows registered with this
            // listener.
            super.onClick(v);
        }
    }

    /**
     * Returns the layout resource for this screen.
     */
    @Override
    protected int popBackStackSelf() {
        return R.layout.student_report_traffic_detail;
    }
}

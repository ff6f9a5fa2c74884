/*
 * Shows one clock-in message: a message header, a calendar of clock records and a pie chart of
 * clocked and not-clocked counts, with the selected day's messages listed below them.
 * onActivityCreated requests the parent message. Its reply (request 1034) binds the header through
 * messageHandler, feeds the calendar and auto-selects the first record of type "2". Every
 * selection goes through showRecord, which stores selectedRecord, updates the clock button,
 * restarts the day's message search and sends a records request for that date. A
 * ClockStatisticsResp reply with request id 32769 fills the chart and count labels, and an OK
 * result from the publish screen marks the selected record's state as "1" and reloads it.
 */
package app.clock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ClockRequest;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.ClockStatisticsResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.BaseListFragment2;
import cn.soldalix.groups.ui.view.AudioBubbleView;
import cn.soldalix.groups.ui.view.ClockCalendarView;
import cn.soldalix.groups.ui.view.MessageHeaderView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("ClockDetailFragment")
public class ClockDetailFragment extends BaseListFragment2 implements ClockCalendarView.OnRecordSelectListener {
    private PieChart pieChart;
    private ParameterEntity parameterEntity;
    private Button createButton;
    private ClockRequest clockRequest;
    private ClockCalendarView clockCalendarView;
    private MessageHeaderView messageHeaderView;
    private TextView alreadyClockText;
    private TextView notClockText;

    /**
     * Request code for the publish screen started from the clock button; onActivityResult matches
     * results against it.
     */
    private static final int RECORD_REQ_CODE = 20000;

    /**
     * Puts the entity under "BASE_PARAMETER", the same key onCreate reads it from in the
     * arguments.
     */
    public static final Intent newIntent(Context context, ParameterEntity en) {
        Intent intent = NormalActivity.newIntent(context, ClockDetailFragment.class);
        intent.putExtra("BASE_PARAMETER", en);
        return intent;
    }

    /**
     * Left empty: data is requested from onActivityCreated and showRecord instead.
     */
    @Override
    protected void onLoadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        parameterEntity = args.getParcelable("BASE_PARAMETER");
        // Without the entity the screen closes, and the return skips the field copies that would
        // dereference it.
        if (parameterEntity == null) {
            closeSelf();
            return;
        }
        this.groupId = parameterEntity.groupId;
        this.groupNumber = parameterEntity.groupNumber;
        this.groupType = parameterEntity.groupType;
        this.groupName = parameterEntity.groupName;
        // Fixed message type that showRecord puts into its search arguments.
        this.messageType = "125501";
        // The current user id is passed twice. The member found here decides in initListHeader
        // whether this user gets the teacher view, and a null member counts as not a teacher.
        this.groupMember = ContentHelper.GroupMember.findGroupMember(getActivity(), groupNumber, getCurrentUserId(), getCurrentUserId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are cancelled together with the view.
        cancelRequests();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createButton = (Button) view.findViewById(R.id.create_btn);
        createButton.setOnClickListener(this);
        createButton.setText(R.string.immediately_clock);
        // Pull-to-refresh is turned off, so the list only reloads through showRecord.
        refreshListView.stopRefresh();
        refreshListView.setCanRefresh(false);
        titleView.setText(R.string.view_message_title);
    }

    @Override
    protected void initListHeader() {
        // Headers are added in this order: the message header (non-teachers only), the calendar,
        // the chart and a section row. The message rows come after them.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.message_header_view, getListView(), false);
        messageHeaderView = (MessageHeaderView) headView.findViewById(R.id.message_header_view);
        messageHeaderView.setExpanded(true);
        headView.findViewById(R.id.message_header_view_section).setVisibility(View.GONE);
        // The audio controller is created only once and is kept if the header is built again.
        if (audioPlayController == null) {
            audioPlayController = new AudioBubbleView.AudioPlayController(getActivity(), this);
        }

        // group member type "2" sees the teacher view and no message header
        boolean isTeacher = "2".equals(groupMember == null ? null : groupMember.getType());
        if (!isTeacher) {
            getListView().addHeaderView(headView, getListView(), false);
        }

        clockCalendarView = new ClockCalendarView(getActivity());
        clockCalendarView.setOnItemClickListener(this);
        clockCalendarView.setIsTeacher(isTeacher);
        // 5 dp of padding on every side of the calendar, converted to pixels for the device.
        int padding = KeyboardUtils.dipToPx(getContext(), 5);
        clockCalendarView.setPadding(padding, padding, padding, padding);
        clockCalendarView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        getListView().addHeaderView(clockCalendarView, getListView(), false);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View clockChartView = inflater.inflate(R.layout.view_clock_chart, getListView(), false);
        clockChartView.findViewById(R.id.check_detail).setOnClickListener(this);
        alreadyClockText = (TextView) clockChartView.findViewById(R.id.alread_clock_tv);
        notClockText = (TextView) clockChartView.findViewById(R.id.not_clock_tv);
        pieChart = (PieChart) clockChartView.findViewById(R.id.pie_chart);
        pieChart.setCenterText(getString(R.string.clock_situation));
        // An empty description and empty no-data text keep the chart blank until data arrives. The
        // legend is hidden, leaving the two count labels to show the figures.
        Description description = new Description();
        description.setText("");
        pieChart.setNoDataText("");
        pieChart.setDescription(description);
        pieChart.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        pieChart.getLegend().setEnabled(false);
        getListView().addHeaderView(clockChartView, getListView(), false);

        View sectionView = inflater.inflate(R.layout.list_section_item, getListView(), false);
        getListView().addHeaderView(sectionView, getListView(), false);

    }

    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        // The loading dialog is closed for every reply, including the ones passed on to the base
        // class.
        dismissLoadingDialog();
        switch (request.getRequestId()) {
            case 32769: {
                ClockStatisticsResp resp = (ClockStatisticsResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }

                List<ClockStatisticsResp.ClockStatistic> datas = resp.datas;
                // With no statistics, or when the chart has not been inflated, the chart stays as
                // it was.
                if (!Utility.isNotEmpty(datas) || pieChart == null) {
                    return;
                }
                final PieData pieData = new PieData();
                pieData.setDrawValues(true);
                // PercentFormatter shows each slice's value as a percentage.
                pieData.setValueFormatter(new PercentFormatter());
                List<PieEntry> percentAgeEntries = new ArrayList<>();

                // the first entry is the clocked count, the next one the not clocked count
                int i = 0;
                for (ClockStatisticsResp.ClockStatistic clockStatistic : datas) {
                    // Each statistic's value is converted with Float.valueOf into a slice size,
                    // with an empty label.
                    percentAgeEntries.add(new PieEntry(Float.valueOf(clockStatistic.value), ""));
                    if (i == 0) {
                        String desc = getString(R.string.already_clock_fmt, clockStatistic.value);
                        alreadyClockText.setText(desc);
                        // The centre text puts the first entry's data field above its clocked
                        // description, on a new line.
                        pieChart.setCenterText(clockStatistic.data + "\n" + desc);
                    } else {
                        notClockText.setText(getString(R.string.not_clock_fmt, clockStatistic.value));
                    }
                    i++;
                }

                PieDataSet pieDataSet = new PieDataSet(percentAgeEntries, "");
                ArrayList<Integer> percentAgeColors = new ArrayList<>();
                // Two colours, one for each expected slice; the chart library cycles through the
                // list if more entries arrive.
                percentAgeColors.add(getResources().getColor(R.color.link_text));
                percentAgeColors.add(Color.parseColor("#A688FB"));
                pieDataSet.setColor(getResources().getColor(R.color.transparent));
                pieDataSet.setColors(percentAgeColors);
                pieData.addDataSet(pieDataSet);
                // setData and invalidate are posted to the chart's queue, so the redraw runs on
                // the UI thread after the current work finishes.
                pieChart.post(new Runnable() {
                    @Override
                    public void run() {
                        pieChart.setData(pieData);
                        pieChart.invalidate();
                    }
                });
                break;
            }
            case 1034: {
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }

                // Posts an empty message so that messageHandler binds the header from the
                // parameter entity on a later pass of the main loop.
                messageHandler.sendEmptyMessage(0);
                Message currentMessage = resp.getMessage();
                if (currentMessage != null) {
                    String ext = currentMessage.getExtensionType();
                    if (StringUtils.isNotEmpty(ext)) {
                        // The records are parsed from the message's extension type string and
                        // handed to the calendar even when the list is empty.
                        ClockStatisticsResp.ClockRecordsResp recordsResp = ClockStatisticsResp.ClockRecordsResp.parse(ext);
                        List<ClockStatisticsResp.ClockRecord> data = recordsResp.records;
                        clockCalendarView.setData(data);
                        if (Utility.isNotEmpty(data)) {
                            // show the first record of type "2"
                            for (ClockStatisticsResp.ClockRecord record : data) {
                                if ("2".equals(record.getType())) {
                                    showRecord(record);
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            default:
                super.handleResponse(response);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showLoadingMessage(R.string.loading_data);
        // Sends the message id, group number and current user; the reply is handled by the 1034
        // case in handleResponse.
        MessageService.newInstance(MGApp.getInstance().getApplicationContext()).requestParentGroup(parameterEntity.messageId, parameterEntity.groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    private ClockStatisticsResp.ClockRecord selectedRecord;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Any result other than OK, such as a cancelled publish, goes to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);

        } else {
            switch (requestCode) {
                case RECORD_REQ_CODE:

                    // A successful publish sets the selected record's state to "1", which makes
                    // updateClockButton hide the button. The calendar is then redrawn and the day
                    // reloaded.
                    selectedRecord.setState("1");
                    clockCalendarView.refresh();
                    showRecord(selectedRecord);

                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.create_btn) {
            startActivityForResult(PublishClockRecordFragment.newIntent(getActivity(), parameterEntity), RECORD_REQ_CODE);
        } else if (id == R.id.check_detail) {
            // The detail screen needs a date, so it does not open until a record has been
            // selected.
            if (selectedRecord == null) {
                showShortToastResAlt(R.string.please_select_date);
                return;
            }
            startActivity(ClockInfoFragment.newIntent(getActivity(), parameterEntity.messageId, selectedRecord.getDate(), groupNumber));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onRecordSelected(ClockStatisticsResp.ClockRecord record) {
        showRecord(record);
    }

    /**
     * Loads everything for one day. It stores the record as the selection and syncs the calendar
     * and the clock button, then builds the day's search arguments and query message, clears the
     * list and starts a new search.
     */
    public void showRecord(ClockStatisticsResp.ClockRecord record) {
        showLoadingMessage(R.string.loading_data);
        selectedRecord = record;
        clockCalendarView.setCurrentSelectData(selectedRecord);
        updateClockButton(selectedRecord);

        // list arguments for the messages of the selected day
        searchArgs = new HonorRecordArgs(groupId, groupNumber, groupType, groupName);
        searchArgs.setMessageType(messageType);
        // The start and end dates below are both the record's date, so the search covers exactly
        // that one day.
        searchArgs.setSearchType(7);
        searchArgs.setMessageId(parameterEntity.messageId);
        searchArgs.setUserId(getCurrentUserId());
        searchArgs.setStartDate(record.getDate());
        searchArgs.setEndDate(record.getDate());
        searchArgs.setTitle(getString(R.string.view_message_title));
        searchArgs.setGroupName(groupName);

        final Message message = new Message();
        message.setGroupId(searchArgs.getGroupId());
        message.setExtensionType("down");
        message.setStartDate(record.getDate());
        message.setEndDate(record.getDate());
        // The current user id must be a numeric string, because Long.parseLong throws
        // NumberFormatException otherwise.
        message.setUserIdCopy(Long.parseLong(searchArgs.getUserId()));
        prepareMessage(message);
        // currentMessage and the list are reset before the new search, so rows from the previously
        // selected day are cleared first.
        currentMessage = message;
        resetList();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Pending requests are cancelled before the new search is posted.
        cancelRequests();
        showMessage(message);
        // The search runs on a later pass of the list view's queue, and the call is kept in
        // currentCall.
        refreshListView.post(new Runnable() {
            @Override
            public void run() {
                currentCall = messageManager.searchByKeyword(message, getCurrentUserId(), 0, getSearchType(), getContentUri(), new WeakRefResponseListener(ClockDetailFragment.this));
            }
        });

        // A new ClockRequest is made on every selection and asks for that date's records for this
        // message, with this fragment as the listener.
        clockRequest = new ClockRequest(getAppContext());
        clockRequest.requestRecords(parameterEntity.messageId, record.getDate(), this);

    }

    public void updateClockButton(ClockStatisticsResp.ClockRecord record) {
        // The button is visible only for a record of type "2" whose state is "0". For example,
        // type "2" with state "0" shows it, while type "2" with state "1" or type "1" hides it.
        boolean isVisible = "2".equals(record.getType()) && "0".equals(record.getState());
        createButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * When any message arrives, binds the header with all of the parameter entity's group fields;
     * the message contents are ignored.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            messageHeaderView.bind(ClockDetailFragment.this, getCurrentUserId(), parameterEntity.messageId, parameterEntity.groupId, parameterEntity.groupNumber, parameterEntity.groupName, parameterEntity.groupType);
        }
    };
}

/*
 * Shows, as a table, the courses that can be swapped with one given course in a chosen period, and
 * returns the course tapped. onCreate decodes the source course and picks the starting period, and
 * onActivityCreated closes the screen if either is missing or else calls loadPeriod. The reply
 * reaches handleResponse, which rebuilds the table or shows the empty view. Tapping the date title
 * opens the period picker, whose result replaces selectedPeriod and reloads. loadPeriod uses the
 * views found in onViewCreated, so it must not run before them.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseRequester;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.MediationCourseTableResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.table.MediationCourseTableViewInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 调课 - 换到别的时段：课程 "json_string"（调出的课，CourseItem JSON）在所选时段里可以对换的课
 * （CourseRequester.getExchangeableCourses，请求 15874），时段从 "periods" 里选（SelectCoursePeriodFragment），
 * 先选开始时间为 "start_time" 的那个；点一节课，以其 JSON（"json_string"）返回。班级名作副标题。
 */
@FragmentName("SelectExchangeCourseFragment")
public class SelectExchangeCourseFragment extends BaseFragment implements MediationCourseTableViewInfo.OnCellClickListener {

    /**
     * Request code for the period picker; onActivityResult passes any other code to the
     * superclass.
     */
    private static final int REQUEST_PERIOD = 1;

    private ArrayList<CourseTablePeriodResp.Data> periods;
    /**
     * The period whose courses are shown; it is null only when periods is empty or missing, and
     * onActivityCreated then finishes the screen.
     */
    private CourseTablePeriodResp.Data selectedPeriod;
    private MediationCourseTableResp.TableData.CourseItem sourceItem;
    private TextView titleDateView;
    private MediationCourseTableViewInfo tableView;
    private View emptyView;

    /**
     * The course is sent as Gson JSON under "json_string" and decoded again by CourseItem.fromJson
     * in onCreate.
     */
    public static void startForResult(Fragment host, int requestCode, ArrayList<CourseTablePeriodResp.Data> periods,
                                      String groupId, String groupNumber, String groupName,
                                      MediationCourseTableResp.TableData.CourseItem item, String startTime,
                                      String date) {
        Intent intent = BaseFragment.newIntent(host.getActivity(), SelectExchangeCourseFragment.class);
        intent.putExtra("periods", periods);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("json_string", JsonUtils.getGson().toJson(item));
        intent.putExtra("start_time", startTime);
        intent.putExtra("date", date);
        host.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.select_exchange_course;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are replaced by an empty Bundle, so each read below gives null instead
        // of throwing a NullPointerException.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        periods = (ArrayList<CourseTablePeriodResp.Data>) args.getSerializable("periods");
        sourceItem = MediationCourseTableResp.TableData.CourseItem.fromJson(args.getString("json_string"));
        String startTime = args.getString("start_time");
        // Defaults to the first period, then prefers the one whose start equals "start_time". For
        // example, with periods starting 08:00 and 10:00 and a start_time of 10:00, the second is
        // chosen; with a start_time of 09:00, the first stays.
        if (Utility.isNotEmpty(periods)) {
            selectedPeriod = periods.get(0);
            for (CourseTablePeriodResp.Data period : periods) {
                if (StringUtils.isEqual(period.startTime, startTime)) {
                    selectedPeriod = period;
                    break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.create_adjust_class);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        UIAction.setSubTitle(this, StringUtils.emptyIfNull(args.getString("group_name")));
        titleDateView = (TextView) view.findViewById(R.id.title_date);
        titleDateView.setOnClickListener(this);
        tableView = (MediationCourseTableViewInfo) view.findViewById(R.id.time_table);
        tableView.setCellClickListener(this);
        emptyView = view.findViewById(R.id.empty_text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a course id there is nothing to ask about, and without a period there is no time
        // range, so the screen closes before any request is sent.
        if (sourceItem == null || sourceItem.getId() == null || selectedPeriod == null) {
            finish();
            return;
        }
        loadPeriod();
    }

    /**
     * Shows the period name in the title, then asks for courses exchangeable with the source
     * course within the period's start and end; the answer arrives in handleResponse.
     */
    private void loadPeriod() {
        titleDateView.setText(StringUtils.nullToEmpty(selectedPeriod.name));
        showLoadingById(R.string.loading_data, true);
        new CourseRequester(getAppContext()).getExchangeableCourses(String.valueOf(sourceItem.getId()),
                selectedPeriod.startTime, selectedPeriod.endTime, getResponseListener());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_date) {
            // The picker opens only when there are periods to choose from; the tap is consumed
            // either way.
            if (Utility.isNotEmpty(periods)) {
                SelectCoursePeriodFragment.startForResult(this, REQUEST_PERIOD, periods);
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one without data, falls through to the superclass; a valid pick
        // replaces the period and reloads the table.
        if (requestCode == REQUEST_PERIOD && resultCode == Activity.RESULT_OK && data != null) {
            CourseTablePeriodResp.Data period = (CourseTablePeriodResp.Data) data.getSerializableExtra("select_course_period");
            if (period != null) {
                selectedPeriod = period;
                loadPeriod();
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleResponse(Response response) {
        // Only the exchangeable-course reply is handled here; any other request goes to the
        // superclass.
        if (response.getRequestInfo().getRequestId() != 15874) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        MediationCourseTableResp r = (MediationCourseTableResp) response.getData();
        if (r == null || r.getCode() != 1) {
            showResponseError(response);
            return;
        }
        // The table is cleared before the headers are checked, so an empty reply also removes the
        // previous period's rows.
        tableView.clearTable();
        MediationCourseTableResp.TableData table = r.getData();
        List<String> headers = table == null ? null : table.getHeaders();
        // No headers means no columns to draw, so the empty text takes the table's place.
        if (Utility.isEmpty(headers)) {
            tableView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        tableView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // The columns share the screen's width, as on the course change screen.
        int margin = getResources().getDimensionPixelOffset(R.dimen.pref_item_key_margin_left);
        // Each column gets an equal share of the width left after both side margins and 5 more
        // pixels. For example, a 1080 px screen, 30 px margins and 7 headers give (1080 - 60 - 5)
        // / 7 = 145 px, with the remainder dropped by integer division.
        int width = (KeyboardUtils.getScreenWidth(getContext()) - margin * 2 - 5) / headers.size();
        int[] widths = new int[headers.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = width;
        }
        tableView.setHeaders(headers.toArray(new String[headers.size()]), widths);
        if (table.getRows() != null) {
            for (List<MediationCourseTableResp.TableData.CourseItem> row : table.getRows()) {
                // Each row is copied into a new ArrayList before it is added to the table.
                tableView.addRow(new ArrayList<>(row));
            }
        }
    }

    @Override
    public void onItemSelected(MediationCourseTableResp.TableData.CourseItem selectItem) {
        Intent data = new Intent();
        data.putExtra("json_string", JsonUtils.getGson().toJson(selectItem));
        finishWithResult(data);
    }
}

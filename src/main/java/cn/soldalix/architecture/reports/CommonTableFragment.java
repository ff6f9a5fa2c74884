/*
 * Loads the summary of one message type in one group (request 10496) and draws it as plain tables
 * built in code. The arguments come from one bundle builder shared by the intent, the tab page
 * factory and the ranking subclass. The title bar shows only when the screen is standalone.
 * onActivityCreated sends the request, dispatchResponse checks it, and showSections rebuilds the
 * table views, each section as an optional title, a header row and its rows. showSheet draws a
 * single sheet the same way.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AttendanceRequest;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.data.SheetData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * 统计报表：群组（"group_number"）里消息类型 "type" 的统计（AttendanceRequest.requestSummary，请求
 * 10496），每段一张表：段标题、表头（titles）、各行（行标题 + 值）。单独打开（"standalone"）时有标题栏，
 * 作为一页嵌在别的页面里时没有。报表的其余信息（"text"：通知里的 ReportInfo JSON、"templet_id" 等）随参数带着。
 */
@FragmentName("CommonTableFragment")
public class CommonTableFragment extends BaseFragment {

    /**
     * Read from the arguments in onCreate; type and groupNumber are both required before the
     * summary is requested.
     */
    protected String type;
    protected String groupNumber;
    protected boolean standalone;
    protected String title;
    private LinearLayout sectionsView;
    private View emptyView;

    /**
     * One bundle layout for every way this screen is opened, so onCreate reads the same keys
     * whichever builder was used.
     */
    private static Bundle args(String type, String groupNumber, String json, boolean standalone, String templetId,
                               String groupType, String groupId, String title, String groupName) {
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putString("group_number", groupNumber);
        b.putString("text", json);
        b.putBoolean("standalone", standalone);
        b.putString("templet_id", templetId);
        b.putString("group_type", groupType);
        b.putString("group_id", groupId);
        b.putString("title", title);
        b.putString("group_name", groupName);
        return b;
    }

    public static Intent newIntent(Context context, String type, String groupNumber, String json, boolean standalone,
                                   String templetId, String groupType, String groupId, String title, String groupName) {
        return NormalActivity.createIntent(context, CommonTableFragment.class)
                .putExtras(args(type, groupNumber, json, standalone, templetId, groupType, groupId, title, groupName));
    }

    /** 作为一页（标签页）：appName 作为副标题 */
    public static CommonTableFragment newInstance(String type, String groupNumber, String json, boolean standalone,
                                                  String templetId, String groupType, String groupId, String title,
                                                  String groupName, String appName) {
        CommonTableFragment f = new CommonTableFragment();
        Bundle b = args(type, groupNumber, json, standalone, templetId, groupType, groupId, title, groupName);
        b.putString("sub_title", appName);
        f.setArguments(b);
        return f;
    }

    /** 同 {@link #args}，给子类（排行）用 */
    static Bundle newArgs(String type, String groupNumber, String json, boolean standalone, String templetId,
                          String title) {
        // The ranking report has no group type, group id or group name, so those keys are stored
        // as null.
        return args(type, groupNumber, json, standalone, templetId, null, null, title, null);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.report_table;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments read as an empty bundle, giving null strings and a standalone screen.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        type = args.getString("type");
        groupNumber = args.getString("group_number");
        // Defaults to true, so a caller that does not set the flag gets a title bar.
        standalone = args.getBoolean("standalone", true);
        title = args.getString("title");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View titleBar = view.findViewById(R.id.title_bar);
        // As an embedded page the host supplies the title, so this title bar is removed from the
        // layout.
        if (!standalone) {
            titleBar.setVisibility(View.GONE);
        } else {
            // Subclasses change the fallback through getDefaultTitleRes, as the ranking report
            // does.
            UIAction.setTitle(this, StringUtils.isEmpty(title) ? getString(getDefaultTitleRes()) : title);
        }
        sectionsView = (LinearLayout) view.findViewById(R.id.report_sections);
        emptyView = view.findViewById(R.id.report_empty);
    }

    protected int getDefaultTitleRes() {
        return R.string.report_table_title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a type or group number no request is sent and the empty view is shown at once.
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(groupNumber)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        ensureHandler();
        showLoadingMessage(R.string.loading_data);
        new AttendanceRequest(getAppContext()).requestSummary(getCurrentUserId(), type, groupNumber, false,
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // The response can arrive after the fragment is detached; the views and resources used
        // below need it to still be added.
        if (!isAdded()) {
            return;
        }
        // Responses other than the summary go to the parent handler.
        if (response.getRequestInfo().getRequestId() != 10496) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        CrmPlanDetailData data = (CrmPlanDetailData) response.getData();
        // A null answer or any code other than 1 is shown as an error, and the tables stay as they
        // are.
        if (data == null || data.getCode() != 1) {
            showResponseError(response);
            return;
        }
        showSections(data.getSections());
    }

    /** 一段一张表 */
    protected void showSections(List<CrmPlanDetailData.Section> sections) {
        // Old views are cleared first, so each call replaces the tables instead of adding to them.
        sectionsView.removeAllViews();
        // A null or empty list shows the empty view and draws nothing.
        boolean empty = sections == null || sections.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        for (CrmPlanDetailData.Section section : sections) {
            // The section title goes above its table, with 12dp padding on top and 4dp below to
            // set the sections apart.
            if (!StringUtils.isEmpty(section.getTitle())) {
                TextView titleView = cell(section.getTitle(), true);
                titleView.setPadding(0, dp(12), 0, dp(4));
                sectionsView.addView(titleView);
            }
            if (section.getTitles() != null && !section.getTitles().isEmpty()) {
                // The header row has no row titles, and its values are drawn bold.
                sectionsView.addView(row(null, section.getTitles(), true));
            }
            if (section.getCells() != null) {
                for (CrmPlanDetailData.Section.Cell c : section.getCells()) {
                    // A cell's header flag decides whether its values are bold; its row titles are
                    // always bold.
                    sectionsView.addView(row(c.getRowTitles(), c.getValues(), c.isHeader()));
                }
            }
        }
    }

    /** One table (a message's detail sheet ...): its column titles, then its rows. */
    protected void showSheet(SheetData sheet) {
        // Unlike showSections, a sheet with column titles but no rows counts as empty and draws
        // nothing.
        sectionsView.removeAllViews();
        boolean empty = sheet == null || sheet.getCells() == null || sheet.getCells().isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        if (sheet.getTitles() != null && !sheet.getTitles().isEmpty()) {
            sectionsView.addView(row(null, sheet.getTitles(), true));
        }
        for (CrmPlanDetailData.Section.Cell c : sheet.getCells()) {
            sectionsView.addView(row(c.getRowTitles(), c.getValues(), c.isHeader()));
        }
    }

    /**
     * Row titles come first, then values, in one horizontal line. For example, row titles ["Mon"]
     * and values ["3", "5"] with header false give a bold "Mon", then a plain "3" and a plain "5".
     */
    private LinearLayout row(List<String> rowTitles, List<String> values, boolean header) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (rowTitles != null) {
            for (String t : rowTitles) {
                row.addView(cell(t, true));
            }
        }
        if (values != null) {
            for (String v : values) {
                row.addView(cell(v, header));
            }
        }
        return row;
    }

    /**
     * A null text shows as empty, and each cell is at least 72dp wide so short values still line
     * up in columns.
     */
    private TextView cell(String text, boolean bold) {
        TextView view = new TextView(getActivity());
        view.setText(StringUtils.emptyIfNull(text));
        view.setMinWidth(dp(72));
        view.setPadding(dp(6), dp(6), dp(6), dp(6));
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Converts dp to pixels, dropping any fraction: 6dp at density 1.75 is 10.5, which becomes 10
     * pixels.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}

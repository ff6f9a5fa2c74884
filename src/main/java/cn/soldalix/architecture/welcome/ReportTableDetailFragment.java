/*
 * Shows report tables for a message, one section per report, each a name followed by its rows.
 * onViewCreated sets up the title bar from the standalone and title arguments, and keeps the
 * sections container and the empty view. onActivityCreated either shows the empty view straight
 * away or requests the traffic report. handleResponse rebuilds every section from the reply. Rows
 * come from RopeReportParamsBuilder.addRows, which adds them into the same container after each
 * section title.
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TrafficRequest;
import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentArgs;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.hardware.jumping_rope.RopeReportParamsBuilder;

import com.soldalix.SimpleAutowire;

/**
 * 报表详情：通知 msgId 的报表，每份报表（JumpRopeReportData.ReportParams）一段：名称和各项（名称、值）。
 * 报表类型 "3" 是报到交通（TrafficRequest.loadTrafficReport，请求 159747，有 groupId 时只看该组）；
 * 别的类型没有报表可取，显示空。"standalone" 为 false 时不显示标题栏。
 */
@FragmentName("ReportTableDetailFragment")
public class ReportTableDetailFragment extends BaseFragment {

    @SimpleAutowire("type")
    private String mType;

    @SimpleAutowire("msg_id")
    private String mMsgId;

    @SimpleAutowire("session_id")
    private String mSessionId;

    @SimpleAutowire("group_id")
    private String mGroupId;

    @SimpleAutowire("title")
    private String mTitle;

    /**
     * When false, the title bar is hidden and no title is set.
     */
    @SimpleAutowire("standalone")
    private boolean mStandalone;

    @SimpleAutowire("task_id")
    private String mTaskId;

    /**
     * This holds all sections and is cleared on every matching reply.
     */
    private ViewGroup sectionsView;
    private View emptyView;

    public static Intent createIntent(Context context, String type, String msgId, String sessionId, String groupId,
                                      String title, boolean standalone, String taskId) {
        Intent intent = BaseFragment.createIntent(context, ReportTableDetailFragment.class);
        FragmentArgs.putArgs(intent, ReportTableDetailFragment.class, type, msgId, sessionId, groupId, title,
                standalone, taskId);
        return intent;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.report_params_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // There are three cases: not standalone hides the bar; standalone with an empty title uses
        // the default string; otherwise the given title is shown.
        if (!mStandalone) {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(mTitle)) {
            UIAction.setTitle(this, R.string.report_table_title);
        } else {
            UIAction.setTitle(this, mTitle);
        }
        sectionsView = (ViewGroup) view.findViewById(R.id.report_params);
        emptyView = view.findViewById(R.id.report_empty);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For example, type "1", or type "3" with no msgId, shows the empty view and sends no
        // request.
        if (!"3".equals(mType) || StringUtils.isEmpty(mMsgId)) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        showLoadingById(R.string.loading_data, true);
        new TrafficRequest(getAppContext()).loadTrafficReport(mMsgId, mGroupId, getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 159747) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        JumpRopeReportData data = (JumpRopeReportData) response.getData();
        // Clearing before the checks means an empty reply also removes sections drawn earlier, and
        // a repeated reply does not stack duplicates.
        sectionsView.removeAllViews();
        // A null body, null report list or empty list all end on the empty view.
        if (data == null || data.getReportParams() == null || data.getReportParams().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Sections are appended in the order the reports arrive, each as a title view followed by
        // its rows.
        for (JumpRopeReportData.ReportParams report : data.getReportParams()) {
            // The title is inflated with the container for layout params but attached only by
            // addView.
            TextView nameView = (TextView) inflater.inflate(R.layout.report_section_title, sectionsView, false);
            nameView.setText(StringUtils.nullToEmpty(report.getName()));
            sectionsView.addView(nameView);
            RopeReportParamsBuilder.addRows(inflater, sectionsView, report.getParams());
        }
    }
}

/*
 * Shows a list of appraisal statistics for one message and user. onCreate reads the ids from the
 * arguments, onActivityCreated clears the list and sends the statistics request, and
 * handleResponse fills the adapter from the reply. Each row's title is the statistic's name, and
 * its subtitle joins a formatted count and a formatted average score. Tapping a row opens the
 * appraisal detail screen for that row's category, passing along the extension JSON and group
 * number kept from the arguments.
 */
package app.appraisal.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RequestKeyHelper;
import cn.soldalix.groups.logic.transport.data.AppraisalStatisticsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.BaseItemListFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

@FragmentName(value = "TeacherAppraisalStatisticsFragment")
public class TeacherAppraisalStatisticsFragment
        extends BaseItemListFragment<AppraisalStatisticsResp.AppraisalStatistic> {

    /**
     * Set from the "msg_id" and "userId" arguments in onCreate, which runs before
     * onActivityCreated in the fragment lifecycle, so both are in place when the statistics
     * request is sent.
     */
    private String msgId;
    private String userId;
    /**
     * The list itself does not use this; it is passed unchanged to the detail screen on item
     * click, together with groupNumber.
     */
    private String extensionJson;

    private String groupNumber;

    @Override
    protected String getItemTitle(AppraisalStatisticsResp.AppraisalStatistic gb) {
        return StringUtils.nullToEmpty(gb.getName());
    }

    @Override
    protected String getItemSubtitle(AppraisalStatisticsResp.AppraisalStatistic statistic) {
        Integer count = statistic.getCount();
        Integer avgScore = statistic.getAvgScore();
        // A missing average is shown as 0, but the count is passed to the format string as it is.
        if (avgScore == null) {
            avgScore = 0;
        }
        String countStr = getString(R.string.teacher_appraisal_statistic, count);
        String avgScoreStr = getString(R.string.teacher_appraisal_avag, avgScore);
        // Both parts go through nullToEmpty before joining, so the subtitle is the two formatted
        // strings separated by a single comma with no space.
        return StringUtils.nullToEmpty(countStr) + ',' + StringUtils.nullToEmpty(avgScoreStr);
    }

    @Override
    protected int getTitleResId() {
        return R.string.teacher_appraisal_title_detail;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies can arrive after the fragment is detached, and getString or getActivity would
        // then fail, so such replies are dropped.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        // Only the reply with request id 11014 is handled here; every other reply goes to the base
        // class.
        if (requestId != 11014) {
            super.handleResponse(response);
        } else {
            AppraisalStatisticsResp resp = (AppraisalStatisticsResp) response.getData();
            // A null body or any code other than 1 counts as a failure and goes to the shared
            // error handler.
            if (resp == null || resp.getCode() != 1) {
                UIAction.handleResponseError(this, getActivity(), response, 0);
                return;
            }
            List<AppraisalStatisticsResp.AppraisalStatistic> items = resp.getItems();
            // A null or empty item list leaves the adapter untouched, which after resetList means
            // an empty list.
            if (items != null && !items.isEmpty()) {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetList();
        RequestKeyHelper helper = new RequestKeyHelper(getActivity().getApplicationContext());
        helper.requestStatistics(userId, msgId, new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        msgId = args.getString("msg_id");
        userId = args.getString("userId");
        extensionJson = args.getString("extension_json");
        groupNumber = args.getString("group_number");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        AppraisalStatisticsResp.AppraisalStatistic statistic = (AppraisalStatisticsResp.AppraisalStatistic) parent.getItemAtPosition(position);
        int categoryId = statistic.getCategoryId();
        // The category id is turned into a string for the intent, and the row's name and the kept
        // group number are passed alongside it.
        startActivity(AppraisalDetailFragment.newIntent(getActivity(), extensionJson, String.valueOf(categoryId), statistic.getName(), groupNumber));
    }
}

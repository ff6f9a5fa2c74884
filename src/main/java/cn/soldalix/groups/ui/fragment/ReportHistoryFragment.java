package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A past report (type 1196: the report message under msg_id) of a summary, as SummaryHistoryFragment
 * shows a past span, under the report history title.
 */
@FragmentName("ReportHistoryFragment")
public class ReportHistoryFragment extends SummaryHistoryFragment {

    @Override
    protected int getTitleRes() {
        return R.string.report_history_title;
    }
}

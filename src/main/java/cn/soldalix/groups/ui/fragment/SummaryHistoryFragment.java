package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A past span of a summary (NormalActivity.newHistoryListIntent: the span under start_time and
 * end_time): the same table as SummaryFragment, under the history title; being history itself,
 * an empty span does not fall back to the history footer.
 */
@FragmentName("SummaryHistoryFragment")
public class SummaryHistoryFragment extends SummaryFragment {

    @Override
    protected int getTitleRes() {
        return R.string.summary_history_title;
    }

    @Override
    protected boolean isFooterRequestType() {
        return false;
    }
}

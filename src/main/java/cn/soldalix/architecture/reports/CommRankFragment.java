/*
 * Opens the ranking report: the same summary table screen as CommonTableFragment, with its own
 * default title.
 */
package cn.soldalix.architecture.reports;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 排行报表（通知里 reportType 为 "1" 的报表）：与统计报表同一份统计（消息类型 "type" 在群组里的统计），
 * 排行由服务器排好，按段显示。
 */
@FragmentName("CommRankFragment")
public class CommRankFragment extends CommonTableFragment {

    /**
     * Built with newArgs, so group type, group id and group name stay null in the arguments.
     */
    public static Intent newIntent(Context context, String type, String groupNumber, String json, boolean standalone,
                                   String templetId, String title) {
        return NormalActivity.createIntent(context, CommRankFragment.class)
                .putExtras(newArgs(type, groupNumber, json, standalone, templetId, title));
    }

    /**
     * Shown only when the screen is standalone and no title was passed.
     */
    @Override
    protected int getDefaultTitleRes() {
        return R.string.report_rank_title;
    }
}

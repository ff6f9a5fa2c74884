/*
 * Chart fragment built on BaseChartFragment. It fills the chart URL from the base getters plus the
 * current user's token and the app's client id. It also overrides title binding for a single item
 * key.
 */
package cn.soldalix.groups.ui;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.ChartUrlBuilder;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.ChartMessage;
import cn.soldalix.groups.utils.FragmentName;

import common.app.base.chart.BaseChartFragment;

/**
 * 作业统计h5
 */
@FragmentName("WorkChartFragment")
public class WorkChartFragment extends BaseChartFragment {


    @Override
    protected void bindItem(ChartMessage item) {
        super.bindItem(item);

        // Only the item whose key matches "attandance_chart_title", ignoring case, replaces the
        // title text; the base binding runs first for all items.
        if ("attandance_chart_title".equalsIgnoreCase(item.getKey())) {

            String title = item.getTitle();
            chartTitleView.setText(title);
        }
    }


    @Override
    public String getChartUrl() {

        // The values are passed in a fixed order, alongside the path template from getChartPath.
        return ChartUrlBuilder.getInstance().buildUrl(getActivity(),
                getChartPath(),
                getGroupId(),
                getFromUserId(),
                getStartDate(),
                getEndDate(),
                getTimeType(),
                getTemplateId(),
                getAppType(),
                UserInfo.getInstance().getTokenId(),
                MGApp.getClientId(getActivity()));
    }

    @Override
    public String getChartPath() {
        // A format template with positional placeholders %1$s through %9$s; %1$s and %7$s each
        // appear twice, so each of those values fills two places.
        return "/html5/pages/%7$s/chart/%1$s?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s&tokenId=%8$s&clientId=%9$s";
    }
}

package common.app.base.chart;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ChartMessage;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

/**
 * A statistics chart drawn by an H5 page of the platform. The page's address comes from
 * getChartUrl (by default getChartPath, with its nine placeholders filled in the order group id,
 * from user, start date, end date, time type, template id, app type, and two empty ones, on
 * WebUrls' base address). What the page reports through the "jsObj" bridge reaches bindItem on
 * the main thread; an item with key "title" sets the chart title.
 * Arguments: "group_id", "userId", "startDate", "endDate", "time_type", "template_id", "app_type".
 */
public abstract class BaseChartFragment extends BaseFragment {

    private static final int MSG_CHART = 1;

    @SimpleAutowire("group_id")
    private String groupId;
    @SimpleAutowire("userId")
    private String fromUserId;
    @SimpleAutowire("startDate")
    private String startDate;
    @SimpleAutowire("endDate")
    private String endDate;
    @SimpleAutowire("time_type")
    private String timeType;
    @SimpleAutowire("template_id")
    private String templateId;
    @SimpleAutowire("app_type")
    private String appType;

    protected TextView chartTitleView;
    protected MGWebView webView;

    private final Handler chartHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_CHART && isAdded() && msg.obj instanceof ChartMessage) {
                bindItem((ChartMessage) msg.obj);
            }
            return true;
        }
    });

    /**
     * The page path, a format string with placeholders %1$s to %9$s.
     */
    public abstract String getChartPath();

    public String getChartUrl() {
        return WebUrls.getBaseUrl() + String.format(getChartPath(), StringUtils.nullToEmpty(groupId),
                StringUtils.nullToEmpty(fromUserId), StringUtils.nullToEmpty(startDate), StringUtils.nullToEmpty(endDate),
                StringUtils.nullToEmpty(timeType), StringUtils.nullToEmpty(templateId), StringUtils.nullToEmpty(appType), "", "");
    }

    /**
     * One item the page reported.
     */
    protected void bindItem(ChartMessage item) {
        if ("title".equalsIgnoreCase(item.getKey()) && chartTitleView != null) {
            chartTitleView.setText(StringUtils.nullToEmpty(item.getTitle()));
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimeType() {
        return timeType;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getAppType() {
        return appType;
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.base_chart_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chartTitleView = (TextView) view.findViewById(R.id.chart_title);
        webView = (MGWebView) view.findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        webView.addJavascriptInterface(new MGWebView.JsInterface(chartHandler, MSG_CHART), "jsObj");
        webView.loadUrl(getChartUrl());
    }

    @Override
    public void onDestroyView() {
        chartHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}

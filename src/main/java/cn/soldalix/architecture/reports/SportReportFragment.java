/*
 * Shows a report web page from the server in a WebView, taking the page address, the title and
 * whether to show the title bar from the arguments.
 */
package cn.soldalix.architecture.reports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 运动数据报表：服务器的报表页面 "extra_url"（路径或完整地址），标题 "page_title"；"need_header" 为 false
 * 时（作为标签页）不显示标题栏。
 */
@FragmentName("SportReportFragment")
public class SportReportFragment extends BaseFragment {

    private WebView webView;

    @Override
    protected int popBackStackSelf() {
        return R.layout.report_web;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Missing flag means a title bar is shown; false hides it, as when the page is embedded.
        if (!args.getBoolean("need_header", true)) {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else {
            UIAction.setTitle(this, StringUtils.emptyIfNull(args.getString("page_title")));
        }
        webView = (WebView) view.findViewById(R.id.report_web_view);
        // The report pages need JavaScript to render.
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open inside this view instead of leaving the app.
        webView.setWebViewClient(new WebViewClient());
        String url = args.getString("extra_url");
        // Without an address nothing is loaded and the view stays blank.
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(WebUrls.getFullUrl(url));
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view and the field cleared, so the next view gets a
        // new one.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}

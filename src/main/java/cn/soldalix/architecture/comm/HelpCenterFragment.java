/*
 * Shows the help center page inside this screen. onViewCreated loads the help path, made absolute
 * by WebUrls, into a WebView with JavaScript on. The title-bar back button walks back through the
 * WebView's history before leaving the page, and onDestroyView destroys the WebView.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 帮助中心：服务器的帮助页面（网页，和其他 webpage 页面一样按 path 取），页面里的链接在本页打开，
 * 返回键先回到上一个帮助页面。
 */
@FragmentName("HelpCenterFragment")
public class HelpCenterFragment extends BaseFragment {

    /** 帮助中心页面的路径 */
    static final String HELP_CENTER_PATH = "/rest/webpage/index?path=help-center&name=index";

    private WebView webView;

    public static Intent createIntent(Context context) {
        return NormalActivity.createIntent(context, HelpCenterFragment.class);
    }

    @Override
    protected int popBackStackSelf() {
        return R.layout.help_center;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitle(this, R.string.help_center);
        webView = (WebView) view.findViewById(R.id.help_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(WebUrls.getFullUrl(HELP_CENTER_PATH));
    }

    @Override
    protected void onLeftClick(View v, int id) {
        // Each tap goes back one page while history remains. Only from the first help page does
        // the default back handling run.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onLeftClick(v, id);
    }

    @Override
    public void onDestroyView() {
        // Cleared after destroy, so the back handler's null check skips a WebView that is already
        // gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}

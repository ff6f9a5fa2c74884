package com.chinamobile.mcloud.sdk.common.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkRows;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

/**
 * The SDK's web page (the member centre of CloudSdkJumpManager.jumpMemberWeb, the function card's advert
 * links): the page at the "URL" extra, titled by the page.
 */
@Route(path = "/common/cloudSdk/CloudSdkWebViewActivity")
public class CloudSdkWebViewActivity extends CloudSdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = CloudSdkRows.page(this, "");
        final CloudSdkTitleBar titleBar = (CloudSdkTitleBar) page.getChildAt(0);
        WebView webView = new WebView(this);
        titleBar.setBackClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleBar.setTitle(view.getTitle());
            }
        });
        page.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(page);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}

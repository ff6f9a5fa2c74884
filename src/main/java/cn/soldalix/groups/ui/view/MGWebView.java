/*
 * A WebView whose nested client classes adapt the platform callbacks. The platform methods are
 * final; they cast the WebView to MGWebView and call overridable methods that take MGWebView, and
 * subclasses override those instead. The clients therefore work only on an MGWebView, or the cast
 * throws. JsInterface parses JSON sent by page script into a ChartMessage and posts it to a
 * Handler, so the work runs on that Handler's thread rather than the JavaScript bridge's.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soldalix.groups.logic.transport.data.ChartMessage;
import cn.soldalix.groups.utils.JsonUtils;

/**
 * 应用的 WebView。WebClient / ChromeClient 把 WebView 的回调转成带 MGWebView 的方法
 * （onPageLoadStarted、onPageLoadFinished、onPageLoadFailed、shouldOverrideUrl、onReceivedTitle ...），
 * JsInterface 是网页调用应用的入口。
 */
public class MGWebView extends WebView {

    public MGWebView(Context context) {
        super(context);
    }

    public MGWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 网页里的 jsObj：jsAction(json) 把一条 ChartMessage（action、data ...）作为 what 消息交给 handler。
     * 解析不了的内容不发送。
     */
    public static class JsInterface {
        /**
         * Receives the parsed messages; its looper decides which thread handles them.
         */
        private final Handler handler;
        private final int what;

        public JsInterface(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        /**
         * The annotation is what exposes this method to page script.
         */
        @JavascriptInterface
        public void jsAction(String json) {
            ChartMessage message;
            try {
                // Malformed JSON makes Gson throw an unchecked exception, which is swallowed so
                // that nothing is sent.
                message = JsonUtils.getGson().fromJson(json, ChartMessage.class);
            } catch (RuntimeException e) {
                return;
            }
            // Gson returns null for null or empty input, so such calls are dropped as well.
            if (message != null) {
                handler.obtainMessage(what, message).sendToTarget();
            }
        }
    }

    /**
     * 页面回调。链接默认在本 WebView 里打开：shouldOverrideUrl 交给 onOverrideUrl，二者默认都返回 false。
     */
    public static class WebClient extends WebViewClient {

        /** Whether the page's message type is one the app can open (set by the screen that owns the page). */
        protected boolean messageTypeSupported;

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            onPageLoadStarted((MGWebView) view, url, favicon);
        }

        public void onPageLoadStarted(MGWebView view, String url, Bitmap favicon) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onPageLoadFinished((MGWebView) view, url);
        }

        public void onPageLoadFinished(MGWebView view, String url) {
        }

        @Override
        @SuppressWarnings("deprecation")
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onPageLoadFailed((MGWebView) view, errorCode, description, failingUrl);
        }

        public void onPageLoadFailed(MGWebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        @SuppressWarnings("deprecation")
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Does not call super. The decision ends in onOverrideUrl, whose default of false lets
            // the WebView load the URL itself.
            return shouldOverrideUrl((MGWebView) view, url);
        }

        /**
         * Overriding this replaces the whole decision, while onOverrideUrl is the narrower hook
         * for handling a link.
         */
        public boolean shouldOverrideUrl(MGWebView view, String url) {
            return onOverrideUrl(view, url);
        }

        /** true：应用自己处理了这个链接，WebView 不再打开 */
        public boolean onOverrideUrl(MGWebView view, String url) {
            return false;
        }
    }

    /** 标题和选文件的回调 */
    public static class ChromeClient extends WebChromeClient {

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The cast makes the MGWebView overload the more specific match, so this call does not
            // recurse.
            onReceivedTitle((MGWebView) view, title);
        }

        public void onReceivedTitle(MGWebView view, String title) {
        }

        @Override
        public final boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                               FileChooserParams fileChooserParams) {
            // The cast selects the MGWebView overload below.
            return onShowFileChooser((MGWebView) view, filePathCallback, fileChooserParams);
        }

        public boolean onShowFileChooser(MGWebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // false tells the WebView the callback will not be used, so no chooser opens unless a
            // subclass handles it and returns true.
            return false;
        }
    }
}

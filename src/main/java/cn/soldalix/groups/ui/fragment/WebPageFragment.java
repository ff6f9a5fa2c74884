/*
 * Hosts a WebView page and bridges it to native screens. onCreate reads the arguments that choose
 * the layout, buttons and URL, onViewCreated wires the views and web clients, and
 * onActivityCreated sets up WebView settings, registers the JavaScript bridge and loads the page
 * through loadUrl, which adds client, token and group headers. Calls from the page arrive on
 * handler6 as what 5 and are dispatched by action in handleWeb, which opens other screens, starts
 * pickers or sends requests. Their results return through onActivityResult and dispatchResponse
 * and are often reported back to the page through wc.jsAction. A casting mode (fromVc) adds a
 * doodle layer and an option bar that feed PainterEventManager, and a chart mode builds a switch
 * bar from setSwitchBarData before the page loads.
 */
package cn.soldalix.groups.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soldalix.appraisal.ui.AppraisalIntents;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.AppEnvironment;
import cn.soldalix.groups.logic.CardRequester;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.DownloadListenerHolder;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.PainterEventManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CardListData;
import cn.soldalix.groups.logic.transport.data.ChartMessage;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.data.DoodleData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupUpdateRequest;
import cn.soldalix.groups.logic.transport.data.MediaUploadInfo;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SwitchItem;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.web.WebUrls;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.ViewMessage;
import cn.soldalix.groups.ui.ViewOfficalAccountMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.SwitchAdapter;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.ui.view.OptionPicker;
import cn.soldalix.groups.ui.view.PublishMessageFooter;
import cn.soldalix.groups.ui.view.VcDoodleView;
import cn.soldalix.groups.ui.view.VcOptionBar;
import cn.soldalix.groups.utils.BitmapUtils;
import cn.soldalix.groups.utils.BleScanner;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.DensityUtil;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.ShareHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UrlUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.timer.ScheduledTask;
import cn.soldalix.groups.utils.timer.StatsReporter;
import cn.soldalix.hardware.band.AboutBandFragment;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 网页页面, 使用{@link cn.soldalix.groups.ui.view.MGWebView}实现, 支持JavaScript双向调用
 */
@FragmentName("WebPageFragment")
public class WebPageFragment extends BaseResponseFragment
        implements View.OnClickListener, OptionPicker.OnOptionSelectedListener, ConditionChecker,
        VcDoodleView.DrawListener, VcOptionBar.OptionBarListener, SwitchAdapter.SwitchItemListener {

    /**
     * Message type from the arguments. It is compared against fixed codes to choose the two-line
     * title, the title bar height, the token parameter name in loadUrl, an extra userId header,
     * and the flag passed to PageWebViewClient.
     */
    protected String messageType;
    /**
     * Y position of the last ACTION_DOWN on the web view, kept only in casting mode without
     * doodle. ACTION_UP compares against it to detect a vertical swipe of more than 100 px.
     */
    private float touchDownY;
    /**
     * Single-URI chooser callback, settled by request code 1 or by any non-OK result. It is set to
     * null right after it is called, so it is answered once.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Page titles keyed by URL. onReceivedTitle creates and fills it, and onPageLoadStarted reads
     * it so that a page visited before shows its title while it loads; onDestroyView clears it.
     */
    private HashMap<String, String> titleCache;
    /**
     * Callback handed over by onShowFileChooser through openImageChooser. Request code 2 answers
     * it with one URI or an empty array, a cancel answers it with an empty array, and it is then
     * set to null.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    /**
     * Share link set by the page's 'title' action. While it is non-empty, the right title button
     * opens the forward dialog instead of the more dialog.
     */
    private String shareUrl;
    private boolean landscape;
    /**
     * Forward title, built as group name plus page title, with null parts treated as empty. The
     * forward option does nothing while this or shareUrl is empty.
     */
    private String shareTitle;
    /**
     * Bridge object created in onViewCreated with handler6 and what 5, then registered as "jsObj"
     * in onActivityCreated. It must therefore exist before onActivityCreated runs.
     */
    private MGWebView.JsInterface jsInterface;
    private OptionPicker forwardDialog;
    private PublishMessageFooter publishFooter;
    private String currentUrl;
    /**
     * Bridge message waiting for a result from another screen: the image picker (code 5) or the
     * grow record screen (code 7). Its action picks the metadata key and the action echoed back to
     * the page, and its ids pick the metadata owner.
     */
    private ChartMessage pendingJsMessage;
    private Uri attachmentUri;
    /**
     * File id sent in the last uploadMetaData call. The page receives it as 'value' once the
     * metadata reply succeeds.
     */
    private String uploadedValue;
    private String attachmentId;
    /**
     * Holds the group number, not a message id. The message-detail reply reads it to look up the
     * local group record before opening the message.
     */
    private String pendingMessageId;
    /**
     * Attachment record looked up in showMoreDialog. It is reused when the download or open option
     * is picked, so it reflects the state at the time the dialog was built.
     */
    private ContentHelper.AttachmentRecord attachment;
    private boolean yearBook;
    private boolean fromVc;
    private String displayModel;
    private boolean fromVbracelet;
    private String contactId;
    private boolean fromVs;
    private String year;
    private String parentId;
    private LinearLayout subTitleLayout;
    private VcOptionBar optionBar;
    private TextView firstTitleView;
    private VcDoodleView doodleView;
    private TextView secondTitleView;
    /**
     * Computed only in casting mode, from the page title. It decides whether the doodle view and
     * pen tools are shown, and whether choosing a target picks a relation or starts screen sharing
     * directly.
     */
    private boolean doodleEnabled;
    private String subTitle;
    private UIAction.PayResultReceiver payResultReceiver;
    private OptionPicker payDialog;
    /**
     * Order id parsed in showPayDialog. It is sent in the pay-info request and returned to the
     * page as the id of the pay result.
     */
    private Long payOrderId;
    private View emptyView;
    private CrmPlanDetailData.SwitchBarData switchBarData;
    private View switchBar;
    private TextView chartTitleView;
    private RecyclerView switchList;
    private SwitchAdapter switchAdapter;
    protected String startDate;
    protected String endDate;
    /**
     * Query string built from startDate and endDate in bindChartViews. It is appended to the chart
     * URL and to each switch item URL when that item is clicked.
     */
    private String dateParams;
    private String gradeId;
    private String gradeName;
    private boolean fromSportEvery;
    private boolean fromVbadge;
    private Long itemId;
    private String cardId;
    private LoadingDialog alertDialog;
    private UserManager userManager;
    private boolean fromLyApp;
    protected MGWebView webView;
    private TextView titleView;
    /**
     * Display width and height, read only in casting mode. They are sent with every doodle stroke
     * and screenshot and passed to the doodle view.
     */
    private int screenWidth;
    private String pageTitle;
    private int screenHeight;
    private String pageUrl;
    /**
     * Pen colour and size sent with every doodle stroke. applyDoodleData replaces the whole object
     * with the incoming config, and the colour and stroke listeners update it in place.
     */
    private DoodleData.PaintConfig paintConfig;
    private ProgressBar progressBar;
    private OptionPicker exitDialog;
    private ImageButton rightImageButton;
    private GroupRelationInfo groupRelation;
    private Button rightTextButton;
    /**
     * One field shared by registerReceivers and registerSportReceiver. Both skip registration
     * while it is non-null, so the first of the two to run decides which broadcast action the
     * receiver hears.
     */
    private CommonBroadcastReceiver commonReceiver;
    private OptionPicker moreDialog;
    /**
     * When set, the back button starts invisible. onPageLoadFinished then shows it only while the
     * WebView has history to go back to.
     */
    private boolean hideInitialBack;
    protected String groupNumber;
    private ImageButton backButton;
    protected String groupId;
    /**
     * Consulted by handler case 1 before closing. Returning true from shouldIntercept keeps the
     * page open.
     */
    private MessageInterceptor messageInterceptor;
    protected String groupType;
    /**
     * Last load error code, written by onPageLoadFailed.
     */
    private int errorCode;
    protected String groupName;
    /**
     * Set after a relation is picked (request code 3) and cleared by refreshGroupRelation. While
     * it is set, check() lets back proceed in casting mode without showing the exit dialog.
     */
    private boolean relationSelected;
    /**
     * 右边按钮是否可以使用
     */
    private boolean rightButtonEnabled = true;
    /**
     * header 是否显示
     */
    public Boolean needHeader = true;
    /**
     * Makes the next onPageLoadFinished call wc.refresh() once and then reset the flag. Handler
     * case 9 sets it.
     */
    private boolean needReload = false;

    /**
     * Central queue for UI work posted from broadcasts, the pay receiver, the JavaScript bridge,
     * title updates and delayed screenshots. Handler(Callback) binds to the looper of the thread
     * that builds the fragment. Returning false lets the Handler's own handleMessage run, which
     * does nothing for a plain Handler, so the return value does not change behaviour here.
     */
    private Handler handler6 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Delayed messages, such as screenshots posted 500 or 1000 ms ahead, can arrive after
            // the fragment is detached. This guard drops them before getActivity or any views are
            // touched.
            if (!isAdded()) {
                return false;
            }
            switch (msg.what) {
                case 1: {
                    // An interceptor can veto the close; with no interceptor set, the page always
                    // closes.
                    if (messageInterceptor != null && messageInterceptor.shouldIntercept(WebPageFragment.this)) {
                        return false;
                    }
                    closeSelf();
                }
                break;
                case 2: {
                    // Badge pages always show the fixed badge title and ignore titles sent by the
                    // page.
                    if (fromVbadge) {
                        titleView.setText(R.string.ble_badge_title);
                        return false;
                    }
                    if (titleView != null && !StringUtils.isEmpty(pageTitle)) {
                        titleView.setText(pageTitle);
                        // The TRUE tag marks a title set by the page bridge. From then on
                        // onReceivedTitle and the title cache leave titleView unchanged, so the
                        // page's own choice wins over document titles.
                        titleView.setTag(Boolean.valueOf(true));
                    }
                }
                break;
                case 3: {
                    // The data of the 'screen' bridge action. setOrientation compares it with the
                    // string form of AnswerFlags.YES: a match locks landscape, anything else goes
                    // portrait.
                    String orientation = (String) msg.obj;
                    setOrientation(orientation);
                }
                break;
                case 4:
                    onScreenshot();
                    break;
                case 5:
                    return handleWeb(msg);
                case 7: {
                    // Intent from the casting push broadcast. Its "text" extra names a draft file
                    // inside the draft directory for parentId, which holds a serialized
                    // DoodleData.
                    Intent intent = (Intent) msg.obj;
                    if (intent == null) {
                        return false;
                    }
                    String text = intent.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return false;
                    }

                    DoodleData doodleData = Utility.readDraft(getActivity(), parentId, text, DoodleData.class);

                    // 处理完删除草稿
                    File file = Utility.getDraftDir(getActivity(), parentId);
                    // The draft is deleted whether or not it parsed, so an unreadable draft is not
                    // read again on a later push.
                    File f = new File(file, text);
                    if (f.exists()) {
                        f.delete();
                    }
                    if (doodleData == null) {
                        return false;
                    }
                    applyDoodleData(doodleData);
                }
                break;
                case 8: {
                    Intent intent = (Intent) msg.obj;
                    if (intent == null) {
                        return false;
                    }
                    // This local shadows the errorCode field; it is the pay result code from the
                    // broadcast and leaves the WebView load error field unchanged.
                    String errorCode = intent.getStringExtra("errorCode");
                    if ("-1".equals(errorCode)) {
                        showToast(getString(R.string.confirm_select_greeting_card_pay_failed));
                    } else if ("0".equals(errorCode)) {
                        showToast(getString(R.string.confirm_select_greeting_card_pay_ok));
                    } else if ("-2".equals(errorCode)) {
                        showToast(getString(R.string.confirm_select_greeting_card_pay_cancelled));
                    }

                    // 支付结果回传给网页: -1 发生错误, 0 成功, -2 取消
                    if (CardTypeUtil.canEvaluateJavascript()) {
                        // The page gets a JSON message with the order id from showPayDialog, the
                        // raw error code and action 'pay'. For example, order 7 cancelled gives id
                        // "7" and errorCode "-2". Codes other than the three listed show no toast
                        // but are still passed on. Without evaluateJavascript support, nothing is
                        // sent.
                        ChartMessage chartMessage = new ChartMessage();
                        chartMessage.setId(String.valueOf(payOrderId));
                        chartMessage.setErrorCode(errorCode);
                        chartMessage.setAction("pay");
                        String javascript = "javascript:wc.jsAction('" + chartMessage.toJson() + "')";
                        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                }
                break;
                case 9: {
                    // The sport-data broadcast refreshes the page at once. needReload stays true
                    // afterwards, so the next finished load runs wc.refresh() once more and then
                    // clears it.
                    needReload = true;
                    if (needReload) {
                        refreshWebPage();
                    }
                }
                break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already set fromVc by the time this runs, so getLayoutResId can choose the
        // layout.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected int getLayoutResId() {
        // Casting pages use bar_web_page and every other page uses web_page. onViewCreated
        // null-checks the doodle view and the option bar because it runs for both layouts.
        if (fromVc) {
            return R.layout.bar_web_page;
        }
        return R.layout.web_page;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // needHeader comes from "need_header" in onCreate and defaults to true, so the header
        // stays unless the caller turns it off.
        if (!needHeader) {
            Utility.hideHeader(getView(), getActivity());
        }

        // webView was assigned in onViewCreated, which the fragment lifecycle runs before
        // onActivityCreated.
        WebSettings webSettings = webView.getSettings();
        // 设置WebView默认运行JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 设置WebView支持localStorage
        webSettings.setDomStorageEnabled(true);
        // Caching stays on unless the arguments set "disable_cache".
        boolean disableCache = false;
        // 禁用文件访问
        webSettings.setAllowFileAccess(false);
        // Pages are also barred from reaching other origins through file URLs, in line with file
        // access being off.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // setMixedContentMode exists only from API 21. Compatibility mode lets an HTTPS page load
        // some HTTP subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        Bundle args = getArguments();
        if (args != null) {
            // Callers can turn off long press, which also stops the WebView's long-press text
            // selection and context menu.
            if (args.getBoolean("disable_long_click", false)) {
                webView.setLongClickable(false);
            }
            disableCache = args.getBoolean("disable_cache", false);
        }

        // 设置缓存模式
        if (disableCache) {
            // 不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            // When caching is allowed, the cache mode and storage are left to
            // Utility.setupWebCache.
            Utility.setupWebCache(webView);
        }

        Utility.initWebEnvironment(getActivity());
        // Page scripts reach the app through the name "jsObj". The interface was built with
        // handler6 and 5, the what value that handler6 sends to handleWeb.
        webView.addJavascriptInterface(jsInterface, "jsObj");

        // If bindChartViews already set pageUrl from the switch bar, it carries dateParams here
        // and was loaded once in onViewCreated.
        if (StringUtils.isNotEmpty(pageUrl)) {
            loadUrl(pageUrl);
        }
        if (publishFooter != null) {
            publishFooter.bind(this, messageType, groupId, groupNumber, groupName, groupType,
                    isInDualPanel(), getCurrentUserId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the fragment has been removed; the guard stops it from
        // touching views or callbacks.
        if (!isAdded()) {
            return;
        }

        if (Activity.RESULT_OK != resultCode) {
            // 取消掉web定义的操作
            super.onActivityResult(requestCode, resultCode, data);
            // Any non-OK result, whatever the request code, settles pending WebView chooser
            // callbacks: null for the single-URI one, an empty array for the multi one. The
            // WebView's file request is therefore answered rather than left open.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathsCallback != null) {
                filePathsCallback.onReceiveValue(new Uri[0]);
                filePathsCallback = null;
            }
            return;
        }

        switch (requestCode) {
            case 1: {
                if (filePathCallback == null) {
                    return;
                }
                // A successful result may come with no intent, in which case the page gets a null
                // URI.
                Uri result = data == null ? null : data.getData();

                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
            break;

            case 2: {
                if (filePathsCallback == null) {
                    return;
                }
                Uri result = data == null ? null : data.getData();
                // The multi-file callback always gets an array: one URI when the picker returned
                // data, otherwise an empty array.
                if (result != null) {
                    filePathsCallback.onReceiveValue(new Uri[]{result});
                } else {
                    filePathsCallback.onReceiveValue(new Uri[0]);
                }
                filePathsCallback = null;
            }
            break;

            case 3: {
                if (data == null) {
                    return;
                }
                String json = data.getStringExtra("text");
                if (StringUtils.isEmpty(json)) {
                    return;
                }
                // A null result from fromJson ends here, before relationSelected is set, so
                // check() keeps asking for an exit confirmation.
                groupRelation = GroupRelationInfo.fromJson(json);
                if (groupRelation == null) {
                    return;
                }
                relationSelected = true;
                optionBar.setRelationName(groupRelation.getName());
            }
            break;

            // Image picked for a modifyGroupImage, modifyGroupLogo or modifyUserImage action. Only
            // the first path is used, and only if the file exists. The upload reply reaches
            // dispatchResponse, where a file id continues into uploadMetaData.
            case 5: {
                if (pendingJsMessage == null) {
                    return;
                }
                if (data == null) {
                    return;
                }
                String[] paths = data.getStringArrayExtra("selected_paths");
                if (paths == null || paths.length <= 0) {
                    return;
                }
                String path = paths[0];
                if (StringUtils.isEmpty(path)) {
                    return;
                }
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }

                // The loading dialog shown here is dismissed on each failure path of the upload
                // reply, or after the metadata reply.
                showLoadingById(R.string.submitting_data, false);
                // ensureHandler runs before each request this class sends, with a
                // WeakRefResponseListener wrapping this fragment as the receiver of the reply.
                ensureHandler();
                DownloadListenerHolder.getInstance(getActivity().getApplicationContext()).
                        uploadFile(path, file.getName(), null, null, new WeakRefResponseListener(this));
            }
            break;

            case 6: {
                if (data == null) {
                    return;
                }
                // The year chosen on the calendar is kept in the field. uploadMetaData also sends
                // it with later metadata uploads.
                year = data.getStringExtra("year");
                if (StringUtils.isEmpty(year)) {
                    return;
                }
                // With a contact, the year page is addressed per student. For example, contactId
                // "c1" and year Y load ZONE_YEAR_URL + "?studentId=c1&year=Y".
                if (!StringUtils.isEmpty(contactId)) {
                    String url = WebUrls.fullUrl(WebUrls.ZONE_YEAR_URL)
                            + "?studentId=" + contactId + "&year=" + year;
                    loadUrl(url);
                } else {
                    // Without a contact, the group number is used. For example, group "g" with no
                    // displayModel loads ZONE_YEAR_URL + "?groupId=g&year=Y".
                    String url = WebUrls.fullUrl(WebUrls.ZONE_YEAR_URL)
                            + (StringUtils.isEmpty(groupNumber) ? "" : ("?groupId=" + groupNumber))
                            + "&year=" + year
                            + (StringUtils.isEmpty(displayModel) ? "" : ("&display" + displayModel));
                    loadUrl(url);
                }
            }
            break;

            case 7: {
                // After the grow record screen, the page is told the pending action finished. Only
                // the action is echoed, with no data.
                if (CardTypeUtil.canEvaluateJavascript()) {
                    if (pendingJsMessage == null) {
                        return;
                    }
                    ChartMessage chartMessage = new ChartMessage();
                    chartMessage.setAction(pendingJsMessage.getAction());
                    String javascript = "javascript:wc.jsAction('" + chartMessage.toJson() + "')";
                    webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                }
            }
            break;

            case 8: {
                // A successful return from the band screen (code 8) ends this page with an empty
                // result intent.
                returnResult(new Intent());
            }
            break;

            // Codes this class does not use, such as the one for
            // startActivityForResultWithCallback, go to the base class.
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches title bar and footer clicks by view id. The right image button's meaning
        // depends on page state, checked in the order yearbook, share link, group type.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // The back arrow first cancels any BLE diagnosis started for this page, then lets the
            // activity handle back, which reaches check().
            stopDiagnosis();
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            // On yearbook pages the right button opens the year calendar. The chosen year returns
            // as request code 6 and reloads the page.
            if (yearBook) {
                // 日历
                Intent intent = NormalActivity.yearCalendarIntent(getActivity(), groupNumber, contactId);
                startActivityForResult(intent, 6);
                return;
            }

            // 含有分享链接显示分享选项
            if (!StringUtils.isEmpty(shareUrl)) {
                // A share link sent by the page takes priority over the more dialog.
                showForwardDialog();
                return;
            }
            // Only group type "5" goes on to the group info screen; every other type gets the more
            // dialog.
            if (!"5".equals(groupType)) {
                showMoreDialog();
                return;
            }
            // The info screen opens only when a group number is present, even though it is built
            // from groupId and groupName.
            if (groupNumber == null) {
                return;
            }
            startActivity(NormalActivity.groupInfoIntent(getActivity(), groupId, groupName));
        } else if (id == R.id.evaluate_covert) {
            // A grade id opens grade evaluation for that grade.
            if (StringUtils.isNotEmpty(gradeId)) {
                Intent intent = NormalActivity.gradeEvaluateIntent(getActivity(), gradeId, gradeName, groupId, groupNumber);
                startActivity(intent);
            } else {
                // Without a grade id, a page opened from the sport flow sets result 8 on the
                // activity and closes.
                if (fromSportEvery) {
                    getActivity().setResult(8);
                    closeSelf();
                }
            }
        } else if (id == R.id.tittle_bar_right_btn) {
            // On "1123" pages this button carries the exam tabulation label, but the click only
            // closes the page when fromLyApp is set.
            if (fromLyApp) {
                closeSelf();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // pageUrl is replaced only when "page_url" is present, so a value given through
            // setPageUrl before onCreate survives.
            if (args.containsKey("page_url")) {
                pageUrl = args.getString("page_url");
            }
            if (!StringUtils.isEmpty(pageUrl)) {
                // Normalization runs once here. Later URLs from the switch bar or the bridge are
                // loaded as given.
                pageUrl = Utility.normalizeUrl(pageUrl);
            }
            pageTitle = args.getString("page_title");
            groupNumber = args.getString("group_number");
            groupType = args.getString("group_type");
            groupId = args.getString("group_id");
            groupName = args.getString("group_name");
            landscape = args.getBoolean("landscape", false);
            messageType = args.getString("message_type");
            hideInitialBack = args.getBoolean("hide_initial_back", false);

            args.getBoolean("extra_show_right_buttom", true);

            if (args.containsKey("attachment_uri")) {
                attachmentUri = (Uri) args.getParcelable("attachment_uri");
            }
            if (args.containsKey("attachment_id")) {
                attachmentId = args.getString("attachment_id");
            }
            if (args.containsKey("display_model")) {
                displayModel = args.getString("display_model");
            }
            if (args.containsKey("contact_id")) {
                contactId = args.getString("contact_id");
            }
            if (args.containsKey("year")) {
                year = args.getString("year");
            }

            fromSportEvery = args.getBoolean("extra_from_every_sport", false);
            fromVbadge = args.getBoolean("from_vbadge", false);
            // Bundle.getLong returns 0 when "id" is absent, so itemId is never null after this
            // line.
            itemId = args.getLong("id");
            cardId = args.getString("card_id", "");

            yearBook = args.getBoolean("year_book", false);

            fromVc = args.getBoolean("from_vc");
            fromVs = args.getBoolean("from_vs", false);
            fromLyApp = args.getBoolean("from_ly_app", false);
            fromVbracelet = args.getBoolean("from_vbracelet");
            // Casting mode: it locks landscape, picks doodle mode from the title, and keeps the
            // screen on and visible over the lock screen.
            if (fromVc) {
                parentId = args.getString("parent_id");
                setOrientation(String.valueOf(Constants.AnswerFlags.YES));
                // The doodle flag is fixed here for the page's lifetime; onViewCreated reads it to
                // show or hide the doodle tools.
                doodleEnabled = Utility.isDoodleTitle(pageTitle);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // The type marker is appended with the right separator. For example, "p?a=1"
                // becomes "p?a=1&type=1" and "p" becomes "p?type=1".
                if (pageUrl.contains("?")) {
                    pageUrl += "&type=1";
                } else {
                    pageUrl += "?type=1";
                }
            }
            subTitle = args.getString("sub_title");
            if (args.containsKey("start_time")) {
                startDate = args.getString("start_time");
            }
            if (args.containsKey("end_time")) {
                endDate = args.getString("end_time");
            }
            if (args.containsKey("grade_id")) {
                gradeId = args.getString("grade_id");
                gradeName = args.getString("grade_name");
            }

            // need_header defaults to true, the same as the field's initial value.
            needHeader = args.getBoolean("need_header", true);
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown follows the view's lifetime: it destroys the WebView, drops dialogs and
        // receivers, and stops the band timer so nothing calls back into a dead view.
        super.onDestroyView();

        if (webView != null) {
            // The WebView is hidden before destroy, so a frame from a view that is being destroyed
            // is not drawn.
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        if (moreDialog != null) {
            moreDialog.destroy();
            moreDialog = null;
        }
        // Receivers registered by the pay flow, casting mode or the band page are removed here.
        // Each field is set to null, so they can be registered again if the view is rebuilt.
        unregisterReceivers();
        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            exitDialog = null;
        }
        if (titleCache != null) {
            titleCache.clear();
        }
        // 停止vband连接监测任务
        if (fromVbracelet) {
            // The tag matches the one given to the repeating 15-second band check in
            // onViewCreated.
            StatsReporter.getInstance().cancel("tag_timer_check_vband");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.onPause and onResume exist only from HONEYCOMB. Pausing stops page timers and
        // media while the fragment is not visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (webView != null) {
                webView.onResume();
            }
        }
        // Landscape full screen is applied on every resume, but only when a URL is set.
        if (StringUtils.isEmpty(pageUrl)) {
            return;
        }
        if (landscape) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            UIAction.enterFullScreen(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button gets extra horizontal padding on fromVs pages, and may start hidden for
        // hideInitialBack.
        backButton = UIAction.setupLeftButton(view, R.drawable.ic_back, this);
        if (fromVs && backButton != null) {
            // 增加返回键的点击面积
            int value = DensityUtil.dp2px(getActivity(), 30);
            backButton.setPadding(value, 0, value, 0);
        }
        if (hideInitialBack) {
            backButton.setVisibility(View.INVISIBLE);
        }
        titleView = (TextView) view.findViewById(R.id.title_text);
        progressBar = (ProgressBar) view.findViewById(R.id.title_right_btn);
        webView = (MGWebView) view.findViewById(R.id.webview);
        // The WebView client receives the message-type flag, and the Chrome client supplies titles
        // and the file chooser. The bridge object is created here and registered later in
        // onActivityCreated.
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new PageWebViewClient(isMessageTypeSupported()));
        webView.setWebChromeClient(new PageChromeClient());
        jsInterface = new MGWebView.JsInterface(handler6, 5);

        // A title passed in the arguments is shown at once. onReceivedTitle may replace it unless
        // the page bridge has set a title.
        if (pageTitle != null) {
            titleView.setText(pageTitle);
        }

        rightImageButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
        rightImageButton.setOnClickListener(this);

        // "1123" pages replace the single title with two lines: pageTitle first, then subTitle or,
        // when that is empty, the group name.
        if (!StringUtils.isEmpty(messageType) && "1123".equals(messageType)) {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            subTitleLayout = (LinearLayout) view.findViewById(R.id.sub_tittle_view);
            firstTitleView = (TextView) view.findViewById(R.id.first_title_text);
            secondTitleView = (TextView) view.findViewById(R.id.second_title_text);
            firstTitleView.setText(StringUtils.nullToEmpty(pageTitle));
            secondTitleView.setText(StringUtils.nullToEmpty(StringUtils.isEmpty(subTitle) ? groupName : subTitle));
            subTitleLayout.setVisibility(View.VISIBLE);
            rightTextButton = (Button) view.findViewById(R.id.tittle_bar_right_btn);
            rightTextButton.setOnClickListener(this);
            rightTextButton.setText(R.string.exam_tabulation);
        } else {
            // setupRightButton returns the button it set up; yearbook pages get the calendar icon
            // and others the more icon.
            rightImageButton = UIAction.setupRightButton(view, yearBook ? R.drawable.bg_calendar : R.drawable.ic_more, this);
        }

        // The right button is hidden and disabled for activity-page URLs, band pages, fromLyApp
        // pages and when there is no URL. updateTitleButton applies the same rule after each load.
        if (pageUrl != null && !pageUrl.contains("/rest/activity/page/") && !fromVbracelet && !fromLyApp) {
            // When attachment arguments point to a record that is not in the local store, the
            // button is hidden and the method returns here. Everything below then stays unset: the
            // close button, doodle view, option bar, casting receivers, chart views, evaluate
            // button and band timer.
            if (attachmentUri != null && !StringUtils.isEmpty(attachmentId)
                    && ContentHelper.AttachmentRecord.query(getActivity(), attachmentUri, attachmentId, getCurrentUserId()) == null) {
                rightImageButton.setVisibility(View.GONE);
                rightButtonEnabled = false;
                return;
            }
            rightImageButton.setVisibility(View.VISIBLE);
        } else {
            rightImageButton.setVisibility(View.GONE);
            rightButtonEnabled = false;
        }

        if (fromLyApp) {
            Button closeButton = (Button) view.findViewById(R.id.tittle_bar_right_btn);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setText(R.string.close);
            closeButton.setOnClickListener(this);
        }

        // The doodle view is only in the casting layout. The pen starts at the small size, and the
        // colour resource and the string resource of the same name keep the view and paintConfig
        // in step.
        doodleView = (VcDoodleView) view.findViewById(R.id.doodle);
        if (doodleView != null) {
            paintConfig = new DoodleData.PaintConfig();
            paintConfig.setPenSize(Integer.valueOf((int) getResources().getDimension(R.dimen.vc_paint_small_size)));
            paintConfig.setPenColor(getString(R.string.vc_paint_read_color));
            doodleView.setColor(getResources().getColor(R.color.vc_paint_read_color));
            doodleView.setStrokeWidth(getResources().getDimension(R.dimen.vc_paint_small_size));
            doodleView.setOptionPerssion(true);
            doodleView.setDrawListener(this);

            if (!doodleEnabled) {
                doodleView.setVisibility(View.GONE);
            }
        }

        optionBar = (VcOptionBar) view.findViewById(R.id.vc_option_bar);
        if (optionBar != null) {
            optionBar.setOnOptionClick(this);
            // Without doodle mode, only the screen option stays on the bar; the pause, pen,
            // previous/next and clean controls are hidden.
            if (!doodleEnabled) {
                optionBar.setPauseVisibility(View.GONE);
                optionBar.setPenVisibility(View.GONE);
                optionBar.setScreenVisibility(View.VISIBLE);
                optionBar.setPrevNextVisibility(View.GONE);
                optionBar.setCleanVisibility(View.GONE);
            }
        }
        // Casting mode registers the push and pay receivers, hides the title bar and records the
        // display size. The doodle view and PainterEventManager use that size to scale strokes and
        // screenshots.
        if (fromVc) {
            registerReceivers();
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
            WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            screenWidth = manager.getDefaultDisplay().getWidth();
            screenHeight = manager.getDefaultDisplay().getHeight();

            doodleView.setScreenWidth(screenWidth);
            doodleView.setScreenHeight(screenHeight);
            // Without doodle mode, receivers only see screenshots, so a scroll must trigger a new
            // one.
            if (!doodleEnabled) {
                // 页面滑动后刷新投屏画面
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                touchDownY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                // For example, a press at y=200 released at y=350 moves 150 > 100
                                // and posts a screenshot 500 ms later. Returning false leaves the
                                // event to the WebView, so scrolling still works.
                                if (Math.abs(event.getY() - touchDownY) > 100.0F) {
                                    handler6.sendEmptyMessageDelayed(4, 500L);
                                }
                                break;
                            default:
                                break;
                        }

                        return false;
                    }
                });
            }
        }

        // Runs after webView is assigned, because bindChartViews may load the chart URL and change
        // the WebView's visibility and background.
        bindChartViews(view);

        // The footer button shows for grade pages and for sport pages. On sport pages it is
        // relabelled, and onClick sends result 8 to the activity.
        if (!StringUtils.isEmpty(gradeId) || fromSportEvery) {
            final Button evaluateButton = (Button) view.findViewById(R.id.evaluate_covert);
            if (fromSportEvery) {
                evaluateButton.setText(R.string.go_movement);
            }
            evaluateButton.setOnClickListener(this);
            evaluateButton.setVisibility(View.VISIBLE);
        }

        if (fromVbracelet) {
            registerSportReceiver();
            // 定时检查vband连接状态
            StatsReporter.TaskBuilder builder = StatsReporter.getInstance().newTask();
            builder.setTag("tag_timer_check_vband");
            builder.setInterval(15L, TimeUnit.SECONDS);
            builder.repeat();
            builder.setCallback(new ScheduledTask.Callback() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    if (!BleScanner.getInstance().isConnected()) {
                        ToastUtils.show(getActivity(), R.string.band_connect_timeout);
                    }
                }
            });
            builder.start();
        }

        if ("10041".equals(messageType)) {
            // On "10041" pages the title bar is shrunk to the height of the status bar.
            view.findViewById(R.id.title_bar).getLayoutParams().height = KeyboardUtils.getStatusBarHeight(getActivity());
        }
    }

    @Override
    public void onSelectTarget() {
        // Without doodle mode, screen sharing starts right away. With doodle mode, a relation is
        // picked first and returns as request code 3.
        if (!doodleEnabled) {
            Utility.startScreenShare(getActivity(), groupNumber, parentId, getCurrentUserId(), getCurrentUserId(), doodleEnabled);
            return;
        }
        Intent intent = NormalActivity.selectRelationIntent(getActivity(), groupNumber, parentId, "1", true);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onScreenshot() {
        // The option bar is hidden during capture so it is not in the image. The path is sent with
        // parentId and the display size.
        optionBar.setVisibility(View.GONE);
        String path = Utility.takeScreenshot(getActivity());
        if (StringUtils.isEmpty(path)) {
            return;
        }
        PainterEventManager.getInstance(getActivity().getApplicationContext())
                .sendScreenshot(path, parentId, "1", screenWidth, screenHeight);
        optionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void stop() {
        // Stopping from the option bar goes through the exit dialog; only its option 5 ends
        // casting.
        showExitDialog();
    }

    @Override
    public void onClean() {
        // The cleared canvas is captured a second later, so receivers get a screenshot without the
        // strokes.
        doodleView.clear();
        handler6.sendEmptyMessageDelayed(4, 1000L);
    }

    @Override
    public void onPrevious() {
        // Page turns are asked of the page through wc.postAction. When the script returns, the
        // strokes are cleared and the new page is captured after 1 s. Without evaluateJavascript
        // support, nothing happens.
        if (CardTypeUtil.canEvaluateJavascript()) {
            webView.evaluateJavascript("javascript:wc.postAction('prev')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    doodleView.clear();
                    handler6.sendEmptyMessageDelayed(4, 1000L);
                }
            });
        }
    }

    /**
     * Pause has no action here.
     */
    @Override
    public void onPauseClick() {}

    @Override
    public void next() {
        // Mirrors onPrevious with the 'next' action: it clears strokes and schedules a screenshot
        // once the script returns.
        if (CardTypeUtil.canEvaluateJavascript()) {
            webView.evaluateJavascript("javascript:wc.postAction('next')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    doodleView.clear();
                    handler6.sendEmptyMessageDelayed(4, 1000L);
                }
            });
        }
    }

    @Override
    public boolean check() {
        if (fromVc) {
            if (relationSelected) {
                return true;
            }
            showExitDialog();
            return true;
        } else if (fromVs) {
            closeSelf();
            return true;
        } else {
            handleBack();
            return true;
        }
    }

    @Override
    public void onDrawStart() {
        // The option bar collapses as soon as drawing starts so it does not cover the canvas.
        if (optionBar != null) {
            optionBar.collapse();
        }
    }

    @Override
    public void onDrawEnd(final List<DoodleData.DoodlePoint> points) {
        // A stroke with no points is not sent.
        if (points == null || points.isEmpty()) {
            return;
        }
        final PainterEventManager painter = PainterEventManager.getInstance(getActivity().getApplicationContext());
        // The stroke is sent through the painter's execute with the current paintConfig and screen
        // size, tagged with parentId and "1".
        painter.execute(new Runnable() {
            @Override
            public void run() {
                painter.sendDoodle(points, paintConfig, parentId, "1", screenWidth, screenHeight);
            }
        });
    }

    @Override
    public void setDoodlePermission(boolean hasPerssion) {
        // Turns drawing on or off on the doodle view.
        doodleView.setOptionPerssion(hasPerssion);
    }

    @Override
    public void refreshGroupRelation() {
        // Does nothing until a relation has been picked. relationSelected is cleared before
        // binding, so back asks for confirmation again. The option bar is told only when
        // bindRelation returns true.
        if (groupRelation == null) {
            return;
        }
        relationSelected = false;
        final PainterEventManager painter = PainterEventManager.getInstance(getActivity().getApplicationContext());
        painter.execute(new Runnable() {
            @Override
            public void run() {
                if (painter.bindRelation(parentId, "1", groupRelation)) {
                    optionBar.onRelationBound();
                }
            }
        });
    }

    @Override
    public void onColorSelected(int color) {
        if (doodleView != null) {
            doodleView.setColor(color);
        }
        if (color == getResources().getColor(R.color.vc_paint_read_color)) {
            paintConfig.setPenColor(getString(R.string.vc_paint_read_color));
        } else if (color == getResources().getColor(R.color.vc_paint_blue_color)) {
            paintConfig.setPenColor(getString(R.string.vc_paint_blue_color));
        } else if (color == getResources().getColor(R.color.vc_paint_yellow_color)) {
            paintConfig.setPenColor(getString(R.string.vc_paint_yellow_color));
        } else if (color == getResources().getColor(R.color.vc_paint_green_color)) {
            paintConfig.setPenColor(getString(R.string.vc_paint_green_color));
        }
    }

    @Override
    public void onStrokeChanged(float stroke) {
        if (doodleView != null) {
            doodleView.setStrokeWidth(stroke);
        }
        // The stroke width is truncated to whole pixels for outgoing strokes; for example, 7.8 is
        // sent as 7 while the view draws 7.8.
        paintConfig.setPenSize(Integer.valueOf((int) stroke));
    }

    /**
     * 显示收到的涂鸦数据
     */
    protected synchronized void applyDoodleData(DoodleData data) {
        // Applies a received doodle: a decoded background image, then its points. Both are passed
        // with the sender's screen height and width so the view can scale them, and the method is
        // synchronized so two drafts cannot interleave.
        if (data == null) {
            return;
        }
        DoodleData.DoodleImage image = data.getDoodleImage();
        if (image != null) {
            Bitmap bitmap = BitmapUtils.decode(image.getData());
            if (bitmap != null) {
                doodleView.setBackgroundBitmap(bitmap, data.getScreenHeight().intValue(), data.getScreenWidth().intValue());
            }
        }
        DoodleData.PaintConfig config = data.getConfig();
        // The incoming config replaces the local pen, even when it is null, so the next local
        // stroke uses the sender's colour and size.
        paintConfig = config;
        List<DoodleData.DoodlePoint> points = data.getPoints();
        if (config != null && points != null && !points.isEmpty()) {
            doodleView.drawPoints(points, config, data.getScreenHeight().intValue(), data.getScreenWidth().intValue());
        }
    }

    /**
     * Empty hooks that subclasses can override. They run at the end of the client's load start and
     * load finish handling.
     */
    public void onPageStartedHook(final MGWebView view, final String url, final Bitmap favicon) {
    }

    protected void onPageFinishedHook(final MGWebView view, final String url) {
    }

    /**
     * 日志中去掉url的参数部分, 避免输出token
     */
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * WebView client for this page. It drives the spinner, cached titles, back button visibility,
     * casting screenshots and the pending refresh, and blanks the page on errors.
     */
    private class PageWebViewClient extends MGWebView.WebClient {
        public PageWebViewClient(final boolean supported) {
            // The flag comes from isMessageTypeSupported at the time the view is created and is
            // stored on the base client.
            messageTypeSupported = supported;
        }

        @Override
        public void onPageLoadStarted(MGWebView view, String url, Bitmap favicon) {
            super.onPageLoadStarted(view, url, favicon);

            LogUtils.debug("WebPageFragment", "onPageStarted(" + stripQuery(url) + ")");

            if (!url.startsWith("file://")) {
                showLoading();

                if (titleCache != null) {
                    String temp = titleCache.get(url);
                    // A cached title is shown only while the page bridge has not fixed the title
                    // through the TRUE tag.
                    if (temp != null && titleView != null
                            && ((titleView.getTag() == null) || !(Boolean) titleView.getTag())) {
                        titleView.setText(temp);
                    }
                }
            }

            onPageStartedHook(view, url, favicon);
        }

        @Override
        public void onPageLoadFinished(final MGWebView view, String url) {
            super.onPageLoadFinished(view, url);
            LogUtils.debug("WebPageFragment", "onPageFinished(" + stripQuery(url) + ")");

            // Every finished load hides the spinner and resets the right button visibility.
            updateTitleButton();

            // The blanking script loaded after an error is not real navigation, so it leaves the
            // back button alone.
            if (hideInitialBack && !"javascript:document.body.innerHTML=\"\"".equals(url)) {
                if (view.canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
            }

            if (fromVc) {
                // In casting mode, each finished page is captured 1 s later for receivers.
                handler6.sendEmptyMessageDelayed(4, 1000L);
            }
            // The flag is reset before refreshWebPage runs, so a refresh that finishes another
            // load does not loop.
            if (needReload) {
                needReload = false;
                refreshWebPage();
            }
            onPageFinishedHook(view, url);
        }

        @Override
        public void onPageLoadFailed(MGWebView view, int errorCode, String description, String failingUrl) {
            super.onPageLoadFailed(view, errorCode, description, failingUrl);
            LogUtils.debug("WebPageFragment", "onReceivedError(" + errorCode
                    + "," + description
                    + "," + stripQuery(failingUrl) + ")");
            // The code is stored on the fragment, then the spinner is hidden and the page is
            // blanked so no error page stays visible.
            WebPageFragment.this.errorCode = errorCode;
            updateTitleButton();
            // 页面加载出错以后，显示空白页面
            view.loadUrl("javascript:document.body.innerHTML=\"\"");
        }

        @Override
        public boolean shouldOverrideUrl(MGWebView view, final String url) {
            // Schemes other than http, https and file return false here. For those three, the base
            // client decides.
            if (!url.startsWith("http") && !url.startsWith("https")
                    && !url.startsWith("file://")) {
                return false;
            }
            return super.shouldOverrideUrl(view, url);
        }
    }

    /**
     * Chrome client that keeps the title and title cache up to date and sends file chooser
     * requests to the image picker.
     */
    private class PageChromeClient extends MGWebView.ChromeClient {
        public PageChromeClient() {
        }

        @Override
        public void onReceivedTitle(MGWebView view, String title) {
            super.onReceivedTitle(view, title);
            TextView tv = titleView;
            String url = view.getUrl();
            // Titles from the document are shown and cached per URL, unless the bridge fixed the
            // title or the WebView has no URL yet.
            if (!StringUtils.isEmpty(url)
                    && ((titleView.getTag() == null) || !(Boolean) titleView.getTag())) {
                if (titleCache == null) {
                    titleCache = new HashMap<String, String>();
                }
                titleView.setText(title);
                titleCache.put(url, title);
            }
        }

        @Override
        public boolean onShowFileChooser(MGWebView view, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true takes over the callback; openImageChooser stores it and the code 2
            // result or a cancel answers it.
            WebPageFragment.this.openImageChooser(filePathCallback);
            return true;
        }
    }

    private void showLoading() {
        // The spinner and the right button share the title bar slot: loading shows one and hides
        // the other, and updateTitleButton reverses that.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (rightImageButton != null) {
            rightImageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void unregisterReceivers() {
        // Each receiver field is set to null after unregistering, so the register methods can add
        // it again later.
        if (commonReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payResultReceiver);
            payResultReceiver = null;
        }
    }

    private void openImageChooser(ValueCallback<Uri[]> uploadMsg) {
        // The WebView callback is kept until the chooser returns as request code 2. Only images
        // can be picked, and the system chooser wraps the GET_CONTENT intent.
        filePathsCallback = uploadMsg;

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooser, 2);
    }

    @Override
    public void onSwitchItemClick(View view, int position, List<SwitchItem> data) {
        // The adapter selection moves before the item is checked, so an item without a title still
        // shows as selected even though no page loads.
        if (data == null || data.isEmpty()) {
            return;
        }
        switchAdapter.setSelected(position);
        SwitchItem item = data.get(position);
        if (item == null) {
            return;
        }
        CrmPlanDetailData.SwitchBarData.SwitchBarTitle title = item.getTitle();
        if (title == null) {
            return;
        }
        String url = title.getUrl();
        if (!StringUtils.isEmpty(url)) {
            // The item URL is loaded with the same date query as the first chart; for example,
            // item URL "u" and dateParams "q" load "uq".
            loadUrl(url + dateParams);
        }
    }

    /**
     * 更新标题栏的按钮状态
     */
    private void updateTitleButton() {
        // Runs after each load finishes or fails. The right button stays hidden for activity
        // pages, band pages, pages without a URL, or once rightButtonEnabled is false, except on
        // yearbook pages, where the calendar button always comes back.
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }

        if (rightImageButton == null || pageUrl == null || pageUrl.contains("/rest/activity/page/")
                || fromVbracelet || !rightButtonEnabled) {
            if (rightImageButton != null) {
                rightImageButton.setVisibility(View.GONE);
            }
            // 年历默认显示右边按钮
            if (!yearBook) {
                return;
            }
        }
        rightImageButton.setVisibility(View.VISIBLE);
    }

    private void refreshWebPage() {
        // Asks the page to refresh itself through wc.refresh(), rather than reloading the URL.
        runJavascript("javascript:wc.refresh()");
    }

    private void handleBack() {
        // Attachment previews close at once. Other pages step back through WebView history, and
        // close only when there is no history left.
        if (!StringUtils.isEmpty(attachmentId)) {
            closeSelf();
            return;
        }
        if (webView.canGoBack() && pageUrl != null) {
            webView.goBack();
            return;
        }
        closeSelf();
    }

    private void stopDiagnosis() {
        // A BLE scan is cancelled only when the page was opened with a diagnosis cause text.
        Bundle args = getArguments();
        if (args != null && !StringUtils.isEmpty(args.getString("diagnosisCauseText"))) {
            BleScanner.getInstance().cancel();
        }
    }

    private boolean isMessageTypeSupported() {
        // Four message types are marked as not supported; PageWebViewClient is built with this
        // flag.
        return !"1002".equals(messageType) && !"1127".equals(messageType)
                && !"10041".equals(messageType) && !"1004101".equals(messageType);
    }

    /**
     * Receives every bridge action that handleWeb does not match; subclasses override it to add
     * actions.
     */
    protected void handleBridgeAction(final ChartMessage chartMessage) {
    }

    /**
     * 处理网页发来的交互
     */
    private boolean handleWeb(Message msg) {
        // Dispatches one bridge message from the page by its action string. Most branches open a
        // screen, some start a picker or a request whose result returns later, and several close
        // the page. It returns false except for resetPassword, whose result it passes through.
        final ChartMessage chartMessage = (ChartMessage) msg.obj;
        if (chartMessage == null) {
            return false;
        }
        String action = chartMessage.getAction();

        // Login hands the page data back to the caller as the "text" extra of the result.
        if ("login".equals(action)) {
            Intent data = new Intent();
            data.putExtra("text", chartMessage.getData());
            returnResult(data);
        } else if ("exit".equals(action)) {
            closeSelf();
        } else if ("title".equals(action)) {
            String title = chartMessage.getData();
            if (!StringUtils.isEmpty(title)) {
                setTitleText(title);
            }

            // A share link switches the right button to the forward dialog and makes it visible,
            // even when it was hidden before.
            String shareUrl = chartMessage.getShareUrl();
            if (!StringUtils.isEmpty(shareUrl)) {
                WebPageFragment.this.shareUrl = shareUrl;

                // 分享标题为“群名称+页面标题”
                WebPageFragment.this.shareTitle = StringUtils.nullToEmpty(groupName) + StringUtils.nullToEmpty(title);

                if (rightImageButton != null) {
                    rightImageButton.setVisibility(View.VISIBLE);
                }
            }
        } else if ("screen".equals(action)) {
            // The orientation change is posted as what 3 so it runs as a separate handler message
            // after this dispatch.
            Message message = handler6.obtainMessage();
            message.what = 3;
            message.obj = chartMessage.getData();
            handler6.sendMessage(message);
        } else if ("crm_summary".equals(action)) {
            String studentId = chartMessage.getSchoolId();
            String schoolId = chartMessage.getSchoolTypeId();
            String date = chartMessage.getDate();
            String name = chartMessage.getName();
            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
            args.setMsgType(10);
            args.setName(studentId);
            args.setSchoolTypeId(schoolId);
            if (!StringUtils.isEmpty(name)) {
                args.setUserId(name);
            }
            args.setDate(date);
            Utility.resetSearchState(getActivity().getApplicationContext());
            Intent intent = SearchMessage.createIntentWithFlags(getActivity(), args, 32768);
            startActivity(intent);
        } else if ("workorder_summary".equals(action)) {
            String studentId = chartMessage.getSchoolId();
            String departmentId = chartMessage.getDepartmentId();
            String date = chartMessage.getDate();
            String content = chartMessage.getContent();
            String schoolId = chartMessage.getSchoolTypeId();
            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
            args.setMsgType(13);
            args.setName(studentId);
            args.setItemId(departmentId);
            if (!StringUtils.isEmpty(schoolId)) {
                args.setSchoolTypeId(schoolId);
            }
            if (!StringUtils.isEmpty(content)) {
                args.setContent(content);
            }
            args.setDate(date);
            Utility.resetSearchState(getActivity().getApplicationContext());
            Intent intent = SearchMessage.createIntentWithFlags(getActivity(), args, 32768);
            startActivity(intent);
        } else if ("homework_summary".equals(action)) {
            StringUtils.nullToEmpty(groupName);
            String departmentId = chartMessage.getDepartmentId();
            String date = chartMessage.getDate();
            String schoolId = chartMessage.getSchoolTypeId();
            String deptName = chartMessage.getName();
            String studentId = chartMessage.getUserId();

            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, groupNumber, groupType, groupName);
            args.setMsgType(15);
            args.setItemId(departmentId);
            if (!StringUtils.isEmpty(schoolId)) {
                args.setSchoolTypeId(schoolId);
            }
            if (!StringUtils.isEmpty(studentId)) {
                args.setClassId(studentId);
            }
            args.setDate(date);
            if (!StringUtils.isEmpty(deptName)) {
                args.setUserId(deptName);
            }
            Utility.resetSearchState(getActivity().getApplicationContext());
            Intent intent = SearchMessage.createIntentWithFlags(getActivity(), args, 32768);
            startActivity(intent);
        } else if ("vshow".equals(action)) {
            String schoolId = chartMessage.getUserId();
            String categoryId = chartMessage.getGroupId();
            if (StringUtils.isEmpty(categoryId)) {
                return false;
            }
            ContentHelper.ContentRecord contentRecord = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, categoryId, getCurrentUserId());
            if (contentRecord == null) {
                return false;
            }
            MessageSearchFragment.HonorRecordArgs result = new MessageSearchFragment.HonorRecordArgs(contentRecord.getGroupId(),
                    contentRecord.getGroupNumber(), contentRecord.getGroupType(), contentRecord.getGroupName());
            result.setMsgType(12);
            result.setName(StringUtils.nullToEmpty(chartMessage.getSchoolId()));
            String date = chartMessage.getDate();
            if (StringUtils.isEmpty(date)) {
                return false;
            }
            result.setDate(date);
            if (!StringUtils.isEmpty(schoolId)) {
                result.setClassId(schoolId);
            }
            result.setSchoolTypeId(StringUtils.nullToEmpty(chartMessage.getSchoolTypeId()));
            result.setItemId(StringUtils.nullToEmpty(chartMessage.getDepartmentId()));
            String traitName = chartMessage.getName();
            if (!StringUtils.isEmpty(traitName)) {
                result.setTraitId(traitName);
            }
            Utility.resetSearchState(getActivity().getApplicationContext());
            Intent intent = SearchMessage.createIntentWithFlags(getActivity(), result, 32768);
            startActivity(intent);
        } else if ("queryMessage".equals(action)) {
            closeSelf();
            String number = chartMessage.getGroupId();
            if (StringUtils.isEmpty(number)) {
                return false;
            }

            Intent refreshIntent = new Intent("com.cmcc.smartschool.action.REFRESH_MESSAGE_LIST");
            refreshIntent.putExtra("group_number", number);
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(refreshIntent);
        } else if ("basicDepartment".equals(action) || "basicClass".equals(action)) {
            GroupInfo groupInfo = chartMessage.getClassInfo();
            if (groupInfo == null) {
                return false;
            }
            String classGroupId = groupInfo.getGroupId();
            Intent i = NormalActivity.groupDetailIntent(getActivity(), classGroupId);
            startActivity(i);
        } else if ("basicGraduatingclass".equals(action)) {
            GroupInfo groupInfo = chartMessage.getClassInfo();
            if (groupInfo == null) {
                return false;
            }
            ChartMessage.GraduatingInfo graduatingInfo = chartMessage.getGraduatingInfo();
            if (graduatingInfo == null) {
                return false;
            }
            String number = groupInfo.getGroupNumber();
            if (StringUtils.isEmpty(number)) {
                return false;
            }
            Intent intent = NormalActivity.graduatingClassIntent(getActivity(), graduatingInfo.getId(), number,
                    StringUtils.nullToEmpty(groupInfo.getName()));
            startActivity(intent);
        } else if ("assess_summary".equals(action)) {
            // The date comes from the message's school id. With a group id in the message, the
            // intent is rebuilt and marked with message type "18". Start and end times are added
            // only when present.
            String id = chartMessage.getSchoolTypeId();
            String date = chartMessage.getSchoolId();
            String selfGroupId = chartMessage.getGroupId();
            Intent intent = NormalActivity.evaluateIntent(getActivity(), id, date, groupNumber);
            if (!StringUtils.isEmpty(selfGroupId)) {
                intent = NormalActivity.evaluateIntent(getActivity(), chartMessage.getSchoolTypeId(), date, groupNumber);
                NormalActivity.setMessageType(intent, "18");
            }

            String time = chartMessage.getName();
            String endTime = chartMessage.getEndDate();
            if (!StringUtils.isEmpty(time)) {
                intent.putExtra("time", time);
            }
            if (!StringUtils.isEmpty(endTime)) {
                intent.putExtra("end_time", endTime);
            }
            startActivity(intent);
        } else if ("modifyGroupImage".equals(action)
                || "modifyGroupLogo".equals(action)
                || "modifyUserImage".equals(action)) {
            // The message is kept so the picker result (code 5) and the later upload replies know
            // which image field to change. Only one image can be picked.
            pendingJsMessage = chartMessage;
            Intent intent = SelectImages.createIntent(getActivity());
            SelectImages.setMaxCount(intent, 1);
            startActivityForResult(intent, 5);
        } else if ("queryMessageById".equals(action)) {
            // Opens a message from the local channel store when it is there. Otherwise a server
            // query is sent and the reply (handled in dispatchResponse) opens it; the group number
            // waits in pendingMessageId.
            String groupNumberTemp = chartMessage.getGroupId();
            String msgId = chartMessage.getMsgId();
            String type = chartMessage.getDate();
            if (StringUtils.isEmpty(msgId)) {
                return false;
            }
            if (StringUtils.isEmpty(groupNumberTemp)) {
                return false;
            }
            pendingMessageId = groupNumberTemp;
            Uri channelUri = MessageService.getMessageUri(groupNumberTemp);
            ContentHelper.ChannelRecord channelRecord = ContentHelper.ChannelRecord.query(getActivity(),
                    MessageService.getMessageUri(groupNumberTemp), msgId, getCurrentUserId());
            if (channelRecord == null) {
                queryMessageDetail(groupNumberTemp, msgId);
                return false;
            }
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, groupNumberTemp, getCurrentUserId());
            if (record == null) {
                return false;
            }

            Intent intent;
            // The message type, taken from the bridge's date field, picks the viewer: official
            // account, activity-style types, album for "1173", or the plain message view.
            if (CardTypeUtil.isOfficialAccount(type)) {
                intent = ViewOfficalAccountMessage.createIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                        record.getGroupType(), record.getGroupName(), msgId, channelUri, false);
            } else if (CardTypeUtil.isSpecialType(type) || "1157".equals(type) || "1161".equals(type) || "1159".equals(type)
                    || "1163".equals(type)) {
                intent = NormalActivity.activityMessageIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                        record.getGroupType(), record.getGroupName(), msgId, false,
                        MessageService.getMessageUri(groupNumberTemp), false);
            } else if ("1173".equals(type)) {
                intent = NormalActivity.albumIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                        record.getGroupName(), record.getGroupType(), "1132");
            } else {
                intent = ViewMessage.createIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                        record.getGroupType(), record.getGroupName(), msgId);
                ViewMessage.setFromGroup(intent, false);
            }
            startActivity(intent);
        } else if ("overall".equals(action)) {
            // With an evaluation id the search is type 18 for that evaluation; without one it is
            // type 2.
            String categoryId = chartMessage.getGroupId();
            String studentId = chartMessage.getSchoolId();
            String date = chartMessage.getDate();
            String evaluationId = chartMessage.getEvaluationId();
            if (StringUtils.isEmpty(categoryId)) {
                return false;
            }
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, categoryId, getCurrentUserId());
            if (record == null) {
                return false;
            }
            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(record.getGroupId(),
                    record.getGroupNumber(), record.getGroupType(), record.getGroupName());
            if (!StringUtils.isEmpty(evaluationId)) {
                args.setMsgType(18);
                args.setEvaluationId(evaluationId);
            } else {
                args.setMsgType(2);
            }
            args.setName(studentId);
            args.setDate(date);
            Intent intent = SearchMessage.createIntent(getActivity(), args);
            startActivity(intent);
        } else if ("parentId".equals(action)) {
            // The evaluation id field holds the student id here. When present, the search is type
            // 7; otherwise type 2.
            String date = chartMessage.getDate();
            String categoryId = chartMessage.getGroupId();
            String studentId = chartMessage.getEvaluationId();
            String name = chartMessage.getSchoolId();

            if (StringUtils.isEmpty(categoryId)) {
                return false;
            }
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, categoryId, getCurrentUserId());
            if (record == null) {
                return false;
            }
            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(record.getGroupId(),
                    record.getGroupNumber(), record.getGroupType(), record.getGroupName());
            if (!StringUtils.isEmpty(studentId)) {
                args.setMsgType(7);
                args.setEvaluationId(studentId);
            } else {
                args.setMsgType(2);
            }
            if (!StringUtils.isEmpty(name)) {
                args.setName(name);
            }
            args.setDate(date);
            Intent intent = SearchMessage.createIntent(getActivity(), args);
            startActivity(intent);
        } else if ("album".equals(action)) {
            // Opens the group album for the date, filtered to a contact when the message carries a
            // school type id.
            String date = chartMessage.getDate();
            String categoryId = chartMessage.getGroupId();
            if (StringUtils.isEmpty(categoryId)) {
                return false;
            }
            ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, categoryId, getCurrentUserId());
            if (record == null) {
                return false;
            }
            String schoolId = chartMessage.getSchoolTypeId();
            Intent i = NormalActivity.albumIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                    record.getGroupName(), record.getGroupType(), date);

            if (!StringUtils.isEmpty(schoolId)) {
                i.putExtra("contact_id", schoolId);
            }
            startActivity(i);
        } else if ("studentGrowRecord".equals(action)) {
            String studentId = chartMessage.getSchoolTypeId();
            String schoolId = chartMessage.getAcquisitionId();
            String date = chartMessage.getOperTime();
            String dateType = chartMessage.getDateType();
            if (StringUtils.isEmpty(studentId)) {
                return false;
            }
            // Kept so that a successful return (code 7) can echo this action back to the page.
            pendingJsMessage = chartMessage;

            Intent intent = NormalActivity.growRecordIntent(getActivity(), studentId, schoolId, date, dateType);
            intent.putExtra("school_id", getArguments().getString("school_id"));
            startActivityForResult(intent, 7);
        } else if ("evaluate".equals(action)) {
            // Needs both a student id (school type id) and a subject id (group id). Start and end
            // dates go into the intent as "time" and "end_time".
            String studentId = chartMessage.getSchoolTypeId();
            if (StringUtils.isEmpty(studentId)) {
                return false;
            }
            String subjectId = chartMessage.getGroupId();
            if (StringUtils.isEmpty(subjectId)) {
                return false;
            }
            String type = chartMessage.getAcquisitionId();
            String startDate = chartMessage.getStartDate();
            String endDate = chartMessage.getEndDate();
            Intent intent = NormalActivity.evaluateIntent(getActivity(), studentId, type, subjectId);
            if (!StringUtils.isEmpty(startDate)) {
                intent.putExtra("time", startDate);
            }
            if (!StringUtils.isEmpty(endDate)) {
                intent.putExtra("end_time", endDate);
            }
            startActivity(intent);
        } else if ("grade".equals(action)) {
            String studentId = chartMessage.getSchoolTypeId();
            if (StringUtils.isEmpty(studentId)) {
                return false;
            }
            String subjectId = chartMessage.getGroupId();
            if (StringUtils.isEmpty(subjectId)) {
                return false;
            }
            String type = chartMessage.getAcquisitionId();
            Intent intent = NormalActivity.gradeIntent(getActivity(), studentId, type, subjectId);
            startActivity(intent);
        } else if ("commend".equals(action)) {
            // Honour record search of type 2. The date field carries a fixed "1048", the
            // acquisition id selects the list, and the title string is used as the name.
            String studentId = chartMessage.getSchoolTypeId();
            if (StringUtils.isEmpty(studentId)) {
                return false;
            }
            String categoryId = chartMessage.getGroupId();
            if (StringUtils.isEmpty(categoryId)) {
                return false;
            }
            ContentHelper.ContentRecord contentRecord = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, categoryId, getCurrentUserId());
            if (contentRecord == null) {
                return false;
            }
            String acquisitionId = chartMessage.getAcquisitionId();
            MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(contentRecord.getGroupId(),
                    contentRecord.getGroupNumber(), contentRecord.getGroupType(), contentRecord.getGroupName(), studentId);
            args.setMsgType(2);
            args.setDate("1048");
            // 设置榜单采集表id
            args.setAcquisitionId(acquisitionId);
            args.setName(getString(R.string.student_info_honour_record));
            Intent intent = SearchMessage.createIntent(getActivity(), args);
            startActivity(intent);
        } else if ("growShow".equals(action)) {
            String studentId = chartMessage.getSchoolTypeId();
            if (StringUtils.isEmpty(studentId)) {
                return false;
            }
            String categoryId = chartMessage.getGroupId();
            if (StringUtils.isEmpty(categoryId)) {
                return false;
            }
            ContentHelper.ContentRecord contentRecord = ContentHelper.ContentRecord.query(getActivity(),
                    ContentUris2.Groups.CONTENT_URI, categoryId, getCurrentUserId());
            if (contentRecord == null) {
                return false;
            }
            String acquisitionId = chartMessage.getAcquisitionId();
            Intent intent = NormalActivity.growShowIntent(getActivity(), contentRecord.getGroupId(),
                    contentRecord.getGroupNumber(), contentRecord.getGroupName(), contentRecord.getGroupType(),
                    studentId, acquisitionId);
            startActivity(intent);
        } else if ("pay".equals(action)) {
            // The order id travels in the message's data field. showPayDialog parses it and offers
            // the payment options.
            String orderId = chartMessage.getData();
            if (StringUtils.isEmpty(orderId)) {
                return false;
            }
            String total = chartMessage.getTotal();
            showPayDialog(orderId, total);
        } else if ("vbracelet".equals(action)) {
            // 跳转到vband页面
            String scope = chartMessage.getSchoolTypeId();
            // The school id argument is parsed to a long, and an empty value becomes 0. The band
            // screen returns through request code 8.
            Bundle args = getArguments();
            String schoolId = args.getString("school_id");
            String categoryName = args.getString("category_name");

            Intent intent = AboutBandFragment.createIntent(getActivity(), scope, fromVbadge, itemId, cardId,
                    Long.valueOf(StringUtils.isEmpty(schoolId) ? 0L : Long.parseLong(schoolId)), categoryName);
            startActivityForResult(intent, 8);
        } else if ("custom".equals(action) || "list".equals(action)) {
            // Both actions need params. The inner switch repeats the action check and sends
            // 'custom' to openAppPage and 'list' to openMessageDetail.
            if (chartMessage.params == null) {
                return false;
            }
            String appActionType = chartMessage.getAction();
            switch (appActionType) {
                case "custom":
                    openAppPage(chartMessage);
                    break;
                case "list":
                    openMessageDetail(chartMessage);
                    break;
                default:
                    break;
            }
        } else if ("activityEnroll".equals(action)) {
            // 活动报名
            String msgId = chartMessage.getMsgId();
            // Enrolment sets the local answer flag to YES on the message and syncs it only if the
            // local update succeeded; the page then closes.
            Uri channelUri = MessageService.getMessageUri(groupNumber);
            if (ContentHelper.ChannelRecord.updateFlag(getContext(), channelUri, msgId, getCurrentUserId(),
                    null, Constants.AnswerFlags.YES.intValue())) {
                MessageService.sync(getContext(), MessageService.createSyncIntent(groupNumber, msgId));
            }
            closeSelf();
        } else if ("activityEnrollAudit".equals(action)) {
            // The audit result is broadcast with its status and the extension JSON taken from the
            // total field, then the page closes.
            String extension = chartMessage.getTotal();
            String status = chartMessage.getStatus();
            Intent intent = new Intent("action_audit_state_change");
            intent.putExtra("status", status);
            intent.putExtra("extension_json", extension);
            LocalBroadcastManager.getInstance(getActivity())
                    .sendBroadcast(intent);
            closeSelf();
        } else if ("cancelEnroll".equals(action)) {
            // 取消活动报名
            String msgId = chartMessage.getMsgId();
            // Cancelling sets the local answer flag to NO, syncs when the update succeeded,
            // confirms with a toast and closes.
            Uri channelUri = MessageService.getMessageUri(groupNumber);
            if (ContentHelper.ChannelRecord.updateFlag(getContext(), channelUri, msgId, getCurrentUserId(),
                    null, Constants.AnswerFlags.NO.intValue())) {
                MessageService.sync(getContext(), MessageService.createSyncIntent(groupNumber, msgId));
            }
            showShortToastResAlt(R.string.cancel_enroll_success);
            closeSelf();
        } else if ("resetPassword".equals(action)) {
            return handleResetPassword(chartMessage);
        } else if ("back".equals(action)) {
            closeSelf();
        } else if ("fixOrderReport".equals(action) && chartMessage.level.intValue() == 3) {
            Bundle arguments = getArguments();
            String url = WebUrls.fullUrl(String.format("/html5/pages/1302/Detail?groupId=%1$s&fromUserId=%2$s&startDate=%3$s&endDate=%4$s&timeType=%5$s&templetId=%6$s&appType=%7$s",
                    chartMessage.getGroupId(), getCurrentUserId(), startDate, endDate, arguments.get("time"),
                    arguments.get("template_id"), messageType));
            Intent intent = ViewWebPage.createIntent(getActivity(), null, url);
            startActivity(intent);
        } else {
            handleBridgeAction(chartMessage);
        }
        return false;
    }

    private boolean handleResetPassword(ChartMessage chartMessage) {
        // Needs the student params on the message; without them it returns false.
        final ChartMessage.JsBridgeParams chartMessageParams = chartMessage.student;
        if (chartMessageParams == null) {
            return false;
        }
        String openAccount = chartMessageParams.openAccount;
        // An empty openAccount, or the value "2", only shows a toast and sends no request.
        if (StringUtils.isEmpty(openAccount) || StringUtils.isNotEmpty(openAccount) && "2".equals(openAccount)) {
            showShortToastResAlt(R.string.dont_have_acc);
            return false;
        }
        // The confirmation dialog is built once and reused, with the negative button highlighted.
        // Only the positive button sends the request.
        if (alertDialog == null) {
            alertDialog = UIAction.createAlertDialog((Context) getActivity());
            alertDialog.setTitle(R.string.main_right_menu_filter_notification);
            alertDialog.setMessageRes(R.string.reset_pwd_fmt);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request carries the group id, the student number and the user id
                            // from the bridge. userManager is created on first use and reused.
                            ensureHandler();
                            if (userManager == null) {
                                userManager = new UserManager(getAppContext());
                            }
                            GroupUpdateRequest request = new GroupUpdateRequest();
                            GroupUpdateRequest.UpdateUser updateUser = new GroupUpdateRequest.UpdateUser();
                            request.groupId = chartMessageParams.groupId;
                            request.user = updateUser;
                            updateUser.studentNo = chartMessageParams.studentNo;
                            updateUser.userId = chartMessageParams.userId;
                            userManager.resetPassword(request, createResponseListener());
                        }
                    });
            alertDialog.highlightButton(DialogInterface.BUTTON_NEGATIVE);
        }
        alertDialog.show();
        return true;
    }

    /**
     * Forwards the two broadcast actions it may be registered for to the fragment's handler as
     * what 7 or what 9, with the intent as the message object.
     */
    public class CommonBroadcastReceiver extends BroadcastReceiver {

        private Handler handler;

        public CommonBroadcastReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can still be delivered while the fragment is detaching; they are dropped
            // here.
            if (!isAdded()) {
                return;
            }

            String action = intent.getAction();
            if ("com.cmcc.smartschool.action.VC_PUSH".equals(action)) {
                handler.obtainMessage(7, intent).sendToTarget();
            } else if ("com.cmcc.smartschool.action.UPLOAD_SPORT_DATA".equals(action)) {
                handler.obtainMessage(9, intent).sendToTarget();
            }
        }
    }

    /**
     * Lets the host veto the close triggered by handler message 1.
     */
    public interface MessageInterceptor {
        /**
         * 拦截关闭页面
         *
         * @param f 对应的fragment
         */
        boolean shouldIntercept(WebPageFragment f);
    }

    private void setTitleText(String title) {
        // The title is stored, and the view update goes through handler case 2, which also applies
        // the badge override and the TRUE tag.
        this.pageTitle = title;
        handler6.sendEmptyMessage(2);
    }

    private void uploadMetaData(String key) {
        // Records an uploaded file id against the pending modify action. The metadata key comes
        // from the action, the owner is the user id from the school type id when present and the
        // group number otherwise, and the year is added when one was chosen.
        if (StringUtils.isEmpty(key)) {
            return;
        }

        ChartMessage chartMessage = pendingJsMessage;
        if (chartMessage == null) {
            return;
        }

        String action = chartMessage.getAction();

        MetaData data = new MetaData();

        if ("modifyGroupImage".equals(action)) {
            data.setKey("m_group_image");
        } else if ("modifyGroupLogo".equals(action)) {
            data.setKey("m_group_logo");
        } else if ("modifyUserImage".equals(action)) {
            data.setKey("m_user_image");
        }

        // The value is the uploaded file id. An action outside the three modify actions still
        // sends a MetaData with no key.
        data.setValue(key);

        if (!StringUtils.isEmpty(pendingJsMessage.getSchoolTypeId())) {
            data.setUserId(Long.valueOf(Long.parseLong(pendingJsMessage.getSchoolTypeId())));
        } else if (!StringUtils.isEmpty(pendingJsMessage.getGroupId())) {
            data.setGroupNumber(pendingJsMessage.getGroupId());
        }

        if (!StringUtils.isEmpty(year)) {
            data.setYear(year);
        }

        GroupResp resp = new GroupResp();
        List<MetaData> metaData = new ArrayList<MetaData>();
        metaData.add(data);
        resp.setMetaDatas(metaData);

        ensureHandler();
        new GroupManager(getActivity().getApplicationContext())
                .requestAddGroupMetaData(resp, getCurrentUserId(), new WeakRefResponseListener(this));

        // The id is stored after the request is queued, and the metadata reply later echoes it to
        // the page.
        uploadedValue = key;
    }

    @Override
    protected void dispatchResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 31: {
                BaseResp resp = (BaseResp) response.getData();
                // Code 1 means success and shows a toast for the password reset; any other reply
                // falls through to the error display.
                if (resp != null && resp.getCode() == 1) {
                    showShortToastResAlt(R.string.reset_pwd_succ);
                    return;
                }
            }
            break;

            case 285: {
                // The loading dialog from the image flow is closed first. On success the page gets
                // the new value under the pending action, and a local modify-info broadcast tells
                // other screens to reload.
                dismissLoadingDialog();
                BaseResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    if (CardTypeUtil.canEvaluateJavascript()) {
                        if (pendingJsMessage == null) {
                            return;
                        }

                        ChartMessage result = new ChartMessage();
                        result.setValue(uploadedValue);
                        result.setAction(pendingJsMessage.getAction());
                        String javascript = "javascript:wc.jsAction('" + result.toJson() + "')";
                        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.cmcc.smartschool.action.MODIFY_INFO");
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                    return;
                }
            }
            break;

            case 768: {
                // The upload reply always returns here. A file id continues into uploadMetaData,
                // which keeps the loading dialog open; a missing id or a failed reply closes it.
                MediaUploadInfo resp = (MediaUploadInfo) response.getData();

                if (resp != null && resp.getCode() == 1) {
                    MediaUploadInfo.MediaUploadResult result = resp.getResult();
                    if (result != null && !StringUtils.isEmpty(result.getFileId())) {
                        uploadMetaData(result.getFileId());
                    } else {
                        showShortToastResAlt(R.string.action_failed);
                        dismissLoadingDialog();
                    }
                } else {
                    dismissLoadingDialog();
                    UIAction.showResponseError(this, getActivity(), response, 0);
                }
                return;
            }

            case 1034: {
                // Opens the message fetched after a local miss. The reply's message type picks the
                // viewer the same way handleWeb does, plus type "1142", which uses the message's
                // module id as group number and channel.
                MessageListResp resp = (MessageListResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    return;
                }
                cn.soldalix.groups.logic.transport.data.Message message = resp.getMessage();
                if (message == null) {
                    return;
                }
                String type = message.getType();
                // pendingMessageId holds the group number set when the query was sent; if it is
                // empty, the reply is ignored.
                String groupNumberTemp = pendingMessageId;
                if (StringUtils.isEmpty(groupNumberTemp)) {
                    return;
                }
                ContentHelper.ContentRecord record = ContentHelper.ContentRecord.query(getActivity(),
                        ContentUris2.Groups.CONTENT_URI, groupNumberTemp, getCurrentUserId());
                if (record == null) {
                    return;
                }
                Uri channelUri = MessageService.getMessageUri(groupNumberTemp);

                String msgId = String.valueOf(message.getId());
                Intent intent;
                if (CardTypeUtil.isOfficialAccount(type)) {
                    intent = ViewOfficalAccountMessage.createIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                            record.getGroupType(), record.getGroupName(), msgId, channelUri, false);
                } else if (CardTypeUtil.isSpecialType(type) || "1157".equals(type) || "1161".equals(type) || "1159".equals(type)
                        || "1163".equals(type)) {
                    intent = NormalActivity.activityMessageIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                            record.getGroupType(), record.getGroupName(), msgId, false,
                            MessageService.getMessageUri(groupNumberTemp), false);
                } else if ("1173".equals(type)) {
                    intent = NormalActivity.albumIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                            record.getGroupName(), record.getGroupType(), "1132");
                } else if ("1142".equals(type)) {
                    String moduleId = message.getModuleId();
                    intent = ViewMessage.createIntent(getActivity(), record.getGroupId(), moduleId, "2",
                            record.getGroupName(), msgId);
                    if (!StringUtils.isEmpty(moduleId)) {
                        ViewMessage.setChannelUri(intent, MessageService.getMessageUri(moduleId));
                    }
                } else {
                    intent = ViewMessage.createIntent(getActivity(), record.getGroupId(), record.getGroupNumber(),
                            record.getGroupType(), record.getGroupName(), msgId);
                    ViewMessage.setFromGroup(intent, false);
                }
                startActivity(intent);
                return;
            }

            case 9473: {
                // A successful pay-info reply hands the group detail to CardRequester.startPay.
                // The result comes back later as a pay-result broadcast, which reaches handler
                // case 8.
                dismissLoadingDialog();
                CardListData result = (CardListData) response.getData();
                if (result != null && result.getCode() == 1) {
                    CardListData.GroupDetail detail = result.getGroupDetail();
                    CardRequester.startPay(getActivity(), detail);
                    return;
                }
            }
            break;

            default: {
                super.dispatchResponse(response);
                return;
            }
        }
        UIAction.showResponseError(this, getActivity(), response, 0);
    }

    private void openAppPage(ChartMessage message) {
        // Opens a native screen for an app type sent by the page. Types not handled, and type
        // "1005" with an unhandled extension type, return without opening anything.
        ChartMessage.JsBridgeParams params = message.params;
        String appType = params.appType;
        if ("1197".equals(appType) || "1237".equals(appType)) {
            Intent intent = RemarkIntents.createIntent(getActivity(), String.valueOf(params.id));
            EditSingleText.setupIntent(intent, getString(R.string.crm_client_info_v1p1_remark),
                    null, getString(R.string.patrol_content_hint),
                    R.string.patrol_content_hint, getString(R.string.patrol_content_hint),
                    10, true, 1000);
            // The remark editor returns through a callback on request code 4105, which reloads
            // currentUrl so the page shows the new remark.
            startActivityForResultWithCallback(intent, 4105,
                    new BaseResponseFragment.ActivityResultCallback() {
                        @Override
                        public void onResult(int requestCode, int resultCode, Intent data) {
                            loadUrl(currentUrl);
                        }
                    });
            return;
        }
        Intent i;
        if ("1213".equals(appType)) {
            // For example, user "u" and school "s" give
            // "/html5/pages/1218/vbracelet/u?schoolId=s&point=0&isArrow=0".
            String url = WebUrls.formatUrl("/html5/pages/1218/vbracelet/%1$s?schoolId=%2$s&point=%3$s&isArrow=%4$s",
                    params.userId, params.schoolId, Integer.valueOf(0), Integer.valueOf(0));
            i = ViewWebPage.createIntent(getActivity(), getString(R.string.sport_data), url);
        } else if ("1005".equals(appType)) {
            // Extension type "2" opens a record detail. Type "4" opens the search history, with
            // fixed type 2, title "history" and date "1005", and the params packed into the search
            // fields.
            if ("2".equals(params.extensionType)) {
                i = NormalActivity.recordDetailIntent(getActivity(), params.startDate,
                        "", "1005", message.getGroupId(), groupType,
                        true, params.timeType, params.startDate, params.endDate, params.extension, null);
                i.putExtra("userId", params.userId);
            } else if ("4".equals(params.extensionType)) {
                MessageSearchFragment.HonorRecordArgs args = new MessageSearchFragment.HonorRecordArgs(groupId, params.groupId, "5", groupName);
                args.setMsgType(2);
                args.setCommentTitle("history");
                args.setDate("1005");
                args.setAcquisitionId(params.extension);
                args.setEvaluationId(params.userId);
                args.setUserId(params.startDate);
                args.setTraitId(params.endDate);
                args.setGroupType(groupType);
                args.setTimeType(params.timeType);
                i = NormalActivity.searchHistoryIntent(getActivity(), args);
            } else {
                return;
            }
        } else if ("1178".equals(appType)) {
            i = AppraisalIntents.createIntent(getActivity(), params.categoryId,
                    params.fromUserId, params.extension, groupNumber);
        } else {
            return;
        }
        startActivity(i);
    }

    private void openMessageDetail(ChartMessage chartMessage) {
        // Only list items of type "1142" are handled. They are always fetched from the server,
        // with the group number stored for the reply.
        ChartMessage.JsBridgeParams jsBridgeParams = chartMessage.params;
        if ("1142".equals(jsBridgeParams.type)) {
            pendingMessageId = chartMessage.getGroupId();
            queryMessageDetail(chartMessage.getGroupId(), jsBridgeParams.msgId);
        }
    }

    private void queryMessageDetail(String groupNumberTemp, String msgId) {
        // The reply comes back to dispatchResponse, where the message is opened once the group
        // record is found.
        ensureHandler();
        MessageService.getInstance(getActivity().getApplicationContext())
                .requestParentGroup(msgId, groupNumberTemp, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    /**
     * 显示支付操作框
     */
    private synchronized void showPayDialog(String orderId, String total) {
        // Parses and stores the order id first, so an id that does not parse shows no dialog. A
        // dialog already showing is not shown twice, and the dialog is built once and reused.
        if (StringUtils.isEmpty(orderId)) {
            return;
        }
        try {
            payOrderId = Long.parseLong(orderId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }
        if (payDialog == null) {
            payDialog = new OptionPicker(getActivity());
            payDialog.setOnOptionSelectedListener(this);
            if (!StringUtils.isEmpty(total)) {
                payDialog.setTitle(getString(R.string.shop_order_amount, total));
            }
            payDialog.setShowTitle(true);
            payDialog.addItem(1, R.string.confirm_select_greeting_card_weixin_pay);
            payDialog.addItem(3, R.string.cancel);
        }
        payDialog.show();
    }

    @Override
    public void onOptionSelected(OptionPicker optionPicker, OptionPicker.OptionItem optionItem) {
        // The four dialogs share this listener, and the picker instance tells which one answered.
        if (optionPicker == moreDialog) {
            int itemId = optionItem.getId();
            switch (itemId) {
                // 复制Url
                case 1:
                    // Copies the page URL as it was passed in or normalized.
                    Utility.copyToClipboard((Context) getActivity(), (CharSequence) pageUrl);
                    break;

                case 2: {
                    // The normalized URL is written back to pageUrl before it is handed to an
                    // external viewer.
                    pageUrl = Utility.normalizeUrl(pageUrl);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(pageUrl));
                    try {
                        // With no app able to open the URL, startActivity throws; the exception is
                        // caught and only printed.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3:
                case 4: {
                    // Open and download share one path. A missing or unreadable file size counts
                    // as 0, and a non-empty URL is turned into a download URL before ShareHelper
                    // opens or fetches the file.
                    if (attachment == null) {
                        return;
                    }
                    String temp = attachment.getFileSize();
                    long fileSize = 0L;
                    if (!StringUtils.isEmpty(temp)) {
                        try {
                            fileSize = Long.parseLong(temp);
                        } catch (Exception e) {
                        }
                    }

                    String url = attachment.getUrl();
                    String downUrl = !StringUtils.isEmpty(url) ? WebUrls.downloadUrl(url) : url;

                    ShareHelper.openFile(this, attachmentUri, attachment.getMimeType(),
                            downUrl, attachment.getLocalPath(),
                            attachment.getName(), fileSize, true, 0);
                    break;
                }
                default:
                    break;
            }
        } else if (optionPicker == exitDialog) {
            // 结束投屏并退出
            if (optionItem.getId() == 5) {
                // Ending casting tells the painter to exit for parentId, resets the stored answer
                // state to NO and closes the page.
                PainterEventManager.getInstance(getActivity().getApplicationContext()).exit(parentId, "1");
                GroupSettings.setAnswerState(getActivity(), Constants.AnswerFlags.NO.intValue());
                closeSelf();
            }
        } else if (optionPicker == forwardDialog) {
            if (optionItem.getId() == 5) {
                // Forwarding needs both a share title and a share URL. It forwards as type "1068"
                // to the current group.
                if (StringUtils.isEmpty(shareTitle) || StringUtils.isEmpty(shareUrl)) {
                    return;
                }
                startActivity(NormalActivity.forwardIntent(getActivity(), shareUrl, groupNumber, "1068",
                        shareTitle));
            }
        } else if (optionPicker == payDialog) {
            String type;
            // Item 1 maps to "wx". Any other id, including cancel (3), returns without a request.
            switch (optionItem.getId()) {
                case 1:
                    type = "wx";
                    break;
                case 2:
                    type = "alipay";
                    break;
                default:
                    return;
            }
            startPayRequest(type);
        }
    }

    /**
     * 支付请求
     */
    private synchronized void startPayRequest(String payType) {
        // The pay-result receiver is registered before the request, so the broadcast sent after
        // payment is not missed. The request always asks for "wx" pay info for payOrderId.
        registerReceivers();
        ensureHandler();
        showLoadingById(R.string.please_wait, false);
        new CardRequester(getActivity().getApplicationContext()).requestPayInfo(payOrderId, "wx", getCurrentUserId(),
                "pay_info", false, new WeakRefResponseListener(this));
    }

    private void runJavascript(@NonNull String javascript) {
        // evaluateJavascript is used when available; otherwise the script is loaded as a
        // javascript: URL.
        if (CardTypeUtil.canEvaluateJavascript()) {
            webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            webView.loadUrl(javascript);
        }
    }

    /**
     * 设置网页Url
     *
     * @param pageUrl 网页Url
     */
    public void setPageUrl(String pageUrl) {
        // Must be called before onActivityCreated to take effect. onCreate keeps this value unless
        // the arguments contain "page_url".
        this.pageUrl = pageUrl;
    }

    public void setSwitchBarData(CrmPlanDetailData.SwitchBarData switchBarData) {
        // Must be set before onViewCreated, where bindChartViews reads it to build the switch bar
        // and choose the chart URL.
        this.switchBarData = switchBarData;
    }

    private void registerReceivers() {
        // Registers the casting push receiver and the pay-result receiver once each. The pay
        // receiver is built with handler6 and 8, which matches handler case 8.
        if (commonReceiver == null) {
            commonReceiver = new CommonBroadcastReceiver(handler6);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.VC_PUSH");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commonReceiver, filter);
        }
        if (payResultReceiver == null) {
            payResultReceiver = new UIAction.PayResultReceiver(this, handler6, 8);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.PAY_RESULT");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payResultReceiver, filter);
        }
    }

    private void registerSportReceiver() {
        // Uses the same field as registerReceivers. If that ran first, the sport-data action is
        // not added and case 9 never fires.
        if (commonReceiver == null) {
            commonReceiver = new CommonBroadcastReceiver(handler6);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.cmcc.smartschool.action.UPLOAD_SPORT_DATA");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commonReceiver, filter);
        }
    }

    private void showForwardDialog() {
        // Built once with forward (5) and cancel (6), and not shown again while it is open.
        if (forwardDialog != null && forwardDialog.isShowing()) {
            return;
        }
        if (forwardDialog == null) {
            forwardDialog = new OptionPicker(getActivity());
            forwardDialog.setOnOptionSelectedListener(this);
            forwardDialog.addItem(5, R.string.crm_forward);
            forwardDialog.addItem(6, R.string.cancel);
        }
        forwardDialog.show();
    }

    private void showExitDialog() {
        // The items are cleared and added again on every show, so the dialog always has exactly
        // exit casting (5) and cancel (6).
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        if (exitDialog == null) {
            exitDialog = new OptionPicker(getActivity());
            exitDialog.setOnOptionSelectedListener(this);
        }
        exitDialog.clearItems();
        exitDialog.addItem(5, R.string.vc_exit_vc_screen);
        exitDialog.addItem(6, R.string.cancel);
        exitDialog.show();
    }

    private void showMoreDialog() {
        // Rebuilt on every show so the items match the current attachment state. Attachment pages
        // offer download or open, and other pages offer copy URL plus, when the environment
        // allows, open in browser.
        if (moreDialog == null) {
            moreDialog = new OptionPicker(getActivity());
            moreDialog.setOnOptionSelectedListener(this);
        } else {
            moreDialog.clearItems();
        }
        if (!StringUtils.isEmpty(attachmentId)) {
            if (attachmentUri == null || StringUtils.isEmpty(attachmentId)) {
                return;
            }

            attachment = ContentHelper.AttachmentRecord.query(
                    getActivity(), attachmentUri, attachmentId, getCurrentUserId());
            if (attachment != null) {
                File file = null;
                String path = attachment.getLocalPath();
                if (!StringUtils.isEmpty(attachment.getLocalPath())) {
                    file = new File(path);
                }
                // A stored size that is missing or not a number counts as 0, which forces the
                // download option. For example, a size of "2048" and a local file of 2048 bytes
                // offer "open by other apps".
                String temp = attachment.getFileSize();
                long fileSize;
                if (!StringUtils.isEmpty(temp)) {
                    try {
                        fileSize = Long.parseLong(temp);
                    } catch (Exception e) {
                        fileSize = 0L;
                    }
                } else {
                    fileSize = 0L;
                }
                // 本地文件完整时直接打开, 否则下载
                if (file != null && file.exists()
                        && file.isFile()
                        && fileSize > 0L
                        && fileSize == file.length()) {
                    moreDialog.addItem(4, R.string.view_file_action_open_by_other_apps);
                } else {
                    moreDialog.addItem(3, R.string.down_course);
                }
            } else {
                moreDialog.addItem(3, R.string.down_course);
            }
        } else {
            if (AppEnvironment.canOpenInBrowser()) {
                moreDialog.addItem(2, R.string.open_in_other_browser);
            }
            moreDialog.addItem(1, R.string.copy_url);
        }
        moreDialog.show();
    }

    protected void setOrientation(String orientation) {
        // The YES flag's string form locks landscape. Any other value, including null, removes
        // full screen and no-limits layout and locks portrait.
        if (StringUtils.isEqual(orientation, String.valueOf(Constants.AnswerFlags.YES))) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            final Window window = getActivity().getWindow();
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void bindChartViews(View layout) {
        // Chart mode only, used when setSwitchBarData was called. The mode URL wins. Otherwise the
        // switch items are built and the first one is preselected, its URL becoming the page. The
        // date query is then appended and the page is loaded, or the empty view is shown if no URL
        // was found.
        emptyView = layout.findViewById(R.id.empty_view);
        if (switchBarData != null) {
            switchBar = layout.findViewById(R.id.switch_bar);
            chartTitleView = (TextView) layout.findViewById(R.id.chart_title);
            switchList = (RecyclerView) layout.findViewById(R.id.switch_list);
            switchList.setHorizontalScrollBarEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            switchList.setLayoutManager(layoutManager);
            CrmPlanDetailData.SwitchBarData.SwitchBarTitle mode = switchBarData.getMode();
            if (mode != null) {
                if (!StringUtils.isEmpty(switchBarData.getMode().getTitle())) {
                    chartTitleView.setText(StringUtils.nullToEmpty(switchBarData.getMode().getTitle()));
                }
                if (!StringUtils.isEmpty(mode.getUrl())) {
                    pageUrl = mode.getUrl();
                } else {
                    List<CrmPlanDetailData.SwitchBarData.SwitchBarItem> temp = switchBarData.getItems();
                    if (temp != null && !temp.isEmpty()) {
                        ArrayList<SwitchItem> data = new ArrayList<SwitchItem>();
                        // The index counts every source item, including skipped ones. Only the
                        // entry at position 0 can be preselected, so if it has no name, no item is
                        // preselected.
                        int i = 0;
                        for (CrmPlanDetailData.SwitchBarData.SwitchBarItem item : temp) {
                            if (item != null && !StringUtils.isEmpty(item.getName())) {
                                SwitchItem switchItem = new SwitchItem();
                                CrmPlanDetailData.SwitchBarData.SwitchBarTitle title = item.getTitle();
                                if (title != null) {
                                    switchItem.setTitle(title);
                                }
                                switchItem.setName(item.getName());
                                // 默认选中第一项
                                if (i == 0) {
                                    switchItem.setSelected(Boolean.valueOf(true));
                                    if (switchItem.getTitle() != null && !StringUtils.isEmpty(switchItem.getTitle().getUrl())) {
                                        pageUrl = switchItem.getTitle().getUrl();
                                    }
                                }
                                data.add(switchItem);
                            }
                            i++;
                        }
                        showSwitchBar(data);
                    }
                }

                JsonObject object = new JsonObject();
                if (!StringUtils.isEmpty(startDate)) {
                    object.addProperty("startDate", startDate);
                }
                if (!StringUtils.isEmpty(endDate)) {
                    object.addProperty("endDate", endDate);
                }
                // The query string is built from whichever dates are present. Item clicks later
                // reuse the same string.
                dateParams = Utility.jsonToQuery(object);
                if (!StringUtils.isEmpty(pageUrl)) {
                    webView.setBackgroundColor(Color.parseColor("#f2f4f9"));
                    pageUrl += dateParams;
                    loadUrl(pageUrl);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showSwitchBar(List<SwitchItem> data) {
        // The adapter is created once with the first data set and reused on later calls.
        if (switchList != null && data != null && !data.isEmpty()) {
            if (switchAdapter == null) {
                switchAdapter = new SwitchAdapter(data, getActivity());
            }
            switchList.setAdapter(switchAdapter);
            switchAdapter.setListener(this);
            switchBar.setVisibility(View.VISIBLE);
        }
    }

    protected void loadUrl(String url) {
        // Loads a URL with headers. clientId is always sent. tokenId is sent only for hosts in the
        // same domain as the stored base or UAT URL, groupId when a group number is set, and
        // userId for type "1152". currentUrl keeps the URL as passed in, not the extended one.
        String temp = url;
        HashMap<String, String> headers = new HashMap<String, String>(3);
        headers.put("clientId", MGApp.getClientId(getActivity()));
        UserInfo userInfo = UserInfo.getInstance();
        String tokenId = userInfo.getToken();
        if (!StringUtils.isEmpty(tokenId)) {
            String baseUrl = userInfo.getBaseUrl();
            String uatUrl = userInfo.getUatUrl();
            if (!StringUtils.isEmpty(baseUrl) || !StringUtils.isEmpty(uatUrl)) {
                try {
                    // 只对本应用服务器的地址携带token
                    String host = UrlUtils.getDomain(Uri.parse(url).getHost());
                    // A host counts as the app server only when it shares a domain with a
                    // non-empty base or UAT URL. Other hosts never get the token header or query.
                    boolean appServer = host != null && (!StringUtils.isEmpty(baseUrl) && UrlUtils.isSameDomain(host, baseUrl)
                            || !StringUtils.isEmpty(uatUrl) && UrlUtils.isSameDomain(host, uatUrl));
                    if (appServer) {
                        headers.put("tokenId", tokenId);
                        // On app-server pages the right button is shown for yearbooks without a
                        // display model. Otherwise it is hidden and disabled, unless this is an
                        // attachment page.
                        if (yearBook && StringUtils.isEmpty(displayModel)) {
                            rightImageButton.setVisibility(View.VISIBLE);
                        } else {
                            if (rightImageButton != null && StringUtils.isEmpty(attachmentId)) {
                                rightButtonEnabled = false;
                                rightImageButton.setVisibility(View.GONE);
                            }
                            if (AppEnvironment.isTestEnv() && !StringUtils.isSame(url, currentUrl)
                                    && url.length() > 8 && "https://".equalsIgnoreCase(url.substring(0, 5))) {
                                temp = "http://" + url.substring(7);
                            }
                        }
                    }

                    // The client id and token are added to the query only for app-server URLs
                    // containing the base URL, not containing "1143", and not of type "10041". For
                    // example, "B/p" becomes "B/p?clientId=C&tokenId=T" and "B/p?a=1" becomes
                    // "B/p?a=1&clientId=C&tokenId=T".
                    if (StringUtils.isNotEmpty(tokenId) && appServer
                            && temp.contains(StringUtils.nullToEmpty(UserInfo.getInstance().getBaseUrl()))
                            && !temp.contains("1143") && !"10041".equals(messageType)) {
                        if (temp.contains("?")) {
                            temp = StringUtils.concat(temp, "&clientId=", MGApp.getClientId(getActivity()));
                        } else {
                            temp = StringUtils.concat(temp, "?clientId=", MGApp.getClientId(getActivity()));
                        }
                        // Sport data pages and type "1055" get the parameter as "token" instead of
                        // "tokenId". Either one is added only if the URL does not already contain
                        // that name.
                        if (!getString(R.string.sport_data).equals(pageTitle) && !"1055".equals(messageType)) {
                            if (!temp.contains("tokenId")) {
                                temp = StringUtils.concat(temp, "&tokenId=", tokenId);
                            }
                        } else if (!temp.contains("token")) {
                            temp = StringUtils.concat(temp, "&token=", tokenId);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is logged, and loading continues with whatever URL had been
                    // built up to that point.
                    LogUtils.error("WebPageFragment", "loadUrl error", e);
                }
            }
        }

        String to = groupNumber;
        if (to != null) {
            // The group number goes in as a header on every load, wherever the host is.
            headers.put("groupId", to);
        }
        if ("1152".equals(messageType)) {
            headers.put("userId", getCurrentUserId());
        }
        webView.loadUrl(temp, headers);
        // The original URL is stored so that the remark callback reloads it and the
        // test-environment comparison can see repeated loads.
        currentUrl = url;
    }
}

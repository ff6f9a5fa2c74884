package cn.soldalix.groups.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.BaseLocation;
import cn.soldalix.groups.ui.BaseSearchLocation;
import cn.soldalix.groups.ui.ChannelMain;
import cn.soldalix.groups.ui.ChapterChooseMainTab;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ResourceMainTab;
import cn.soldalix.groups.ui.SelectImages;
import cn.soldalix.groups.ui.UserGuide;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewLocations;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.view.NotchContainer;
import cn.soldalix.groups.utils.ContentActionListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.PopupDialog;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>The fragment should used when requests back-end.
 *
 */
public abstract class BaseResponseFragment extends BaseLifecycleFragment implements Response.ResponseListener,
        NotchContainer.NotchContainerListener, PermissionHelper.PermissionCallback, ContentActionListener {


    /**
     * The extra boolean data when {@link Fragment} is opened
     * in a dual panel.
     */
    public static final String EXTRA_DUAL_PANEL = "in_dual_panel";

    public static final String IS_FROM_VIEW_PAGER = "is_from_view_pager";

    /**
     * The extra object data when a fragment return value
     * to the caller Fragment.
     */
    public static final String EXTRA_DATA = "text";

    /**
     * Created lazily by ensureHandler and bound to the looper of the thread that first calls it.
     * Every response is then handled on that thread.
     */
    private Handler handler;
    private String pageName;
    private LoadingDialog loadingDialog;

    /**
     * Callbacks keyed by request code. The latest callback registered for a code wins, and the map
     * is cleared in onDestroyView.
     */
    private Map<Integer, ActivityResultCallback> resultCallbacks;

    /**
     * The receiver of broadcast
     */
    private BroadcastReceiver receiver;

    /**
     * Whether the receiver was registered on the activity rather than locally.
     */
    private boolean globalReceiver;

    /**
     * The flag of response result dispatching
     */
    private boolean handlesResult;

    /**
     * The flag to indicate whether this fragment is opened in a dual panel layout.
     */
    private boolean inDualPanel;

    /**
     * The flag to indicate whether this fragment is opened from the ViewPager
     * */
    private boolean fromViewPager = false;

    /**
     * The flag to disable backing.
     */
    private boolean backDisabled;

    /**
     * Set once a loading dialog is shown and never reset here. The error and failure paths dismiss
     * the dialog only when this is set.
     */
    private boolean loadingShown;

    private PopupDialog waitingDialog;


    public boolean isFromViewPager() {
        return fromViewPager;
    }

    public interface ActivityResultCallback {
        /**
         * 当 {@link BaseResponseFragment#onActivityResult(int, int, Intent)} 方法返回"RESULT_OK"且 data 不为空时回调
         *
         * @param resultCode requestResult
         * @param data       data
         */
        void onResult(int rquestCode, int resultCode, Intent data);
    }

    /**
     * inDualPanel keeps its default false unless the argument is present. pageName stays null when
     * the class has no FragmentName annotation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replies arrive on the http engine's thread: the handler is bound to the main looper here.
        ensureHandler();
        Bundle args = getArguments();
        if (args != null && args.containsKey(EXTRA_DUAL_PANEL)) {
            inDualPanel = args.getBoolean(EXTRA_DUAL_PANEL);
        }
        if (args != null) {
            fromViewPager = args.getBoolean(IS_FROM_VIEW_PAGER, false);
        }

        /*
         * send the page name for each page. So we can know
         * who many users have used each single page.
         */
        FragmentName fragmentName = getClass().getAnnotation(FragmentName.class);
        if (fragmentName != null) {
            pageName = fragmentName.value();
        }
    }




    /**
     * Final so every page gets the same status bar and notch handling. Subclasses supply their
     * view through createContentView. Status bar padding runs first, then status bar styling, then
     * the optional NotchContainer wrap.
     */
    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View rootView = createContentView(inflater, container, savedInstanceState);

        // 状态栏适配
        if (AppConfig.STATUS_BAR_ENABLED && Utility.isStatusBarSupported() && supportsNotch() && !isFromViewPager()) {
            // 重要：To bring the notch area down if we have the notch
            int statusBarHeight = KeyboardUtils.getStatusBarHeight(getActivity());
            // A height of 0 skips padding. When the notch check passes, 10dp is added: a 72px bar
            // at density 3 becomes 72 + 30 = 102px.
            if (statusBarHeight > 0) {
                if (applyStatusBarColor(rootView, com.smarx.notchlib.NotchScreenManager.getInstance().hasNotch(getActivity()) ?
                        statusBarHeight + KeyboardUtils.dpToPx(getActivity(), 10.0F) : statusBarHeight)) {
                    // Translucency is turned on only when applyStatusBarColor reports that the
                    // background was applied.
                    UIAction.setStatusBarTranslucent(getActivity(), true);
                }
            }
        }

        if (isStatusBarEnabled()) {
            KeyboardUtils.setupStatusBar(getActivity(), isLightStatusBar(), getStatusBarColor(), isStatusBarTransparent());
        }

        // A view that already is a NotchContainer is not wrapped again. Only hosts that are not
        // NormalActivity and are absent from the list below get wrapped.
        if (AppConfig.NOTCH_CONTAINER_ENABLED && isNotNormalActivity() && !(rootView instanceof NotchContainer)) {
            Activity activity = getActivity();
            if (!(activity instanceof Main)
                    && !(activity instanceof Login)
                    && !(activity instanceof UserGuide)
                    && !(activity instanceof ViewImages)
                    && !(activity instanceof PublishMessage)
                    && !(activity instanceof SelectImages)
                    && !(activity instanceof ChannelMain)
                    && !(activity instanceof ChapterChooseMainTab)
                    && !(activity instanceof BaseLocation)
                    && !(activity instanceof BaseSearchLocation)
                    && !(activity instanceof ViewLocations)
                    && !(activity instanceof ResourceMainTab)
                    && !(activity instanceof ViewWebPage)
            ) {
                // Clears backDisabled, so goBack works for wrapped pages.
                setBackEnabled(true);
                NotchContainer notchContainer = wrapWithNotchContainer(rootView);
                // A null wrapper falls back to returning the unwrapped view.
                if (notchContainer != null) {
                    return notchContainer;
                }
            }
        }

        return rootView;
    }

    /**
     * Should the activity display the contents behind the notch area or not.
     *
     * @return true to display the contents behind the notch area.
     */
    protected boolean supportsNotch() {
        getActivity();
        return true;
    }

    /**
     * 是否支持状态栏
     *
     * @return true 支持
     */
    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * 设置状态栏背景，颜色取自用户设置，默认 "#3991F3"
     *
     * @param view  目标 view
     * @param color 状态栏区域的高度
     */
    protected boolean applyStatusBarColor(View view, int color) {
        UserInfo userInfo = UserInfo.get();
        String colorStr = "#3991F3";
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor())) {
            colorStr = userInfo.getThemeColor();
        }
        return UIAction.setStatusBarBackground(view, color, colorStr);
    }

    /**
     * @return true 非 NormalActivity
     */
    protected boolean isNotNormalActivity() {
        return !NormalActivity.isHosting(this);
    }

    /**
     * 适配 Notch 屏幕
     */
    public void adjustNotchTitleBar() {
        // This callback can run after the fragment has lost its view or activity, hence the null
        // checks. It shrinks the title bar by the same 10dp that onCreateView may add.
        com.smarx.notchlib.NotchScreenManager.getInstance().getNotchInfo(getActivity(), new com.smarx.notchlib.INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(com.smarx.notchlib.INotchScreen.NotchScreenInfo info) {
                if (!info.hasNotch) {
                    return;
                }
                if (getView() == null || getActivity() == null) {
                    return;
                }
                View titleBar = getView().findViewById(R.id.title_bar);
                if (ViewUtil.isVisible(titleBar)) {
                    int statusBarHeight = KeyboardUtils.dpToPx(getActivity(), 10.0F);
                    titleBar.getLayoutParams().height -= statusBarHeight;
                }
            }
        });
    }

    protected boolean isLightStatusBar() {
        return false;
    }

    protected boolean isStatusBarTransparent() {
        return true;
    }

    protected int getStatusBarColor() {
        return R.color.transparent;
    }

    public void showLoading(CharSequence msg, boolean cancelable) {
        showLoadingDialog(msg, cancelable, false);
    }

    public void showLoadingById(@StringRes int strId, boolean cancelable) {
        showLoadingDialog(getString(strId), cancelable, false);
    }

    public void dismissLoadingDialog() {
        // Reads the field once, so the check and the dismiss act on the same instance.
        Dialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** The loading dialog with the default text. */
    public void showProgress() {
        showLoadingMessage(R.string.loading_data);
    }

    public void showLoadingDialog() {
        showLoadingMessage(R.string.loading_data);
    }

    public void showProgress(@StringRes int msgRes) {
        showLoadingMessage(msgRes);
    }

    public void showProgress(@StringRes int msgRes, boolean cancelable) {
        showLoadingById(msgRes, cancelable);
    }

    public void showProgressDialog(@StringRes int msgRes, boolean cancelable) {
        showLoadingById(msgRes, cancelable);
    }

    public void hideProgress() {
        dismissLoadingDialog();
    }

    public void hideProgressDialog() {
        dismissLoadingDialog();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    /** The result goes back to the caller and the page closes (returnResult). */
    protected void finishWithResult(Intent data) {
        returnResult(data);
    }

    public Response.ResponseListener getResponseListener() {
        return createResponseListener();
    }

    /** Made ready to take the reply of a request about to be sent. */
    protected void beforeRequest() {
        ensureHandler();
    }

    public void showMessage(String msg) {
        showShortToast(msg);
    }

    public void showToastText(String msg) {
        showShortToast(msg);
    }

    /** The title bar's title. */
    public void setTitle(@StringRes int titleRes) {
        UIAction.setTitle(this, titleRes);
    }

    public void setTitleText(@StringRes int titleRes) {
        setTitle(titleRes);
    }

    public void setTitleRes(@StringRes int titleRes) {
        setTitle(titleRes);
    }

    /** Hides the soft keyboard of this page. */
    public void hideSoftInput() {
        View view = getView();
        if (view != null) {
            KeyboardUtils.hideSoftInput(getActivity(), view);
        }
    }

    public Context getAppContext() {
        // Valid only while attached; getActivity() returns null otherwise.
        return getActivity().getApplicationContext();
    }

    protected void onDialogCancelled() {
    }

    protected void onDialogDismissed() {
    }

    /**
     * Asked by the hosting activity when back is pressed: true consumes the press (the page
     * handles it itself), false lets the activity go back as usual.
     */
    public boolean onBackPressed() {
        return false;
    }

    /** Closes this page (see {@link #closeSelf()}); the same as closePage() and finishPage(). */
    public void finish() {
        closeSelf();
    }

    public void closePage() {
        closeSelf();
    }

    public void finishPage() {
        closeSelf();
    }

    /** The loading dialog with the text msgRes; back cancels it. */
    public void showLoadingDialog(@StringRes int msgRes) {
        showLoadingById(msgRes, true);
    }

    public void showProgressText(String msg, boolean cancelable) {
        showLoading(msg, cancelable);
    }

    /** Made ready to take the reply of a request about to be sent (as ensureHandler()). */
    protected void initRequestHandler() {
        ensureHandler();
    }

    /** The title bar's second line. */
    public void setSubTitle(String subTitle) {
        UIAction.setSubTitle(this, subTitle);
    }

    public void showMessageRes(@StringRes int msgRes) {
        showMessage(getString(msgRes));
    }

    public void showHint(String msg) {
        showShortToast(msg);
    }

    public void toast(String msg) {
        showShortToast(msg);
    }

    /** A long toast of the text msgRes. */
    public void showLongToastRes(@StringRes int msgRes) {
        showToast(getString(msgRes));
    }

    /** A long toast of the text msgRes (as showToast(CharSequence)). */
    public void showToast(@StringRes int msgRes) {
        showToast(getString(msgRes));
    }

    /** Returns text to the caller under "text" and closes (see returnText). */
    protected void finishWithResult(String text) {
        returnText(text);
    }


    /**
     * Returns true when the value is empty, after showing a toast, so callers continue only on
     * false. Type 0 uses the "please input" format; any other type uses "please select".
     */
    public boolean validateNotEmpty(Object text, int type, @StringRes int nameRes) {
        boolean isEmpty = isEmptyValue(text);
        if (isEmpty) {
            String action = getString(type == 0 ? R.string.please_input_fmt : R.string.please_select_fmt);
            String name = getString(nameRes);
            showToast(String.format(action, name));
        }

        return isEmpty;
    }

    /**
     * Null, an empty string, an empty collection and an empty map count as empty. Any other
     * non-null object never does.
     */
    public boolean isEmptyValue(Object o) {
        boolean result = o == null;
        if (!result) {
            if (o instanceof String) {
                result = StringUtils.isEmpty((String) o);
            } else if (o instanceof Collection<?>) {
                Collection<?> list = (Collection<?>) o;
                result = list.size() == 0;
            } else if (o instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) o;
                result = map.size() == 0;
            }
        }

        return result;
    }


    /**
     * Returns the value held in pageName.
     */
    public String getPageName() {
        return pageName;
    }

    /** The current user's id. */
    public String getCurrentUserId() {
        return UserInfo.get().getUserId();
    }

    public String getUserId() {
        return getCurrentUserId();
    }

    /**
     * Ensure that the handler has initialized or not.
     */
    public final void ensureHandler() {
        if (handler == null) {
            handler = new Handler(new ResponseHandlerCallback());
        }
    }

    protected void onResponseError(Response response) {
        showResponseError(response);
    }

    /**
     * 请求成功，且 code == 1 的处理方式
     *
     * @param response  数据
     * @param data      BaseResp
     * @param requestId 请求id
     */
    protected boolean onResponseHandled(Response response, BaseResp data, int requestId) {
        // Subclasses that let dispatchResponse run must override this; the base version throws.
        throw new UnsupportedOperationException();
    }

    /**
     * 请求成功，但是code != 1的处理方式
     *
     * @param response  数据
     * @param data      BaseResp
     * @param requestId 请求id
     */
    protected void onResponseFailed(Response response, BaseResp data, int requestId) {
        if (loadingShown) {
            dismissLoadingDialog();
        }

        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    /**
     * set the flag enable to check the response state or not.
     */
    protected boolean isResponseCheckEnabled() {
        // While this returns false, dispatchError passes every response through untouched.
        return false;
    }

    /**
     * The method is called to dispatch the status of response.
     * You can override the method to obtain the results.
     */
    protected void dispatchResponse(Response response) {
        // Does nothing unless handlesResult is set. Response data must be a BaseResp or null. Code
        // 1 goes to onResponseHandled; null data or any other code goes to onResponseFailed.
        if (!handlesResult) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResp data = (BaseResp) response.getData();
        if (data != null && data.getCode() == 1) {
            onResponseHandled(response, data, requestId);
            return;
        }
        onResponseFailed(response, data, requestId);
    }

    /** The reply hook under the name many screens override; by default dispatchResponse. */
    protected void handleResponse(Response response) {
        dispatchResponse(response);
    }

    /**
     * Return a new {@link Intent} instance.
     */
    public Intent createResultIntent() {
        return new Intent();
    }

    /**
     * When cancelable, back cancels but an outside tap does not. Clearing the key listener undoes
     * any earlier makeNotCancelable.
     */
    protected ProgressDialog createProgressDialog(CharSequence msg, boolean cancelable) {
        ProgressDialog progressDialog = UIAction.createProgressDialog((Context) getActivity());
        progressDialog.setMessage(msg);
        if (cancelable) {
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(null);
        } else {
            KeyboardUtils.makeNotCancelable(progressDialog);
        }
        return progressDialog;
    }

    /**
     * Returns true when the response was consumed as an error. Non-null data that is not a
     * BaseResp passes through, while null data is treated as an error.
     */
    private boolean dispatchError(Response response) {
        if (response != null && isResponseCheckEnabled()) {
            Object data = response.getData();
            if ((data instanceof BaseResp)) {
                BaseResp resp = (BaseResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    if (loadingShown) {
                        dismissLoadingDialog();
                    }
                    onResponseError(response);
                    return true;
                }
            }
            if (data == null) {
                if (loadingShown) {
                    dismissLoadingDialog();
                }
                onResponseError(response);
                return true;
            }
        }
        return false;
    }


    public void showLoadingMessage(@StringRes int msgRes) {
        showLoading(getString(msgRes), true);
    }

    /**
     * Show the loading dialog with a specified message.
     *
     * @param msg        A specified message
     * @param canceled   Could the loading dialog be cancelled by user
     * @param outsideTap Could the loading dialog be cancelled by user tapping outside the dialog
     */
    public void showLoadingDialog(CharSequence msg, boolean canceled, boolean outsideTap) {
        // If the fragment is not attached to its host activity,
        // the fragment object will return a "null" activity instance from
        // invoking the method "getActivity()".
        if (!isAdded()) {
            return;
        }
        loadingShown = true;

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            // This applies only on first creation. The branch below sets cancelability again on
            // every call.
            loadingDialog.setCancelable(canceled);
            loadingDialog.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismissed();
                }
            });
            loadingDialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogCancelled();
                }
            });
        }

        if (canceled) {
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(outsideTap);
            // Removes a key listener left by makeNotCancelable, so back can cancel again.
            loadingDialog.setOnKeyListener(null);
        } else {
            KeyboardUtils.makeNotCancelable(loadingDialog);
        }

        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    /**
     * In a dual panel the result goes straight to the target fragment with its target request
     * code. Otherwise it becomes the activity result and the host activity finishes.
     */
    public void returnResult(Intent data) {
        Fragment target = getTargetFragment();
        if (isInDualPanel()) {
            popBackStackSelf();
            if (target != null) {
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        } else {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    public void returnText(String text) {
        Intent data = new Intent();
        data.putExtra(EXTRA_DATA, text);
        returnResult(data);
    }

    /**
     * EXTRA_DATA holds the Gson JSON text, so the receiver must parse it back with a compatible
     * type.
     */
    public void returnJson(Object obj) {
        String text = JsonUtils.getGson().toJson(obj);
        Intent data = new Intent();
        data.putExtra(EXTRA_DATA, text);
        returnResult(data);
    }

    public <T> void returnObject(T obj) {
        Intent data = new Intent();
        String text = JsonUtils.getGson().toJson(obj);
        data.putExtra(EXTRA_DATA, text);
        returnResult(data);
    }


    /**
     * Pops the top back stack entry, which assumes this fragment is on top.
     */
    private void popBackStackSelf() {
        FragmentManager manager = getFragmentManager();
        manager.popBackStack();
    }

    /**
     * This method is backing the current fragment by removing it from the back stack.
     * You should invoke this method in your own lifecycle.
     */
    @Override
    public void goBack() {
        // The keyboard is hidden from the focused view first so it does not stay open after the
        // page leaves. The host's back handling then decides what closes.
        if (backDisabled) {
            return;
        }
        if (getView() == null) {
            return;
        }
        View focus = getView().findFocus();
        if (focus != null) {
            KeyboardUtils.hideKeyboard(getActivity(), focus);
        }
        getActivity().onBackPressed();
    }

    /** Hides the soft keyboard of the view that has the focus on this screen. */
    protected void hideKeyboard() {
        View focus = getView() == null ? null : getView().findFocus();
        if (focus != null) {
            KeyboardUtils.hideKeyboard(getActivity(), focus);
        }
    }

    /** Whether the screen shows without its own title bar: a page of a view pager has none. */
    protected boolean isTitleBarHidden() {
        return isFromViewPager();
    }

    /**
     * This method returns whether the fragment is opened in a dual panel.
     */
    public final boolean isInDualPanel() {
        return inDualPanel;
    }

    protected boolean interceptsForceLogout() {
        return false;
    }

    /**
     * This method forces the current fragment to finish and remove from the host.
     * You should invoke this method in your own lifecycle.
     */
    public final void closeSelf() {
        if (isInDualPanel()) {
            popBackStackSelf();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void setBackEnabled(boolean enabled) {
        this.backDisabled = !enabled;
    }

    /**
     * Start previous activity and close this activity.
     *
     * @param intent Your invoking intent.
     */
    public final void startActivityAndClose(Intent intent) {
        // In a dual panel the pop comes first; popBackStack is asynchronous, so the fragment is
        // still attached for startActivity. Otherwise the activity starts before this host
        // finishes.
        if (isInDualPanel()) {
            closeSelf();
            startActivity(intent);
        } else {
            startActivity(intent);
            closeSelf();
        }
    }

    /**
     * Returns a formatted string including the specified format ID and argument ID.
     *
     * @param formatId      ID for a format string.
     * @param textArgumentId ID for a string which will be used to replace the argument.
     * @return a formatted string
     */
    public final String getFormattedString(@StringRes int formatId, @StringRes int textArgumentId) {
        return getString(formatId, getString(textArgumentId));
    }

    /**
     * Register a broadcast receiver to receive the specified actions.
     *
     * @param actions Action list to register the receivable broadcasts.
     */
    public void registerLocalReceiver(String... actions) {
        // Every call creates a new receiver and replaces the field, so only the last one is
        // unregistered in onDestroyView.
        IntentFilter filter = new IntentFilter();
        receiver = new IntentReceiver();
        globalReceiver = false;

        for (String s : actions) {
            filter.addAction(s);
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    public void registerGlobalReceiver(String... actions) {
        IntentFilter filter = new IntentFilter();
        receiver = new IntentReceiver();
        globalReceiver = true;

        for (String s : actions) {
            filter.addAction(s);
        }

        // Registered on the activity context, not through LocalBroadcastManager.
        getActivity().registerReceiver(receiver, filter, null, null);
    }

    /**
     * The derived class should implement the method to handle the broadcast.
     * @param intent The {@link Intent}
     */
    public void onBroadcastReceived(Intent intent) {
    }

    /**
     * An OK result with data goes only to a registered callback, and super is skipped even when no
     * callback exists. Any other result goes to super. Results arriving while detached are
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the fragment is not attached to its host activity,
        // the fragment object will return a "null" activity instance from
        // invoking the method "getActivity()".
        if (!isAdded()) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (resultCallbacks != null && resultCallbacks.get(requestCode) != null) {
                resultCallbacks.get(requestCode).onResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 指定 activity 结果回调
     *
     * @param intent   Intent
     * @param code     requestCode
     * @param callback ActivityResultCallback
     */
    /** As startActivityForResultWithCallback. */
    public void startForResult(Intent intent, int code, ActivityResultCallback callback) {
        startActivityForResultWithCallback(intent, code, callback);
    }

    /** As startActivityForResultWithCallback, told through an ActivityResults.ActivityResultListener. */
    public void startForResult(Intent intent, int code, final ActivityResults.ActivityResultListener listener) {
        startActivityForResultWithCallback(intent, code, new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void startActivityForResultWithCallback(Intent intent, int code, ActivityResultCallback callback) {
        if (resultCallbacks == null) {
            resultCallbacks = new LinkedHashMap<>();
        }
        // A later registration for the same code replaces the earlier one.
        resultCallbacks.put(code, callback);
        startActivityForResult(intent, code);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Filter the touches of the fragment view when opened in a dual panel layout.
        if (isInDualPanel()) {
            view.setClickable(true);
        }
    }

    @Override
    public void onResponse(Response response) {
        // May be called off the main thread. The response is posted as message 0 and handled by
        // ResponseHandlerCallback.
        ensureHandler();
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public Response.ResponseListener createResponseListener() {
        return new WeakRefResponseListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // pageName may be null when the class has no FragmentName annotation.
        if (AppConfig.AppEnvironment.isAnalyticsEnabled()) {
            MobclickAgent.onPageEnd(pageName);
            MobclickAgent.onPause(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.AppEnvironment.isAnalyticsEnabled()) {
            MobclickAgent.onPageStart(pageName);
            MobclickAgent.onResume(getActivity());
        }
    }

    /**
     * Derived class must implement this method to return a valid view instance to Android.
     */
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Callbacks are cleared with the view, so results arriving after recreation find no
        // callback.
        if (resultCallbacks != null) {
            resultCallbacks.clear();
        }

        super.onDestroyView();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Nulled so the next showLoadingDialog builds a dialog for the current activity.
            loadingDialog = null;
        }

        if (waitingDialog != null) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }

        if (receiver != null) {
            if (globalReceiver) {
                getActivity().unregisterReceiver(receiver);
            } else {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, PermissionHelper.getInstance());
    }

    protected final void showResponseError(Response response) {
        if (response != null) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {
        PermissionHelper.getInstance().handleDeniedPermissions(getActivity(), deniedPerms);
    }

    protected NotchContainer wrapWithNotchContainer(View content) {
        NotchContainer notchContainer = new NotchContainer(content.getContext(), this);
        notchContainer.addView(content);
        return notchContainer;
    }

    /**
     * 实际的广播处理器
     *
     */
    private class IntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving after detach are dropped, since handlers may need getActivity().
            if (!isAdded()) {
                return;
            }
            onBroadcastReceived(intent);
        }
    }

    /**
     * The handler callback to dispatch the responses.
     *
     */
    private class ResponseHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            final Response response = (Response) msg.obj;

            if (!isAdded()) {
                // not added, we do nothing
                return false;
            }

            Object data = response.getData();
            if (data instanceof BaseResp) {
                int code = ((BaseResp) data).getCode();
                // Code 17 triggers forced logout unless a subclass intercepts it. The response
                // then skips error and result dispatch entirely.
                if (!interceptsForceLogout() && code == 17) {
                    // force logout.
                    Utility.handleForceLogout(getActivity(), new Utility.OnLogoutListener() {
                        @Override
                        public void onLogout() {
                            Activity activity = BaseResponseFragment.this.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
                    return false;
                }
            }
            if (!isAdded()) {
                // not added, we do nothing
                return false;
            }
            // Consumed errors stop here; everything else goes to handleResponse, then dispatchResponse.
            if (dispatchError(response)) {
                return true;
            }
            handleResponse(response);
            return true;
        }
    }
}

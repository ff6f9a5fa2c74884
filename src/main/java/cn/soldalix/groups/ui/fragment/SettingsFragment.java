/*
 * Runs the settings screen. onViewCreated binds the rows and checkboxes, and onActivityCreated
 * shows the version, starts a background cache-size count, optionally checks for updates, and
 * sends network requests whose replies come back through dispatchResponse, keyed by request id.
 * User info is drawn first from the local user table and a cached response, then from the network
 * reply. A user-table content observer and a local MODIFY_INFO receiver both post code 0 to
 * handleMessage, which refreshes it. Worker-thread callbacks for cache size and cleaning hop to
 * the main thread through uiHandler, and logout goes either through logoutInUI (LogoutCallback
 * then LogoutRunnable) or through Utility.logout, depending on card type.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.architecture.brushface.UserFacesListFragment;
import cn.soldalix.architecture.comm.CardTypeUtil;
import cn.soldalix.architecture.comm.HelpCenterFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.AppRoleHolder;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ActivityStateHelper;
import cn.soldalix.groups.logic.AppRole;
import cn.soldalix.groups.logic.AppRoleBase;
import cn.soldalix.groups.logic.AppRoleSpecial;
import cn.soldalix.groups.logic.DataCleaner;
import cn.soldalix.groups.logic.DownloadModule;
import cn.soldalix.groups.logic.FileDownloader;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.transport.data.AvatarUpdateRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.StudentInfoRequest;
import cn.soldalix.groups.logic.transport.data.TimeLockConfig;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.ChangePwd;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.VersionUpdate;
import cn.soldalix.groups.ui.base.BaseResponseFragment;
import cn.soldalix.groups.ui.view.CustomDialog;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.utils.AvatarPicker;
import cn.soldalix.groups.utils.BleScanner;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.EyeCareManager;
import cn.soldalix.groups.utils.FileUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader2;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.MessageObserver;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.oem.StyleSettingFragment;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
@FragmentName("SettingsFragment")
public class SettingsFragment extends BaseResponseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        DataCleaner.CleanCallback, AvatarPicker.AvatarPickListener, AvatarPicker.AvatarUploadListener, Handler.Callback, ConditionChecker {

    private static final String TAG = "SettingsFragment";

    /**
     * Shows the cache size computed off-thread; while its text is empty, tapping the clear-data
     * row does nothing.
     */
    private TextView clearDataText;
    /**
     * Set in onAvatarUploaded and read when the avatar-update reply (request 6) succeeds, to show
     * the new image.
     */
    private String avatarUrl;
    private TextView nameText;
    private TextView mobileText;
    private TextView stateText;
    private TextView versionText;
    private CheckBox eyeCareCheckBox;

    /**
     * Null hides the state row in showUserInfo and makes a tap on that row a no-op.
     */
    private UserBaseInfoResp.UserState userState;
    private UserBaseInfoResp.UserBaseData userBaseData;

    private ImageView avatarView;
    private View userStateLayout;
    private TextView timeLockerText;

    /**
     * 是否检查更新。默认为：{@literal false}
     */
    private boolean checkUpdate = false;

    /**
     * The Handler binds to the Looper of the thread that creates the fragment. Worker threads
     * reach the UI only through it: code 1 carries a size string, and code 2 means cleaning has
     * finished.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The size may be null; emptyIfNull turns that into an empty label, which also
                    // keeps the clear-data tap disabled.
                    String size = (String) msg.obj;
                    if (clearDataText != null) {
                        clearDataText.setText(StringUtils.emptyIfNull(size));
                    }
                    break;
                case 2:
                    // Cleaning can finish after the fragment is detached; dismissing the dialog or
                    // starting a size thread would then touch a missing activity.
                    if (!isAdded()) {
                        break;
                    }
                    SettingsFragment.this.dismissLoadingDialog();
                    // Recomputes the size after cleaning, so the label shows what remains.
                    loadSettingsData();
                    break;
            }
            return false;
        }
    });

    // The user manager
    private UserManager userManager;
    /**
     * Holds the last unbind confirmation dialog built by unbindQq or unbindWx.
     */
    private LoadingDialog dialog;
    //调用第三方qq登录的helper
    private FileDownloader qqLoginHelper;
    //用户信息变化的监听
    private MessageObserver contentObserver;
    /**
     * Style captured in onViewCreated on the U platform only; exitSettings compares it with the
     * current style.
     */
    private int styleMode;

    private LoadingDialog clearDataDialog;
    //退出确认对话框
    private LoadingDialog logoutDialog;

    /**
     * Mirrors the "show_floating_layer_face_id" setting and controls the badge on the face row.
     */
    private boolean showFaceId;
    private NotifyNumberView faceIdNotifyView;
    private String accessToken;
    private TextView wxBindText;
    /**
     * A non-empty value means WeChat is bound, so unbindWx offers to unbind; null or empty means
     * it starts binding.
     */
    private String unionId;
    private TextView qqBindText;
    /**
     * A non-empty value means QQ is bound. It is set only from a login or bind reply
     * (showQqUserInfo) and cleared by a successful unbind.
     */
    private String openId;
    private AvatarPicker imagePicker;
    /**
     * Set by the first logout() call; later calls return at once, so repeated taps start only one
     * logout.
     */
    private boolean logoutInProgress;

    /**
     * Counts title double-taps; see setupDoubleTapTitle for the threshold.
     */
    private int doubleTapCount;
    private UIAction.CommonReceiver modifyInfoReceiver;
    /**
     * Row for the current user from the local user table, or null; edit results write into it so
     * later edits are prefilled.
     */
    private ContentHelper.LeaveTypeLogic userInfoCache;

    @Override
    public boolean check() {
        exitSettings();
        return true;
    }

    /**
     * 显示退出对话框
     */
    private synchronized void showLogoutDialog() {
        // Built once and reused while the view lives; onDestroyView nulls it so the next show
        // builds it against the current activity. Only the positive button calls logout().
        if (logoutDialog == null) {
            logoutDialog = UIAction.createDialog(getActivity());
            logoutDialog.setMessageRes(R.string.settings_logout_confirm);
            logoutDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logout();
                }
            });
        }
        logoutDialog.show();
    }

    private synchronized void showClearDataDialog() {
        // Same lazy build-and-reuse as the logout dialog; confirming starts clearData on a worker
        // thread.
        if (clearDataDialog == null) {
            clearDataDialog = UIAction.createDialog(getActivity());
            clearDataDialog.setMessageRes(R.string.setting_clear_confirm_tip);
            clearDataDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            clearDataDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearData();
                }
            });
        }
        clearDataDialog.show();
    }

    private void registerObserver() {
        // The observer is given this fragment's Handler and code 0, which handleMessage maps to
        // refreshUserInfo. Passing false to notifyForDescendants limits notifications to that
        // exact URI, not its child URIs.
        if (contentObserver == null) {
            contentObserver = new MessageObserver(new Handler(this), 0);
            getActivity().getContentResolver().registerContentObserver(ContentUris2.UserTable.CONTENT_URI, false, contentObserver);
        }
    }

    private void unregisterObserver() {
        // Unregisters only when an observer exists; calling this before registerObserver has no
        // effect.
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be missing; checkUpdate then stays false.
        Bundle args = getArguments();
        if (args != null) {
            checkUpdate = args.getBoolean("check_update", false);
        }

        // Routes receiver messages to this fragment's handleMessage.
        Handler handler = new Handler(this);
        if (modifyInfoReceiver == null) {
            // The receiver is created with code 0, the code handleMessage uses for
            // refreshUserInfo. popBackStackSelf sends this action, so every edit confirmed here
            // makes the screen reload user info.
            modifyInfoReceiver = new UIAction.CommonReceiver(this, handler, 0, "com.cmcc.smartschool.action.MODIFY_INFO");

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cmcc.smartschool.action.MODIFY_INFO");

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(modifyInfoReceiver, intentFilter);
        }

        // Observer and receiver are both registered in onCreate and released in onDestroy, so they
        // outlive view recreation.
        registerObserver();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Observer and broadcast messages can arrive after detach, and refreshUserInfo needs the
        // activity and the views.
        if (!isAdded()) {
            return false;
        }

        switch (msg.what) {
            // Code 0 comes from both the user-table observer and the MODIFY_INFO receiver.
            case 0:
                refreshUserInfo();
                break;
        }
        return false;
    }

    //退出应用后重启tab页
    private void restartWithDelay() {
        // Sends the home intent first, then posts the close through the view on the main thread
        // 1000 ms later, with the loading message shown in between.
        showLoadingMessage(R.string.please_wait);
        startActivity(MGApp.getInstance().buildHomeIntent(getActivity(), true));
        clearDataText.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                closeSelf();
            }
        }, 1000L);
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate.
        super.onDestroy();
        unregisterObserver();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(modifyInfoReceiver);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound in onViewCreated, which runs before this, so showVersion and the size
        // thread can safely write to their TextViews.
        super.onActivityCreated(savedInstanceState);
        showVersion();
        loadSettingsData();
        if (checkUpdate) {
            checkVersionUpdate();
        }

        // ensureHandler is called before requests are sent, here and in checkVersionUpdate and
        // refreshUserInfo.
        ensureHandler();
        userManager = new UserManager(getActivity().getApplicationContext());
        // Login info (reply 24) is requested only off the U platform, where onViewCreated set up
        // the WeChat/QQ rows it fills in.
        if (!CardTypeUtil.isUPlatform()) {
            userManager.requestLoginInfo(new WeakRefResponseListener(this));
        }
        qqLoginHelper = FileDownloader.getInstance(getActivity().getApplicationContext());
        refreshUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs belong to the view's activity; they are dismissed and dropped so that the show
        // methods rebuild them.
        if (logoutDialog != null) {
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }

        if (clearDataDialog != null) {
            if (clearDataDialog.isShowing()) {
                clearDataDialog.dismiss();
            }
            clearDataDialog = null;
        }

        dismissLoadingDialog();
        // The picker is nulled so getImagePicker builds a fresh one for a new view.
        if (imagePicker != null) {
            imagePicker.release();
            imagePicker = null;
        }
        if (qqLoginHelper != null) {
            qqLoginHelper.release();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results delivered after detach are ignored, because each branch touches views or the
        // activity.
        if (!isAdded()) {
            return;
        }

        // Avatar codes go to the picker before the RESULT_OK check, so the picker also sees
        // cancelled results.
        switch (requestCode) {
            // 头像选择的回调
            case 7001:
            case 7002:
            case 7003:
                getImagePicker().onActivityResult(requestCode, resultCode, intent);
                return;
        }

        // Every other code is handled only on RESULT_OK; otherwise it is passed to super.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        switch (requestCode) {
            // Name edit (started with 8192). A non-empty "text" extra updates the cached row and
            // the label, then broadcasts MODIFY_INFO, which triggers a full refresh; an empty
            // value changes nothing.
            case 8192: {
                if (intent != null) {
                    String modifyValue = intent.getStringExtra("text");
                    if (!StringUtils.isEmpty(modifyValue)) {
                        if (userInfoCache != null) {
                            userInfoCache.setName(modifyValue);
                        }
                        nameText.setText(modifyValue);
                        popBackStackSelf();
                    }
                }
                break;
            }

            // Mobile edit (started with 8193). Besides updating the cache and the label, it stores
            // the value as the login name and then runs the full logout() flow.
            case 8193: {
                if (intent != null) {
                    String modifyValue = intent.getStringExtra("text");
                    if (!StringUtils.isEmpty(modifyValue)) {
                        if (userInfoCache != null) {
                            userInfoCache.setMobile(modifyValue);
                        }
                        UserInfo.getInstance().setLoginName(modifyValue);
                        mobileText.setText(modifyValue);
                        popBackStackSelf();
                        logout();
                    }
                }
                break;
            }

            //qq登录结果回调
            case 11101:
            case 10102:
                // The Tencent SDK parses these results and calls qqLoginListener.
                Tencent.onActivityResultData(requestCode, resultCode, intent, qqLoginListener);
                break;
            // Includes 8195 (the state edit), which has no case here.
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * 退出账号
     */
    public void logoutInUI(final Context context, final boolean launchLogin, final boolean finishCurrent,
                           final Intent intent, final Utility.DoneCallback listener) {
        // May be called from any screen with its own context; LogoutRunnable does the real work
        // later.
        LogUtils.info(TAG, "logoutInUI");
        // The application context is used for clearing data and caches, so that work does not
        // depend on the calling activity staying alive.
        final Context appContext = context.getApplicationContext();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one (normally the main thread); LogoutRunnable runs there.
        final Handler handler = new Handler();
        // Saved activity state is cleared before the worker starts, and LogoutRunnable clears it
        // again when no login screen is launched.
        ActivityStateHelper.clear(context);
        // When the WorkThread signals done, LogoutCallback posts LogoutRunnable to the front of
        // the handler's queue.
        new Utility.WorkThread(new LogoutCallback(this, handler, appContext, finishCurrent, context, listener,
                launchLogin, intent), true).start();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Sound and vibrate are matched by view id; eye care is matched by instance, because its
        // checkbox comes from UIAction.setupCheckItem.
        int id = buttonView.getId();
        if (id == R.id.chk_is_sound_on) {
            UserPreferences.setSoundOn(getActivity(), getCurrentUserId(), isChecked);
        } else if (id == R.id.chk_is_vibrate_on) {
            if (isChecked) {
                // Pattern {0, 150, 350, 150} with repeat -1 means start at once, vibrate 150 ms,
                // pause 350 ms, vibrate 150 ms, then stop. It gives a preview only when the option
                // is switched on.
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(new long[]{0, 150, 350, 150}, -1);
            }
            UserPreferences.setVibrateOn(getActivity(), getCurrentUserId(), isChecked);
        } else if (buttonView == eyeCareCheckBox) {
            // Applied at once and also saved per user, so onViewCreated restores it next time.
            EyeCareManager.getInstance().setEnabled(getActivity(), getCurrentUserId(), isChecked);
            UserPreferences.setEyeCare(getActivity(), getCurrentUserId(), isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            exitSettings();
        } else if (id == R.id.reset_password_layout) {
            startActivity(ChangePwd.createIntent(getActivity()));
        } else if (id == R.id.face_register_layout) {
            // Opening face registration also clears the one-time badge flag and redraws the badge.
            UserFacesListFragment.start(getActivity());
            if (showFaceId) {
                GroupSettings.setBoolean(getActivity(), "show_floating_layer_face_id", false);
                refreshFaceIdState();
            }
        } else if (id == R.id.check_update_layout) {
            checkVersionUpdate();
        } else if (id == R.id.get_data) {
            exportDatabase(false);
        } else if (id == R.id.logout) {
            showLogoutDialog();
        } else if (id == R.id.user_avatar) {
            // The picker is not shown unless Utility.isSdCardAvailable reports storage.
            if (!Utility.isSdCardAvailable(getActivity())) {
                return;
            }
            getImagePicker().showPicker();
        } else if (id == R.id.user_name) {
            // Prefills the current name (or "" with no cached row) and limits input to
            // EditLimits.NAME_MAX_LENGTH; the result comes back as 8192.
            Intent modifyIntent = NormalActivity.editNameIntent(getActivity(), getCurrentUserId());
            EditSingleText.putExtras(modifyIntent, getString(R.string.user_info_modify_name_title), userInfoCache == null ? "" : StringUtils.emptyIfNull(userInfoCache.getName()),
                    getString(R.string.user_info_modify_name_hint), R.string.user_info_modify_empty_toast,
                    getString(R.string.user_info_modify_name_hint), 1, true, EditLimits.NAME_MAX_LENGTH);
            startActivityForResult(modifyIntent, 8192);
        } else if (id == R.id.user_mobile) {
            // The result comes back as 8193, which also logs out.
            Intent modifyIntent = NormalActivity.editMobileIntent(getActivity(), getString(R.string.user_info_modify_mobile_title), getCurrentUserId());
            startActivityForResult(modifyIntent, 8193);
        } else if (id == R.id.user_state) {
            // State editing needs the state loaded by showUserInfo.
            if (userState == null) {
                return;
            }
            Intent modifyIntent = NormalActivity.userStateIntent(getActivity(), getCurrentUserId(), userState);
            startActivityForResult(modifyIntent, 8195);
        } else if (id == R.id.group_manger_layout) {
            // Group management opens only when the user has at least one AppType record.
            List<?> list = ContentHelper.ContentRecord.queryList(getActivity(), ContentUris2.AppType.CONTENT_URI, getCurrentUserId());
            if (list == null || list.isEmpty()) {
                return;
            }

            startActivity(NormalActivity.groupManageIntent(getActivity()));
        } else if (id == R.id.clear_data_layout) {
            // An empty size label means the size is not known yet, so the confirmation is skipped.
            if (clearDataText != null) {
                if (StringUtils.isEmpty(clearDataText.getText().toString())) {
                    return;
                }
                showClearDataDialog();
            }
        } else if (id == R.id.language) {
            startActivity(NormalActivity.languageSettingIntent(getActivity()));
        } else if (id == R.id.wx_account_layout) {
            //绑定或解绑微信
            unbindWx();
        } else if (id == R.id.qq_account_layout) {
            //绑定或解绑qq
            unbindQq();
        } else if (id == R.id.style_setting_layout) {
            startActivity(StyleSettingFragment.createIntent(getActivity()));
        } else if (id == R.id.time_locker_item) {
            // Its result is not awaited; onResume rereads the time-lock config when the user
            // returns.
            startActivity(TimeLockerFragment.createIntent(getActivity()));
        } else if (id == R.id.help_item) {
            //帮助中心
            startActivity(HelpCenterFragment.createIntent(getActivity()));
        }
    }

    private static void copyDatabaseFile(Activity activity, String srcName, String dest) {
        // Resolves the app's private database file by name.
        File srcFile = activity.getDatabasePath(srcName);
        copyDatabaseToExternal(activity, srcFile, dest);
    }

    private static void copyDatabaseToExternal(Activity activity, File srcFile, String dest) {
        // A missing source file is skipped without an error.
        if (!srcFile.exists()) {
            return;
        }

        // The destination is resolved under the app-specific external files directory; the last
        // segment of dest becomes the file name, and its parent folders are created first.
        File dir = new File(activity.getExternalFilesDir(null), dest);
        File destFile = dir;
        File parentDir = destFile.getParentFile();
        parentDir.mkdirs();
        FileUtils.copyFile(srcFile, destFile);
    }

    /**
     * Returns false, with no toast, when no external storage is present. isSilence suppresses the
     * success and failure toasts; the double-tap gesture uses it.
     */
    private boolean exportDatabase(boolean isSilence) {
        boolean mExportOK = false;
        if (FileUtils.hasExternalStorage()) {
            try {
                copyDatabaseFile(getActivity(), "MainV2.db", "cn.soldalix.cmcc/tmp");
                if (!isSilence) {
                    showShortToastResAlt(R.string.action_successful);
                }
                mExportOK = true;
            } catch (Exception e) {
                LogUtils.error(TAG, "Get data failed", e);
                if (!isSilence) {
                    showShortToastResAlt(R.string.action_failed);
                }
            }
        }
        return mExportOK;
    }

    private synchronized void clearData() {
        // DataCleaner reports back through onCleanFinished, which posts code 2 to uiHandler to
        // dismiss this dialog and recount the size.
        showLoadingById(R.string.setting_clear_data_loading, false);
        new DataCleaner.CleanThread(getActivity(), getCurrentUserId(), this).start();
    }

    private synchronized void logout() {
        // Together with synchronized, the flag makes only the first call proceed.
        if (logoutInProgress) {
            return;
        }
        logoutInProgress = true;
        showLoadingById(R.string.please_wait, false);
        // Standalone or embedded card types use logoutInUI; all other types use Utility.logout and
        // simply close this screen.
        boolean isU = CardTypeUtil.isStandalone() || CardTypeUtil.isEmbedded();
        if (isU) {
            // Asks LogoutRunnable to finish all activities and start the Login intent. This
            // callback runs inside LogoutRunnable before that intent is started, and setFlags
            // replaces whatever flags buildHomeIntent set with CLEAR_TOP alone.
            logoutInUI(getActivity(), true, true, Login.createIntent(getActivity()), new Utility.DoneCallback() {
                @Override
                public void onDone() {
                    // The BLE scanner and service are stopped only when a BLE connection object
                    // exists.
                    if (MGApp.getInstance().bleConnection != null) {
                        BleScanner.getInstance().stop();
                        Intent serviceIntent = new Intent(getActivity(), BLEServices.class);
                        getActivity().stopService(serviceIntent);
                    }
                    UserInfo.getInstance().loggedOut = true;
                    startActivity(MGApp.getInstance().buildHomeIntent(getActivity(), false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        } else {
            Utility.logout(getActivity(), new Utility.DoneCallback() {
                @Override
                public void onDone() {
                    if (MGApp.getInstance().bleConnection != null) {
                        BleScanner.getInstance().stop();
                        Intent serviceIntent = new Intent(getActivity(), BLEServices.class);
                        getActivity().stopService(serviceIntent);
                    }
                    closeSelf();
                }
            });
        }
    }

    public void refreshFaceIdState() {
        // While the flag is set the view gets -1 and is visible; otherwise it gets 0 and is
        // hidden.
        showFaceId = GroupSettings.getBoolean(getActivity(), "show_floating_layer_face_id");
        faceIdNotifyView.setNumber(showFaceId ? -1 : 0);
        ViewUtil.setVisible(faceIdNotifyView, showFaceId);
    }

    @Override
    public void onAvatarPicked(AvatarPicker p, String imagePath) {
        // Upload progress uses the "uploading avatar" text, and the result comes back through
        // onAvatarUploaded.
        p.upload(imagePath, R.string.uploading_avatar, false);
    }

    @Override
    public void onAvatarUploaded(AvatarPicker p, String url, Response response) {
        // An empty URL means the upload failed, and the response's error is shown. On success two
        // request bodies are built from the same URL and sent together, with the reply arriving as
        // request 6.
        if (!StringUtils.isEmpty(url)) {
            avatarUrl = url;
            StudentInfoRequest request = new StudentInfoRequest();

            StudentInfoRequest.StudentInfo studentInfo = new StudentInfoRequest.StudentInfo();
            // Long.parseLong throws NumberFormatException if the current user id is not numeric.
            studentInfo.setUserId(Long.parseLong(getCurrentUserId()));
            studentInfo.setAvatar(avatarUrl);
            studentInfo.setType("1");
            dismissLoadingDialog();
            request.setStudentInfo(studentInfo);
            AvatarUpdateRequest req = new AvatarUpdateRequest();
            req.setUserId(getCurrentUserId());
            req.setAvatar(avatarUrl);
            new UserManager(getActivity()).updateAvatar(request, req, new WeakRefResponseListener(this));
        } else {
            dismissLoadingDialog();
            UIAction.handleResponseError(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> pers) {
        super.onPermissionsGranted(requestCode, pers);
        // Forwards permission grants to the picker as well, since it may be waiting for camera or
        // storage access.
        getImagePicker().onPermissionsGranted(requestCode, pers);
    }

    private AvatarPicker getImagePicker() {
        // Built lazily with a square crop and a 640 by 640 output; it is released and nulled in
        // onDestroyView.
        if (imagePicker == null) {
            imagePicker = new AvatarPicker(getActivity(), this, this, this);
            imagePicker.setAspectRatio(1, 1);
            imagePicker.setOutputSize(640, 640);
        }
        return imagePicker;
    }

    /**
     * 退出设置界面, 如果风格模式有变化需要重新启动
     */
    private void exitSettings() {
        // Only the U platform can restart. A move into or out of style 3 restarts, for example 1
        // to 3 or 3 to 1; 1 to 2, or no change, just closes.
        if (CardTypeUtil.isUPlatform()) {
            int currentStyleMode = UserPreferences.getStyle();
            if (styleMode != currentStyleMode) {
                if (currentStyleMode == 3) {
                    restartWithDelay();
                    return;
                } else if (styleMode == 3) {
                    restartWithDelay();
                    return;
                }
            }
        }
        closeSelf();
    }

    @Override
    protected void dispatchResponse(Response response) {
        // Replies that arrive after detach are dropped before any view is touched.
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp resp;
        // A case that returns has handled its reply. A case that breaks falls through to the
        // shared error handling at the end, and unknown ids return silently.
        switch (requestId) {
            // 检查版本更新
            case 512: {
                dismissLoadingDialog();
                // An update is shown only when the business code is 1, the data code is 1 and
                // version info is present. Otherwise a data code of 1 means no update (toast), and
                // anything else is an error.
                if (response.getBusinessCode() == 1) {
                    CheckVersionUpdateResp r = (CheckVersionUpdateResp) response.getData();
                    if ((r != null) && (r.getCode() == 1)) {
                        CheckVersionUpdateResp.VersionInfo info = r.getVersionInfo();
                        if (info != null) {
                            startActivity(VersionUpdate.createIntent(getActivity(), info));
                            return;
                        }
                    }
                }
                resp = (CheckVersionUpdateResp) response.getData();
                if ((resp != null) && (resp.getCode() == 1)) {
                    showShortToastRes(R.string.settings_no_version_update);
                } else {
                    UIAction.handleResponseError(SettingsFragment.this, getActivity(), response, 0);
                }
            }
            return;
            //登录信息响应
            case 24:
                // Request 24 is the login-info reply and fills both bind rows; wxBindText and
                // qqBindText exist only off the U platform, the only place this request is sent.
                LoginResp loginResp = (LoginResp) response.getData();
                if (loginResp != null && loginResp.getCode() == 1) {
                    showWxUserInfo(loginResp);
                    showQqUserInfo(loginResp);
                    return;
                }
                break;
            //更新微信用户信息响应
            case 29:
                // Request 29 is the WeChat bind reply; on success the nickname and unionId are
                // shown.
                loginResp = (LoginResp) response.getData();
                dismissLoadingDialog();
                if (loginResp != null && loginResp.getCode() == 1) {
                    showWxUserInfo(loginResp);
                    showShortToast(getString(R.string.bind_succ));
                    return;
                }
                break;
            //解绑qq账号返回结果
            case 28:
                dismissLoadingDialog();
                // Request 28 is the QQ unbind reply. Clearing openId makes the next tap start
                // binding again.
                resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showShortToastResAlt(R.string.unbind_toast);
                    openId = null;
                    qqBindText.setText(R.string.bind);
                    return;
                }
                break;
            //更新qq用户信息响应
            case 30:
                loginResp = (LoginResp) response.getData();
                dismissLoadingDialog();
                if (loginResp != null && loginResp.getCode() == 1) {
                    showQqUserInfo(loginResp);
                    showShortToast(getString(R.string.bind_succ));
                    return;
                }
                break;
            //解绑微信账号返回结果
            case 25: {
                dismissLoadingDialog();
                resp = (BaseResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showShortToastResAlt(R.string.unbind_toast);
                    // Request 25 is the WeChat unbind reply; clearing unionId switches the row
                    // back to binding.
                    unionId = null;
                    wxBindText.setText(R.string.bind);
                    return;
                }
            }
            break;

            case 11: {
                // Request 11 is the user base-info reply, the same type refreshUserInfo reads from
                // the cache under key "11".
                UserBaseInfoResp r = (UserBaseInfoResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    showUserInfo(r.getData());
                    return;
                }
                break;
            }
            case 6: {
                dismissLoadingDialog();
                // Request 6 is the avatar update reply. It shows the URL saved in onAvatarUploaded
                // and broadcasts MODIFY_INFO so the screen reloads.
                BaseResp r = (BaseResp) response.getData();
                if (r != null && r.getCode() == 1) {
                    ImageLoader2.displayAvatar(avatarView, avatarUrl);
                    showShortToastResAlt(R.string.action_successful);
                    popBackStackSelf();
                    return;
                }
                break;
            }
            default:
                // Unknown request ids get no error handling.
                return;
        }
        UIAction.handleResponseError(this, getActivity(), response, 0);
    }

    private void checkVersionUpdate() {
        // The stored update state is reset first, then the reply arrives as request 512; the
        // loading dialog is shown after the request is sent.
        DownloadModule.UpdateState.reset(getActivity());
        ensureHandler();
        DownloadModule module = new DownloadModule(getActivity().getApplicationContext());
        module.checkVersionUpdate(new WeakRefResponseListener(this));
        showLoadingById(R.string.settings_checking_version_update, true);
    }

    private void loadSettingsData() {
        // Uses the application context so the thread does not hold the activity; it reports
        // through onSizeCalculated.
        DataCleaner.SizeThread thread = new DataCleaner.SizeThread(getActivity().getApplicationContext(), getCurrentUserId(), this);
        thread.start();
    }

    @Override
    public void onSizeCalculated(String size) {
        // Called on the size thread, so the label update goes through uiHandler with code 1.
        Message msg = uiHandler.obtainMessage();
        msg.what = 1;// 表示是更新缓存大小
        msg.obj = size;
        uiHandler.sendMessage(msg);
    }

    //缓存清理后更新数据
    @Override
    public void onCleanFinished() {
        // Called on the cleaning thread; code 2 tells uiHandler to dismiss the dialog and recount.
        uiHandler.sendEmptyMessage(2);
    }

    private void showVersion() {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            // Formats versionName into the title; if the package lookup fails, it is logged and
            // the label is left unchanged.
            info = pm.getPackageInfo(getActivity().getPackageName(), 0);
            String s = getString(R.string.settings_version_title_format, info.versionName);
            versionText.setText(s);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, "getPackageInfo error.", e);
        }
    }

    //登录授权qq后的的响应监听
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response == null) {
                return;
            }
            JSONObject resp = (JSONObject) response;
            try {
                accessToken = resp.getString("access_token");
                // The local openId hides the field; the field is set only when the bind reply
                // (request 30) reaches showQqUserInfo.
                String openId = resp.getString("openid");
                userManager.bindQq(accessToken, openId, new WeakRefResponseListener(SettingsFragment.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            showShortToast(getString(R.string.user_cancal));
        }

        @Override
        public void onError(UiError error) {
            showShortToast(getString(R.string.login_fail));
        }
    };

    /**
     * 通知用户信息已修改
     */
    public void popBackStackSelf() {
        // Only sends the local MODIFY_INFO broadcast; this fragment's own receiver picks it up and
        // calls refreshUserInfo.
        Intent intent = new Intent("com.cmcc.smartschool.action.MODIFY_INFO");
        Context context = getContext();
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void showUserInfo(UserBaseInfoResp.UserBaseData userInfo) {
        // The full data is stored, and userState drives both the state row's visibility and
        // whether tapping it does anything.
        userBaseData = userInfo;
        List<GroupRelationInfo.School> schools = userBaseData.schools;
        userState = userInfo.getUserState();
        if (userState != null) {
            userStateLayout.setVisibility(View.VISIBLE);
            stateText.setText(StringUtils.emptyIfNull(userState.getName()));
        } else {
            userStateLayout.setVisibility(View.GONE);
        }
        // Only non-empty fields overwrite the labels, so values drawn earlier from the local table
        // stay when the server sends an empty field.
        if (!StringUtils.isEmpty(userInfo.getAvatar())) {
            ImageLoader2.displayAvatar(avatarView, userInfo.getAvatar());
        }
        if (!StringUtils.isEmpty(userInfo.getName())) {
            nameText.setText(StringUtils.emptyIfNull(userInfo.getName()));
        }
        if (!StringUtils.isEmpty(userInfo.getMobile())) {
            mobileText.setText(StringUtils.emptyIfNull(userInfo.getMobile()));
        }
    }

    /**
     * qq解绑
     */
    private void unbindQq() {
        // With no openId this starts authorization; the result comes back through onActivityResult
        // to qqLoginListener and then as bind reply 30. Otherwise it asks before sending the
        // unbind, whose reply is 28.
        if (StringUtils.isEmpty(openId)) {//如果openId为空,表示没有绑定
            //请求授权
            qqLoginHelper.loginQq(this, qqLoginListener);
        } else {//解绑操作
            CustomDialog.Builder builder = CustomDialog.builder(getActivity());
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setGravity(Gravity.CENTER);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoadingMessage(R.string.please_wait);
                    userManager.unbindQq(openId, new WeakRefResponseListener(SettingsFragment.this));
                }
            });
            // The cancel button is the highlighted one in both unbind dialogs.
            builder.setHighlightButton(DialogInterface.BUTTON_NEGATIVE);
            dialog = builder.create();
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                dialog.setMessage(getString(R.string.unbind_qq_hint));
                dialog.show();
            }
        }
    }

    /**
     * 微信解绑
     */
    private void unbindWx() {
        // Same pattern as unbindQq: it authorizes through the shared helper when there is no
        // unionId, otherwise it confirms and sends the unbind, whose reply is 25.
        if (StringUtils.isEmpty(unionId)) {
            qqLoginHelper.loginWx(this, this, true);
        } else {
            CustomDialog.Builder builder = CustomDialog.builder(getActivity());
            builder.setGravity(Gravity.CENTER);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoadingMessage(R.string.please_wait);
                    userManager.unbindWx(unionId, new WeakRefResponseListener(SettingsFragment.this));
                }
            });
            builder.setHighlightButton(DialogInterface.BUTTON_NEGATIVE);
            dialog = builder.create();
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                dialog.setMessage(getString(R.string.unbind_wx_fmt));
                dialog.show();
            }
        }
    }

    private void showWxUserInfo(LoginResp loginResp) {
        // With no WeChat info the row shows "bind", and any earlier unionId is kept.
        LoginResp.WeixinUserInfo info = null;
        info = loginResp.weixinUserInfo;
        if (info == null) {
            wxBindText.setText(R.string.bind);
        } else {
            unionId = info.unionId;
            wxBindText.setText(StringUtils.emptyIfNull(info.nickName));
        }
    }

    private void showQqUserInfo(LoginResp loginResp) {
        LoginResp.QqUserInfo info = null;
        info = loginResp.qqUserInfo;
        // With no QQ info the row shows "bind", and any earlier openId is kept.
        if (info == null) {
            qqBindText.setText(R.string.bind);
        } else {
            openId = info.openId;
            qqBindText.setText(StringUtils.emptyIfNull(info.nickname));
        }
    }

    private void refreshUserInfo() {
        // Three sources are applied in order, each able to overwrite the last: the local user row,
        // the cached base-info response, then a network request whose reply is request 11.
        String userId = getCurrentUserId();
        userInfoCache = ContentHelper.LeaveTypeLogic.query(getActivity(), userId);
        if (userInfoCache != null) {
            ImageLoader2.displayAvatar(avatarView, userInfoCache.getAvatar());
            nameText.setText(StringUtils.emptyIfNull(userInfoCache.getName()));
            mobileText.setText(StringUtils.emptyIfNull(userInfoCache.getMobile()));
        }
        UserBaseInfoResp r = Utility.loadCachedResponse(getActivity(), getCurrentUserId(), UserBaseInfoResp.class, "11");
        if (r != null && r.getCode() == 1) {
            showUserInfo(r.getData());
        }

        ensureHandler();
        // Replaces the UserManager made in onActivityCreated; later bind and unbind calls use this
        // one.
        userManager = new UserManager(getActivity().getApplicationContext());
        requestBindInfo(userId, userManager);
    }

    // 标题双击监听
    private void setupDoubleTapTitle(View v) {
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets GestureDetector keep the rest of the gesture, so
                // double-taps can be detected.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The count starts at 0, and the first three double-taps only raise it to 3. The
                // fourth and every later one export the database silently, and the count never
                // resets while the fragment lives.
                if (doubleTapCount > 2) {
                    exportDatabase(true);
                    return true;
                } else {
                    doubleTapCount++;
                }
                return super.onDoubleTap(e);
            }
        };
        final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(), listener);

        v.findViewById(R.id.title_text).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The title consumes only the touches the detector accepts.
                return detector.onTouchEvent(event);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds every view used later, because onActivityCreated, which runs after this, writes to
        // these fields.
        UIAction.setTitleLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.settings_title);

        view.findViewById(R.id.reset_password_layout).setOnClickListener(this);
        view.findViewById(R.id.face_register_layout).setOnClickListener(this);
        View groupManger = view.findViewById(R.id.group_manger_layout);
        groupManger.setOnClickListener(this);
        view.findViewById(R.id.check_update_layout).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        view.findViewById(R.id.clear_data_layout).setOnClickListener(this);
        view.findViewById(R.id.user_avatar).setOnClickListener(this);
        view.findViewById(R.id.user_mobile).setOnClickListener(this);
        view.findViewById(R.id.user_name).setOnClickListener(this);
        view.findViewById(R.id.user_state).setOnClickListener(this);
        clearDataText = (TextView) view.findViewById(R.id.clear_data);
        avatarView = (ImageView) view.findViewById(R.id.avatar);
        nameText = (TextView) view.findViewById(R.id.name);
        mobileText = (TextView) view.findViewById(R.id.mobile);
        stateText = (TextView) view.findViewById(R.id.state);
        userStateLayout = view.findViewById(R.id.user_state);
        versionText = (TextView) view.findViewById(R.id.version);
        Activity activity = getActivity();
        CheckBox chkSoundOn = (CheckBox) view.findViewById(R.id.chk_is_sound_on);
        // The saved state is applied before the listener is attached, so restoring it does not
        // write preferences again or vibrate.
        chkSoundOn.setChecked(UserPreferences.isSoundOn(activity, getCurrentUserId()));
        chkSoundOn.setOnCheckedChangeListener(this);
        CheckBox chkVibrateOn = (CheckBox) view.findViewById(R.id.chk_is_vibrate_on);
        chkVibrateOn.setChecked(UserPreferences.isVibrateOn(activity, getCurrentUserId()));
        chkVibrateOn.setOnCheckedChangeListener(this);
        setupDoubleTapTitle(view);
        View langView = view.findViewById(R.id.language);
        // The language row may be absent from the layout; when present it is clickable only if
        // language switching is enabled.
        if (langView != null) {
            if (AppConfig.AppEnvironment.isLanguageSwitchEnabled()) {
                langView.setOnClickListener(this);
            } else {
                langView.setVisibility(View.GONE);
            }
        }

        faceIdNotifyView = (NotifyNumberView) view.findViewById(R.id.face_id_notify_number_view);
        refreshFaceIdState();

        // The WeChat and QQ rows exist only off the U platform; on the U platform wxBindText and
        // qqBindText stay null.
        if (!CardTypeUtil.isUPlatform()) {
            wxBindText = UIAction.setupTextItem(view, R.id.wx_account_layout, getString(R.string.wx_account_fmt), this);
            qqBindText = UIAction.setupTextItem(view, R.id.qq_account_layout, getString(R.string.qq_acc_fmt), this);
        } else {
            view.findViewById(R.id.wx_account_layout).setVisibility(View.GONE);
            view.findViewById(R.id.qq_account_layout).setVisibility(View.GONE);
        }

        UIAction.setupTextItem(view, R.id.help_item, getString(R.string.help_center), this);
        UIAction.setBackgroundRes(view.findViewById(R.id.help_item), R.drawable.bg_pref_item_none_divider);

        // As with the other checkboxes, the listener is attached only after the saved state is
        // applied.
        eyeCareCheckBox = UIAction.setupCheckItem(view, R.id.eye_care_mode, R.string.eye_care_mode,
                UserPreferences.isEyeCare(getActivity(), getCurrentUserId()), (CompoundButton.OnCheckedChangeListener) null);
        eyeCareCheckBox.setOnCheckedChangeListener(this);

        AppRole appRole = AppRoleHolder.current;
        boolean show = true;
        // Group management is hidden for AppRoleSpecial and AppRoleBase; for other roles it is
        // made visible, and otherwise it keeps its layout visibility.
        if ((appRole instanceof AppRoleSpecial) || (appRole instanceof AppRoleBase)) {
            show = false;
        }
        if (show) {
            groupManger.setVisibility(View.VISIBLE);
        }
        View styleSet = view.findViewById(R.id.style_setting_layout);
        //非U平台,不显示风格设置
        styleSet.setVisibility(View.GONE);
        // Style settings are shown only on the U platform, where the starting style is also
        // recorded for exitSettings.
        if (CardTypeUtil.isUPlatform()) {
            styleSet.setVisibility(View.VISIBLE);
            UIAction.setupArrowItem(view, R.id.style_setting_layout, R.string.sytle_setting_title, this);
            styleMode = UserPreferences.getStyle();
        }

        UIAction.setupArrowItem(view, R.id.time_locker_item, R.string.time_locker, this);
        // Starts as "closed"; onResume replaces it from the saved config.
        timeLockerText = UIAction.setItemValueText(view.findViewById(R.id.time_locker_item), R.string.time_locker_close);
    }

    private void requestBindInfo(String userId, UserManager userManager) {
        // Sends the user base-info request despite the method's name; dispatchResponse handles the
        // reply as request 11.
        userManager.requestUserBaseInfo(userId, new WeakRefResponseListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no saved config the label keeps its current text; when enabled, the duration is
        // formatted into the label.
        TimeLockConfig config = UserPreferences.getUserTimeLocker(getActivity(), getCurrentUserId());
        if (config == null) {
            return;
        }

        if (config.isEnabled()) {
            timeLockerText.setText(getString(R.string.time_locker_fmt, String.valueOf(config.getDuration())));
        } else {
            timeLockerText.setText(R.string.time_locker_close);
        }
    }
}

package cn.soldalix.groups.ui;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.logic.DownloadModule;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.GroupSettings;
import cn.soldalix.groups.logic.ImTableResolver;
import cn.soldalix.groups.logic.MessageQuery;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.message.BaseListLoader;
import cn.soldalix.groups.logic.message.GroupInfoHelper;
import cn.soldalix.groups.logic.message.GroupLoader;
import cn.soldalix.groups.logic.services.BLEServices;
import cn.soldalix.groups.logic.services.TimeLockJobServer;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SyncRecordResp;
import cn.soldalix.groups.logic.transport.data.TimeLockConfig;
import cn.soldalix.groups.logic.transport.data.TodoListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.GroupDetailFragment;
import cn.soldalix.groups.ui.fragment.LeftMenuFragment;
import cn.soldalix.groups.ui.fragment.MainLeftExpandMenuFragment;
import cn.soldalix.groups.ui.fragment.MessageListFragment;
import cn.soldalix.groups.ui.view.NotifyNumberView;
import cn.soldalix.groups.ui.view.TitleBar;
import cn.soldalix.groups.utils.ActionMenu;
import cn.soldalix.groups.utils.ConditionChecker;
import cn.soldalix.groups.utils.KeyboardUtils;
import cn.soldalix.groups.utils.LoadingDialog;
import cn.soldalix.groups.utils.MessageObserver;
import cn.soldalix.groups.utils.PermissionHelper;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.SearchAllRelatieveInfoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class Main extends MGBaseFragmentActivity implements DrawerLayout.DrawerListener,
        View.OnClickListener, LoaderManager.LoaderCallbacks, Response.ResponseListener,
        Handler.Callback, PermissionHelper.PermissionCallback {

    private static final int REFRESH_GROUP_DATA = 1;
    private static final int MSG_CONTENT_CHANGED = 4;
    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on. The request ids below must
     * match the ids that handleResponse switches on.
     */
    private static final int LOADER_ID_LOAD_GROUP = 100;
    private static final int LOADER_ID_LOAD_GROUP_LIST = 101;
    private static final int REQUEST_CHECK_VERSION_UPDATE = 512;
    private static final int REQUEST_MY_TODO = 1031;
    private static final int REQUEST_ENABLE_BLE = 1111;
    private static final String ACTION_ADD_GROUP = "com.cmcc.smartschool.action.ADD_GROUP";
    private static final String ACTION_JOIN_GROUP = "com.cmcc.smartschool.action.JOIN_GROUP";
    private static final String ACTION_EXIT_GROUP = "com.cmcc.smartschool.action.EXIT_GROUP";
    private static final String KEY_TARGET_GROUP_NUMBER = "target_group_number";

    private DrawerLayout drawerLayout;

    /**
     * Set by closeDrawerIfOpen(false) and consumed once by resetDrawerState in onStop.
     */
    private boolean drawerPendingClose;

    private View leftMenu;

    /**
     * Original top padding of the left menu, captured on the first applyStatusBarPadding call.
     * Later calls add the status bar height to this base, so the padding does not grow each time
     * the method runs.
     */
    private Integer leftMenuBasePaddingTop;

    private FrameLayout contentFrame;

    private LeftMenuFragment homeFragment;
    private CardMessageListFragment mainFragment;

    protected Handler handler = new Handler(this);

    protected ImageView rightImage;
    protected TitleBar titleBar;
    private TextView titleText;
    protected ImageButton titleButton;

    protected ImageView leftImage;

    private String groupId;
    private String groupNumber;
    private String groupName;
    private String groupType;

    /**
     * True between onStart and onStop; handleResponse reads it to pick the update screen over the
     * prompt.
     */
    private boolean started;

    private GroupManager groupManager;

    private Call<GroupResp> groupCall;

    private BroadcastReceiver actionReceiver;

    private long lastSyncId = -2L;
    private long lastRefreshTime;

    /**
     * Views that showOnlyView toggles; only contentFrame is registered.
     */
    private View[] contentViews;

    private MessageService syncManager;

    private int firstTextColor;
    private int whiteColor;
    private MessageObserver groupObserver;
    private GestureDetectorCompat gestureDetector;

    private String groupOwnerId;

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Loads the current user's group cache list and reloads on every change to the Groups content
     * URI. An update throttle spaces repeated reloads at least 200 ms apart.
     */
    static class GroupListLoader extends BaseListLoader<ContentHelper.ContentCache> {

        private String userId;

        public GroupListLoader(Context context, String userId) {
            super(context);
            this.userId = userId;
            setUpdateThrottle(200);
        }

        /**
         * Registers the observer only on the exact Groups URI; the false flag means changes to
         * descendant URIs do not trigger a reload.
         */
        @Override
        protected ForceLoadContentObserver newForceLoadObserver() {
            ForceLoadContentObserver observer = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(ContentUris2.Groups.CONTENT_URI,
                    false, observer);
            return observer;
        }

        @Override
        protected boolean forceReload() {
            return true;
        }

        /**
         * Runs synchronously when onCreate calls it directly on the main thread, and on a loader
         * worker thread on later reloads.
         */
        @Override
        public ArrayList<ContentHelper.ContentCache> loadInBackground() {
            return GroupManager.queryGroups(getContext(), userId);
        }
    }

    /**
     * Same list instance passed to bindGroup. onLoadFinished replaces its contents in place rather
     * than swapping the reference.
     */
    private ArrayList<ContentHelper.ContentCache> groupList;

    private GroupListLoader groupListLoader;

    /**
     * A double tap anywhere on the title bar scrolls the content list to the top. The touch
     * listener returns the detector's result, so only events the detector consumes stop there.
     */
    private void initGesture() {
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                MessageListFragment contentFragment = getContentFragment();
                if (contentFragment != null) {
                    contentFragment.scrollToTop();
                }
                return super.onDoubleTap(e);
            }
        });

        findViewById(R.id.title_bar).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Calls loadGroupData off the main thread. Its response comes back through onResponse.
     */
    private class PrefetchTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            loadGroupData();
            return null;
        }
    }

    private LeftMenuFragment getHomeFragment() {
        return homeFragment;
    }

    /**
     * Uses the parallel executor, so this fetch does not queue behind other serial AsyncTasks.
     */
    private void runPrefetch() {
        AsyncTaskCompat.executeParallel(new PrefetchTask());
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing Main. Without newTask,
     * SINGLE_TOP reuses that instance, so extras arrive through onNewIntent instead of a fresh
     * onCreate.
     */
    public static Intent createIntent(Context context, boolean newTask) {
        Intent intent = new Intent(context, Main.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        return intent;
    }

    /**
     * Order matters here. drawerLayout must be found before initViews closes the drawer.
     * initContentFragment must create homeFragment before attachLeftMenu adds it. responseHandler
     * must exist before the version check, because onResponse drops responses while it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_content);
        // Stopping then starting the time lock service restarts it, so it runs with the stored
        // configuration whenever locking is enabled.
        TimeLockConfig config = UserPreferences.getUserTimeLocker(getApplicationContext(), getCurrentUserId());
        if (config != null && config.isEnabled()) {
            stopService(new Intent(this, TimeLockJobServer.class));
            startService(new Intent(this, TimeLockJobServer.class));
        }
        String userId = getCurrentUserId();

        // A leave-type record redirects away from this screen. An empty value opens the entry
        // screen for the user id. Otherwise the first stored entry, if any, opens with its own id.
        // Each redirect finishes Main and returns before any view is set up.
        ContentHelper.LeaveTypeLogic logic = ContentHelper.LeaveTypeLogic.query(this, userId);
        if (logic != null) {
            Intent intent = null;
            if (StringUtils.isEmpty(logic.getValue())) {
                intent = NormalActivity.createEntryIntent(this, userId, false);
                startActivity(intent);
                finish();
                return;
            }
            List<ContentHelper.Entry> list = ContentHelper.Entry.query(this, userId);
            if (list != null && !list.isEmpty()) {
                ContentHelper.Entry entry = list.get(0);
                if (entry != null) {
                    intent = NormalActivity.createEntryIntent(this, entry.getId(), true);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }

        //初始化StatusBar状态及颜色
        UIAction.initStatusBar(getWindow(), 0);
        setContentView(getLayoutId());

        // The drawer listener callbacks below rely on this registration.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);

        initViews();

        titleText = (TextView) findViewById(R.id.title_text_1);
        initGesture();
        leftImage = (ImageView) findViewById(R.id.title_left_img_btn);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setImageResource(R.drawable.ic_main_left_menu);
        leftImage.setOnClickListener(this);

        rightImage = (ImageView) findViewById(R.id.title_right_img_btn);
        rightImage.setOnClickListener(this);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.ic_about_white);

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        if (titleBar != null) {
            titleBar.getProgressBars();
        }

        titleBar.setColorTransparent(getResources().getColor(R.color.transparent));

        applyStatusBarPadding();

        // Creates homeFragment and applies any target group number from the launch intent before
        // the fragment is attached.
        initContentFragment();

        // The card list gets the drawer layout so it can interact with the same drawer this
        // activity controls.
        mainFragment = createMainFragment();
        mainFragment.setDrawerLayout(drawerLayout);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        contentViews = new View[] {
                contentFrame
        };

        // One transaction puts the left menu and the card list into their containers together.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        attachLeftMenu(ft);
        //添加内容
        CardMessageListFragment f = mainFragment;
        if (f != null) {
            ft.replace(R.id.content_frame, f);
        }
        ft.commit();

        registerActionReceiver();

        requestGroupInfo();

        // Wraps handleResponse in a Handler built on the main thread, so response handling always
        // runs on the UI thread whatever thread the network layer calls back on.
        responseHandler = new Handler(new ResponseHandlerCallback());

        //检查版本更新(是否需要强制更新)
        if (ActionMenu.shouldCheckVersion(this)) {
            DownloadModule updateManager = new DownloadModule(
                    getApplicationContext());
            updateManager.checkVersionUpdate(new WeakRefResponseListener(this));
        } else if (ActionMenu.hasCachedVersion(this)) {
            // When no new check is due, a cached version record still opens the update screen on
            // every launch until the cache is cleared.
            CheckVersionUpdateResp.VersionInfo versionInfo = GroupSettings.getCachedVersionInfo(this);
            if (versionInfo != null) {
                startActivity(VersionUpdate.createIntent(this, versionInfo));
            }
        }

        // Despite its name, this fetches sync records, not version data.
        requestVersionCheck();

        // The first load runs synchronously and is cached, so groupList is filled before any group
        // switch. initLoader then reuses the same loader through onCreateLoader.
        groupListLoader = new GroupListLoader(this, userId);
        groupList = groupListLoader.loadInBackground();
        groupListLoader.cacheResult(groupList);

        getSupportLoaderManager().initLoader(LOADER_ID_LOAD_GROUP_LIST, null, this);

        initFloatingLayer();
        MGApp.getInstance().refreshLoginState();

        // Observes the Settings URI and its descendants; each change posts MSG_CONTENT_CHANGED to
        // restyle the title bar and padding.
        if (groupObserver == null) {
            groupObserver = new MessageObserver(handler, MSG_CONTENT_CHANGED);
            getContentResolver().registerContentObserver(ContentUris2.Settings.CONTENT_URI, true, groupObserver);
        }

        // Registers this activity as the permission callback target, with requests marked not
        // forced.
        PermissionHelper permissionHelper = PermissionHelper.getInstance();
        permissionHelper.setForced(false);
        permissionHelper.attach(this);

        if (MGApp.getInstance().bleService != null) {
            MGApp.getInstance().bleService.attach(this);
        }
        Context context = getApplicationContext();
        // Table initialization runs once per install, five seconds after the first launch. The
        // delayed runnable is dropped by removeCallbacksAndMessages in onDestroy if the activity
        // dies first, so it then runs on a later launch.
        if (!GroupSettings.hasInitializedTables(context)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImTableResolver resolver = ImTableResolver.getInstance(MGApp.getInstance());
                    resolver.initialize(MGApp.getInstance());
                    GroupSettings.setTablesInitialized(getApplicationContext());
                }
            }, 5000L);
        }

        firstTextColor = getResources().getColor(R.color.first_text_color);
        whiteColor = getResources().getColor(R.color.white);

        // The login error flag is kept per client id and cleared by either button of the dialog
        // below.
        if(UserPreferences.hasLoginError(getApplicationContext(),MGApp.getClientId(getApplicationContext()))){
            showLoginErrorDialog();
        }
    }

    private LoadingDialog errorDialog;

    private NotifyNumberView rightNotifyView;
    private NotifyNumberView leftNotifyView;

    /**
     * Both buttons clear the flag; only the positive one goes on to the password change screen.
     */
    private void showLoginErrorDialog(){
        errorDialog = UIAction.createDialog(this);
        errorDialog.setMessageRes(R.string.login_input_error_month);
        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserPreferences.setLoginError(getApplicationContext(),MGApp.getClientId(getApplicationContext()),
                                false);
                    }
                });
        errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserPreferences.setLoginError(getApplicationContext(),MGApp.getClientId(getApplicationContext()),
                                false);
                        startActivity(ChangePwd.createIntent(getApplicationContext()));
                    }
                });
        errorDialog.show();
    }

    /**
     * Subclasses can return false so that updateNotifyNumber always shows the plain number.
     */
    protected boolean shouldShowFloatingLayer() {
        return true;
    }

    /**
     * Tri-state caches of preference flags: null until first read, then updated in memory together
     * with the stored flag.
     */
    private Boolean contactFloating;
    private int unreadIndex;
    private Boolean floatingLayerShown;

    /**
     * Any of the three group actions makes the receiver reload the group list from the server.
     */
    protected void registerActionReceiver() {
        actionReceiver = new GroupActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD_GROUP);
        filter.addAction(ACTION_JOIN_GROUP);
        filter.addAction(ACTION_EXIT_GROUP);
        GroupManager.registerReceiver(this, actionReceiver, filter);
    }

    /**
     * Synchronized because PrefetchTask runs it on a background thread and several tasks could
     * overlap. The finishing check avoids starting network work for a dying activity.
     */
    protected synchronized void loadGroupData() {
        if (isFinishing()) {
            return;
        }

        // Set before the fetch so that refreshIfStale, which runs on resume, sees a fresh time
        // even while the response is still pending.
        lastRefreshTime = SystemClock.uptimeMillis();

        if (lastSyncId == -2L) {
            lastSyncId = UserPreferences.getLastSyncId(this, getCurrentUserId());
        }

        if (syncManager == null) {
            syncManager = MessageService.getInstance(getApplicationContext());
        }

        // The WeakRefResponseListener delivers the result to onResponse as REQUEST_MY_TODO with
        // the current sync id. The request itself does not keep the activity alive.
        syncManager.fetchTodos(lastSyncId, getCurrentUserId(),
                new WeakRefResponseListener(Main.this)
        );

        // Schedules the next cycle. handleMessage either prefetches or reschedules, so the
        // two-minute loop keeps going until onDestroy clears the handler.
        handler.sendEmptyMessageDelayed(REFRESH_GROUP_DATA, 2 * 60 * 1000L);
    }

    /**
     * Example: last refresh at uptime 100000 ms, resume at 230000 ms gives a 130000 ms gap, which
     * is at least 120000, so the pending timer is dropped and a fetch starts now. At 200000 ms
     * nothing happens.
     */
    protected void refreshIfStale() {
        if (SystemClock.uptimeMillis() - lastRefreshTime >= 2 * 60 * 1000L) {
            handler.removeMessages(REFRESH_GROUP_DATA);
            lastRefreshTime = SystemClock.uptimeMillis();
            runPrefetch();
        }
    }

    /**
     * Resets the stored unread count for the user and the title badge together.
     */
    public void clearUnread() {
        UserManager.clearUnreadCount(this, getCurrentUserId());
        titleNotifyView.setNumber(0);
    }

    /**
     * Subclasses can override this to attach a different menu; homeFragment must already be
     * created.
     */
    protected void attachLeftMenu(FragmentTransaction ft) {
        ft.replace(R.id.left_menu, homeFragment);
    }

    /**
     * Closes the drawer first, so the menu starts hidden whatever state the layout restores. The
     * left badge's circle loses its right margin.
     */
    protected void initViews() {
        leftMenu = findViewById(R.id.left_menu);
        drawerLayout.closeDrawer(leftMenu);

        titleNotifyView = (NotifyNumberView) findViewById(R.id.title_notify_num);
        titleNotifyView.setVisibility(View.GONE);

        leftNotifyView = (NotifyNumberView) findViewById(R.id.title_left_notify_num);
        rightNotifyView = (NotifyNumberView) findViewById(R.id.title_right_notify_num);
        View cicleView = leftNotifyView.findViewById(R.id.circle);
        ((ViewGroup.MarginLayoutParams) cicleView.getLayoutParams()).rightMargin = 0;
    }

    /**
     * On a qualifying launch, sets all six hint flags to true and caches two of them in the
     * fields. It records floating layer version 2, then refreshes the left badge with the current
     * unread count.
     */
    protected void initFloatingLayer() {
        if (GroupSettings.shouldShowFloatingLayers(this)) {
            GroupSettings.setFlags(this,
                    new String[]{
                            "show_floating_layer_setting",
                            "key_show_floating_contact",
                            "show_floating_layer_index",
                            "show_floating_layer_new_msg",
                            "show_floating_layer_me_settings",
                            "show_floating_layer_face_id",
                    }, true
            );
            floatingLayerShown = true;
            contactFloating = true;
            GroupSettings.setFloatingLayerVersion(this, 2);
            if (leftNotifyView != null) {
                updateNotifyNumber(unreadIndex);
            }
        }
    }

    /**
     * Only when immersive mode is on and the device supports a translucent status bar. The menu is
     * pushed down and the title spacer resized by the status bar height. Example: base padding 10
     * and a 24 px bar give 34 px on every call.
     */
    protected void applyStatusBarPadding() {
        if (AppConfig.IMMERSIVE_ENABLED
                && Utility.supportsTranslucentStatus()) {
            int statusBarHeight = KeyboardUtils.getStatusBarHeight(this);
            if (statusBarHeight > 0) {
                UIAction.setStatusBarTranslucent(this, true);
                leftMenu.setBackgroundColor(Color.WHITE);
                if (leftMenuBasePaddingTop == null) {
                    leftMenuBasePaddingTop = leftMenu.getPaddingTop();
                }
                leftMenu.setPadding(leftMenu.getPaddingLeft(),
                        leftMenuBasePaddingTop + statusBarHeight,
                        leftMenu.getPaddingRight(), leftMenu.getPaddingBottom());
                View spaceView = findViewById(R.id.title_bar_padding_top);
                spaceView.getLayoutParams().height = statusBarHeight;
            }
        }
    }

    /**
     * Example: at slideOffset 0.6 the icons switch to the black drawables and the title to the
     * first text color. At 0.5 or below they stay white.
     */
    public void updateMenuIcons(float slideOffset) {
        leftImage.setImageResource(slideOffset > 0.5 ? R.drawable.ic_main_left_menu_black : R.drawable.ic_main_left_menu);
        rightImage.setImageResource(slideOffset > 0.5 ? R.drawable.ic_about_black : R.drawable.ic_about_white);
        titleText.setTextColor(slideOffset > 0.5 ? firstTextColor : whiteColor);
    }

    /**
     * Copies category, role and settings from the group info onto the content fragment. Assumes
     * the fragment exists.
     */
    protected void applyGroupInfo(GroupInfoHelper.GroupInfo groupInfo) {
        CardMessageListFragment contentFragment = getContentFragment();
        contentFragment.setCategory(groupInfo.getCategory());
        contentFragment.setRole(groupInfo.getRole());
        contentFragment.setSettings(groupInfo.getSettings());
    }

    /**
     * Called when a group is chosen. A null groupInfo leaves everything unchanged. Re-selecting
     * the current id refreshes the session, title and fragment binding but skips the reset steps
     * below. A null id always runs the reset and destroys the group loader.
     */
    public void switchGroup(GroupInfoHelper.GroupInfo groupInfo,
                            String id, String number,
                            String name, String type,
                            String avatar, boolean mute) {
        if (groupInfo == null) {
            return;
        }
        // The session receives the caller's own member record in this group, looked up by group
        // number and current user id.
        AppSession.setCurrentGroup(groupInfo.getCategory(), number, type, name, id, groupInfo.getRole(),
                avatar, groupInfo.getAppId(),
                ContentHelper.GroupMember.find(this, number, getCurrentUserId(), getCurrentUserId()));

        groupOwnerId = groupInfo.getOwnerId();

        if (titleText != null) {
            titleText.setText(StringUtils.nullToEmpty(name));
            titleText.setTextColor(whiteColor);
        }
        CardMessageListFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            if (StringUtils.isEqual(type, "23") && !StringUtils.isEmpty(groupOwnerId)) {
                contentFragment.setOwnerId(groupOwnerId);
            }

            String appId = null;
            if (groupInfo != null) {
                appId = groupInfo.getAppId();
            }

            if (groupInfo != null) {
                contentFragment.setCategory(groupInfo.getCategory());
                contentFragment.setRole(groupInfo.getRole());
                contentFragment.setSettings(groupInfo.getSettings());

                applyGroupInfo(groupInfo);
            }

            // The fragment is bound with the shared groupList, and with an empty string when the
            // group has no app id.
            contentFragment.bindGroup(id, number, name, type, avatar, mute, groupList,
                    appId == null ? "" : appId);
        }
        //如果群为同一个群，则不切换群
        this.groupName = name;
        // The name is stored before this check, so a rename of the current group is still kept.
        if (id != null && id.equals(groupId)) {
            return;
        }
        groupId = id;
        groupNumber = number;
        groupType = type;

        if (titleNotifyView != null) {
            titleNotifyView.setVisibility(View.GONE);
            titleNotifyView.setNumber(0);
        }
        // Hides every other registered content view.
        showOnlyView(contentFrame);

        updateContactBadge(true);
        "5".equals(type);
        UserPreferences.saveCurrentGroupId(this, getCurrentUserId(), id);

        // The bundle keys must match what onCreateLoader reads. restartLoader discards the
        // previous group's load so a stale result cannot reset the title.
        Bundle bd = null;
        if (id != null) {
            bd = new Bundle(2);
            bd.putString("group_id", id);
            bd.putString("group_number", number);
            getSupportLoaderManager().restartLoader(LOADER_ID_LOAD_GROUP, bd, this);
        } else {
            getSupportLoaderManager().destroyLoader(LOADER_ID_LOAD_GROUP);
        }

        // Persists the number after the id, and clears unread for the user on every real group
        // switch.
        UserPreferences.saveCurrentGroupNumber(this, getCurrentUserId(), number);
        clearUnread();
    }

    /**
     * Runs on the main thread through responseHandler. Responses that reach a finishing activity
     * are ignored.
     */
    protected void handleResponse(Response response) {
        if (isFinishing()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();

        switch (requestId) {
            case REQUEST_CHECK_VERSION_UPDATE:
                CheckVersionUpdateResp lineResp = (CheckVersionUpdateResp) response.getData();
                if (lineResp != null && lineResp.getCode() == 1) {
                    CheckVersionUpdateResp.VersionInfo info = lineResp.getVersionInfo();
                    if (info == null || StringUtils.isEmpty(info.getDownloadUri())) {
                        return;
                    }

                    // A status of 5, or a response arriving while the activity is visible, opens
                    // the full update screen. Otherwise only a prompt is shown. Missing info or an
                    // empty download URI ends here.
                    if (info.getStatus() == 5 || started) {
                        startActivity(VersionUpdate.createIntent(this, info));
                        return;
                    }

                    DownloadModule.UpdatePrompt.show(this, info);
                }
                break;

            // Only a code of 1 is acted on; other codes leave the sync id and menu counts
            // unchanged.
            case REQUEST_MY_TODO: {
                TodoListResp listResponseJson = (TodoListResp) response.getData();
                if (listResponseJson != null && listResponseJson.getCode() == 1) {
                    Long data = listResponseJson.getSyncId();
                    if (data != null) {
                        List<TodoListResp.Item> itemJson = listResponseJson.getItems();
                        // The && binds tighter than ||. Example: lastSyncId 10, new id 42, no
                        // items keeps 10; any item adopts 42. When lastSyncId is 0, 42 is adopted
                        // even with no items.
                        if (itemJson != null && !itemJson.isEmpty() || lastSyncId == 0L) {
                            lastSyncId = data;
                        }
                    }

                    LeftMenuFragment fr = getHomeFragment();
                    if (fr instanceof MainLeftExpandMenuFragment) {
                        ((MainLeftExpandMenuFragment) fr).updateTodoCounts(listResponseJson);
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    public void onGroupChanged(MessageQuery.UnreadStats stats) {
    }

    /**
     * Clears unread before passing the new stats to the card list.
     */
    public void onGroupUpdated(MessageQuery.UnreadStats stats) {
        clearUnread();

        CardMessageListFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            contentFragment.updateUnreadStats(stats);
        }
    }

    /**
     * Does nothing before initViews has found the right badge. The flag is read from settings once
     * and then cached.
     */
    protected void updateContactBadge(boolean updateNumber) {
        if (rightNotifyView == null) {
            return;
        }

        if (contactFloating == null) {
            contactFloating = GroupSettings.getFlag(this, "key_show_floating_contact");
        }

        int number = 0;
        if (updateNumber) {
            contactFloating.booleanValue();
        }

        rightNotifyView.setNumber(number);
    }

    public void setProgressVisible(boolean show) {
        if (titleBar != null) {
            titleBar.setProgressBarVisible(show);
        }
    }

    //更新小红圆点
    public void updateNotifyNumber(int number) {
        // The count is stored even when no badge exists yet, so initFloatingLayer and openMenu can
        // redraw it later.
        unreadIndex = number;
        if (leftNotifyView != null) {
            if (shouldShowFloatingLayer()) {
                if (floatingLayerShown == null) {
                    floatingLayerShown = GroupSettings.getFlag(this, "show_floating_layer_index");
                }
                // While the index hint flag is set and nothing is unread, the badge gets -1 in
                // place of a count. Any nonzero count shows normally.
                if (floatingLayerShown && unreadIndex == 0) {
                    leftNotifyView.setNumber(-1);
                    return;
                }
            }

            leftNotifyView.setNumber(number);
        }
    }

    /**
     * Public form of isDrawerOpened for callers outside the class hierarchy.
     */
    public boolean isDrawerOpen() {
        return isDrawerOpened();
    }

    /**
     * Always returns false, so messages are never marked as consumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (isFinishing()) {
            return false;
        }

        switch (msg.what) {
            case MSG_CONTENT_CHANGED:
                if (titleBar != null) {
                    titleBar.refreshStyle();
                }
                applyStatusBarPadding();
                break;

            // Prefetches only when the app reports page state 1. In any other state it just
            // reschedules another two minutes out, keeping the loop alive without fetching.
            case REFRESH_GROUP_DATA:
                if (MGApp.getCurrentPageState() == 1) {
                    runPrefetch();
                } else {
                    handler.removeMessages(REFRESH_GROUP_DATA);
                    handler.sendEmptyMessageDelayed(REFRESH_GROUP_DATA, 2 * 60 * 1000L);
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Returns early unless a records fetch is due. Otherwise it asks for records after the time of
     * the last cached record, or from 0 when there is no usable cache.
     */
    protected void requestVersionCheck() {
        if (!ActionMenu.shouldRequestRecords(this)) {
            return;
        }

        Context context = this;
        long time = 0;
        SyncRecordResp respJson = Utility.readCache(context,
                DownloadModule.getRecordCacheKey(), DownloadModule.getRecordCacheKey(), SyncRecordResp.class);
        if (respJson != null && respJson.getCode() == 1) {
            List<SyncRecordResp.Record> info = respJson.getItems();
            if (info != null && !info.isEmpty()) {
                // Uses the last list element as the newest. Example: cached times 100 and 250
                // request records after 250.
                SyncRecordResp.Record last = info.get(info.size() - 1);
                if (last != null && last.getTime() != null) {
                    time = last.getTime();
                }
            }
        }

        new DownloadModule(getApplicationContext())
                .fetchRecords(time, new WeakRefResponseListener(this));
    }

    /**
     * Opening the menu once turns the index hint off for good, in memory and in settings. The
     * badge is then redrawn so -1 gives way to the real count.
     */
    public void openMenu() {
        drawerLayout.openDrawer(leftMenu);

        if (floatingLayerShown != null && floatingLayerShown) {
            floatingLayerShown = false;
            GroupSettings.setFlag(this, "show_floating_layer_index", false);
        }
        updateNotifyNumber(unreadIndex);
        CardMessageListFragment contentFragment = getContentFragment();
        if (contentFragment != null) {
            contentFragment.onOpenMenu();
        }
    }

    /**
     * A deferred close only sets a flag; the drawer is actually closed the next time the activity
     * stops.
     */
    public void closeDrawerIfOpen(boolean immediately) {
        if (immediately) {
            if (drawerLayout != null) {
                drawerLayout.closeDrawer(leftMenu);
            }
        } else {
            drawerPendingClose = true;
        }
    }

    /**
     * Exactly one registered view stays visible; passing an unregistered view hides them all.
     */
    private void showOnlyView(View v) {
        for (View cv : contentViews) {
            if (cv == v) {
                cv.setVisibility(View.VISIBLE);
            } else {
                cv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when a deferred close is pending, and clears the flag first so each request runs
     * once. The reflective reset applies only when the drawer was really open.
     */
    protected void resetDrawerState() {
        if (drawerLayout != null && drawerPendingClose) {
            boolean postCheck = false;
            DrawerLayout.LayoutParams params = null;
            drawerPendingClose = false;

            if (drawerLayout.isDrawerOpen(leftMenu)) {
                drawerLayout.closeDrawer(leftMenu);
                postCheck = true;
                params = (DrawerLayout.LayoutParams) leftMenu.getLayoutParams();
            }

            if (postCheck) {
                resetDrawerOnScreen(params);
            }
        }
    }

    /**
     * Reuses one GroupManager and keeps the latest call so onDestroy can cancel it.
     */
    protected void requestGroupInfo() {
        if (groupManager == null) {
            groupManager = new GroupManager(getApplicationContext());
        }
        groupCall = groupManager.loadGroups(getCurrentUserId(), null, null);
    }

    /**
     * Starts the pen session only for a two-permission grant whose first entry is coarse location,
     * and only when the BLE service exists.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (perms.size() == 2) {
            if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(perms.get(0))) {
                if (MGApp.getInstance().bleService != null) {
                    cn.soldalix.hardware.pen.device.PenSession session = MGApp.getInstance().bleService.getPenSession();
                    if (session != null) {
                        session.start();
                    }
                }
            }
        }
    }

    /**
     * When the user returns from the Bluetooth enable screen, the Bluetooth request is repeated if
     * it is now on; otherwise a toast explains. Other request codes go to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BLE:
                //从蓝牙开启界面回来核实是否开启
                if (PermissionHelper.isBluetoothEnabled(this)) {
                    PermissionHelper.requestBluetooth(this, null, false);
                } else {
                    ToastUtils.show(this, R.string.ble_toast);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Back first closes an open drawer. Next it lets a ConditionChecker content fragment consume
     * the press by returning true. Failing both, it sends the task to the background rather than
     * finishing this activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(leftMenu)) {
            drawerLayout.closeDrawer(leftMenu);
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment mainFragment = fm.findFragmentById(R.id.content_frame);
        if (mainFragment instanceof ConditionChecker) {
            if (((ConditionChecker) mainFragment).check()) {
                return;
            }
        }


        moveTaskToBack(true);
    }

    /**
     * The left icon opens the menu, the right icon is delegated to the card list, and the notify
     * area opens search for the current group's id, number, type and name.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_img_btn:
                openMenu();
                break;

            case R.id.title_right_img_btn: {
                CardMessageListFragment contentFragment = getContentFragment();
                if (contentFragment != null) {
                    contentFragment.onTitleRightClick();
                }
            }
                break;

            case R.id.title_notify:
                Intent intent = SearchAllRelatieveInfoFragment.buildIntent(this, new GroupDetailFragment.GroupArgs(groupId, groupNumber, groupType, groupName));
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * The group loader is rebuilt from the bundle passed by switchGroup. The list id returns the
     * loader already filled in onCreate instead of a new one.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ID_LOAD_GROUP:
                String groupId = args.getString("group_id");
                String groupNumber = args.getString("group_number");
                return new GroupLoader(this, groupId, groupNumber, getCurrentUserId());

            case LOADER_ID_LOAD_GROUP_LIST:
                return groupListLoader;

            default:
                break;

        }
        return null;
    }

    /**
     * A finished group load only updates the title text with the loaded name.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_ID_LOAD_GROUP: {
                if (data != null) {
                    ContentHelper.ContentRecord groupInfo = (ContentHelper.ContentRecord) data;
                    titleText.setText(StringUtils.nullToEmpty(groupInfo.getName()));
                }
            }
                break;

            // Null or empty results are ignored, so a transient empty query keeps the previous
            // groups. Otherwise the shared list's contents are replaced.
            case LOADER_ID_LOAD_GROUP_LIST:
                ArrayList<ContentHelper.ContentCache> list = (ArrayList<ContentHelper.ContentCache>) data;
                if (list != null && !list.isEmpty()) {
                    if (groupList != null) {
                        groupList.clear();
                    } else {
                        groupList = new ArrayList<>();
                    }
                    groupList.addAll(list);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * With SINGLE_TOP, a new target group number selects that group, but only once the menu
     * fragment is attached.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(KEY_TARGET_GROUP_NUMBER)) {
            String groupNumber = intent.getStringExtra(KEY_TARGET_GROUP_NUMBER);
            if (!StringUtils.isEmpty(groupNumber)) {
                LeftMenuFragment fragment = getHomeFragment();
                if (fragment != null && fragment.isAdded()) {
                    fragment.selectGroup(groupNumber);
                }
            }
        }
    }

    /**
     * Unlike onNewIntent, the fragment is not yet attached here, so selectGroup is called on it
     * before the transaction adds it.
     */
    protected void initContentFragment() {
        homeFragment = createHomeFragment();
        Intent intent = getIntent();
        if (intent.hasExtra(KEY_TARGET_GROUP_NUMBER)) {
            final String groupNumber = intent.getStringExtra(KEY_TARGET_GROUP_NUMBER);
            if (!StringUtils.isEmpty(groupNumber)) {
                homeFragment.selectGroup(groupNumber);
            }
        }
    }

    /**
     * 创建左侧Menu
     * */
    protected LeftMenuFragment createHomeFragment() {
        return MainLeftExpandMenuFragment.newInstance();
    }

    protected CardMessageListFragment getContentFragment() {
        return mainFragment;
    }

    /**
     * 创建主体内容
     * */
    protected CardMessageListFragment createMainFragment() {
        return new CardMessageListFragment();
    }

    protected int getLayoutId() {
        return R.layout.main;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    protected ImageView getRightImageView() {
        return rightImage;
    }

    protected TextView getTitleText() {
        return titleText;
    }

    /**
     * False before the drawer is found in onCreate.
     */
    protected boolean isDrawerOpened() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(leftMenu);
    }

    /**
     * Runs each forwarded Response through handleResponse on the handler's thread and marks the
     * message handled.
     */
    private class ResponseHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            Response response = (Response) msg.obj;
            handleResponse(response);
            return true;
        }
    }
    private Handler responseHandler;

    /**
     * A group_type extra of "16" is ignored. Every other broadcast, including ones without the
     * extra, reloads the group list.
     */
    private class GroupActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("group_type")) {
                String value = intent.getStringExtra("group_type");
                if ("16".equals(value)) {
                    return;
                }
            }
            requestGroupInfo();
        }
    }

    private NotifyNumberView titleNotifyView;

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    /**
     * Only the left menu notifies the two fragments. The soft keyboard is hidden for any drawer
     * that opens.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerView == leftMenu) {
            CardMessageListFragment contentFragment = getContentFragment();
            if (contentFragment != null) {
                contentFragment.onDrawerShown();
            }
            getHomeFragment().onMenuOpened();
        }

        //关闭键盘
        View focusV = getCurrentFocus();
        if (focusV != null) {
            KeyboardUtils.hideSoftInput(this, focusV);
        }
    }

    /**
     * Forwards every slide step to the menu fragment without the offset.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        LeftMenuFragment fragment = getHomeFragment();
        if (fragment != null) {
            fragment.onMenuSlide();
        }
    }

    /**
     * Only the settling state is forwarded to the card list; idle and dragging are ignored.
     */
    @Override
    public void onDrawerStateChanged(int newState) {
        if (newState == DrawerLayout.STATE_SETTLING) {
            CardMessageListFragment contentFragment = getContentFragment();
            if (contentFragment != null) {
                contentFragment.onDrawerSettling();
            }
        }
    }

    /**
     * May run on any thread. It posts the response to the main-thread handler and drops it if
     * onCreate has not yet created that handler.
     */
    @Override
    public void onResponse(Response response) {
        Handler handler = responseHandler;
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    /**
     * Resuming after two minutes or more without a fetch triggers one right away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshIfStale();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    /**
     * started is cleared before the drawer reset and the background check. Leaving the app for a
     * package that is not ignored shows a toast built from the app name.
     */
    @Override
    protected void onStop() {
        super.onStop();
        started = false;

        resetDrawerState();

        //判断是否切到后台
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the top task is inspected; an empty result skips the toast.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (Utility.isEmpty(runningTaskInfos)) {
            return;
        }
        String topPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
        //判断栈顶是否为我们的app
        String currentPackageName = getPackageName();
        if (!StringUtils.isEqual(currentPackageName, topPackageName)) {
            //栈顶应用不是我们的app
            if (!StringUtils.isEqual(currentPackageName, topPackageName)
                    && Utility.isIgnoredPackage(this, topPackageName)) {
                return;
            }

            showToast(getString(R.string.alam_fmt, getString(R.string.app_name)));
        }
    }

    /**
     * Teardown mirrors onCreate: pen session and cache, pending group call, receiver, handler
     * messages (including the delayed table setup), settings observer, BLE service and the login
     * dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MGApp.getInstance().bleService != null) {
            cn.soldalix.hardware.pen.device.PenSession session = MGApp.getInstance().bleService.getPenSession();
            if (session != null) {
                session.stop();
            }
        }

        cn.soldalix.hardware.pen.device.PenDataCache.getInstance().clear();

        if (groupCall != null) {
            groupCall.cancel();
        }

        if (actionReceiver != null) {
            GroupManager.unregisterReceiver(this, actionReceiver);
            actionReceiver = null;
        }
        // removeCallbacksAndMessages(null) clears all pending work on this handler, so no refresh
        // or delayed runnable runs after destruction.
        if (handler != null) {
            handler.removeMessages(REFRESH_GROUP_DATA);
            handler.removeCallbacksAndMessages(null);
        }

        if (groupObserver != null) {
            getContentResolver().unregisterContentObserver(groupObserver);
        }

        if (MGApp.getInstance().bleConnection != null) {
            stopService(new Intent(this, BLEServices.class));
        }

        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
    }

    /**
     * Sets the private float field named onScreen on the drawer's layout params to 0 by
     * reflection. Any failure, such as the field being absent, is printed and otherwise ignored.
     */
    private void resetDrawerOnScreen(
            DrawerLayout.LayoutParams params) {
        try {
            Field field = DrawerLayout.LayoutParams.class.getDeclaredField("onScreen");
            field.setAccessible(true);
            field.setFloat(params, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

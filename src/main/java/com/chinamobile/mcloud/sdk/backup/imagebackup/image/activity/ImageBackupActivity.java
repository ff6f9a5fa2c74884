/*
 * Runs the album backup screen. It shows how many photos are backed up and how many are left,
 * switches automatic backup on and off, picks albums and mobile-data backup, and starts manual
 * uploads. onCreate stores the account token and name in SdkSettings, then initView binds the
 * widgets, initViewData looks up the three logic objects and sets the switches from saved config,
 * and initData registers the activity's handler with BackupTaskManager and MessageCenter. Backup
 * tasks report back as Messages to handleMessage, which redraws the progress view, counters and
 * tips, and onDestroy removes that handler again. Turning auto backup on or off writes the
 * image_config_auto flag, flips both sync directories in SyncDirTable and reloads the catalog
 * through processCatalog.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.activity;

import com.huawei.mcs.core.config.SdkSettings;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.config.FileBases;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.SyncDirTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.AlbumDirectory;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.PhotoProgressManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.IImageBackupLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskAction;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum.TaskActionType;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.widget.sms.BackupProgressBaseView;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureFolderBean;
import com.chinamobile.mcloud.sdk.base.data.localfile.PictureInfoBean;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.ResourcesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.data.UploadFileParam;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.util.DataCacheCenter;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.trans.bean.ChooseAlbum;
import com.huawei.mcs.api.patch.util.DigestUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBackupActivity extends BaseBackupActivity implements BackupProgressBaseView.AnimatorFinishCallback
{
    private static final String TAG = "ImageBackupActivity";

    private TextView tvImageBackupTitle;

    private CloudSdkTitleBar mTitleBar;
    private BackupProgressBaseView mProgressView;

    private TextView mTvUnBackupCount;
    private TextView mTvTip;
    private TextView mTvBackupedCount;

    private ImageView ivImageBackupTarget;

    public  static final String ALBUM_AUTOMATIC_SIZE ="ALBUM_AUTOMATIC_SIZE";

    /**
     * Account name read in initData. It prefixes the per-account LocalConfigUtil keys used here:
     * the wait-for-Wi-Fi count, the last backup time and the badge count.
     */
    private String phoneNumber;

    /**
     * Number of photos not yet backed up, taken from arg1 of message 570425367. preferenceswithout
     * also saves it as the badge count.
     */
    private int backupCount = 0;

    /**
     * True between onResume and onPause. showProgress paints progress only while it is true, so
     * messages that arrive while the page is paused leave the view untouched.
     */
    private boolean isShow = false;

    /**
     * Main auto-backup switch. Its checked state is read throughout the class as whether auto
     * backup is on. Only showOpenAutoTaskView, showClosedAutoTaskView and initViewData change it.
     */
    private CheckedTextView btnSyncbak;

    /**
     * Backed-up count last reported by message 570425367 through setBackupedCount. Every
     * setProgress overload shows it plus PhotoProgressManager's success count, and setTips(int,
     * int) adds to it.
     */
    protected int mBackupedCount;

    /**
     * The three logic objects are null until initViewData calls initLogics, so nothing that uses
     * them may run before that call.
     */
    protected IImageBackupLogic imageBackupLogic;
    protected AutoSyncLogic mAutoSyncLogic;
    protected ITasksManagerLogic taskLogic;

    private View rlBackup;
    /**
     * Indicator shown while a manual upload runs; ivImageBackupTarget is hidden whenever it shows
     * and shown again afterwards. A click on check_auto_sync reads its visibility to refuse a
     * toggle during a backup.
     */
    private View tvBackuping;
    private RelativeLayout rlSelectDirectory;
    private TextView mTvSelectedCount;

    // 自动备份设置小按钮
    private CheckedTextView mCkAutoBackground;

    /**
     * When handleMessage receives this code, it closes auto backup through doCloseBackup.
     */
    public static final int ALBUM_AUTOMATIC_CLOSE = 20150507;
    /**
     * Request codes that onActivityResult tells apart: 1 for the manual upload picker, 2 for the
     * album chooser.
     */
    private static final int MANUAL_BACK_UP_CODE = 1;
    private static final int AUTO_BACKUP_BACKGROUND = 2;
    /**
     * Boolean intent extra. When it is true and auto backup is off, initData switches auto backup
     * on as the screen opens.
     */
    public static final String AUTO_CLICKED_AUTO_BACKUP = "auto_clicked_auto_backup";

    /**
     * Files picked for a manual backup. onActivityResult takes them from FileBases and
     * handleManualBackupStart hands them to the backup logic.
     */
    private List<FileBase> fileBase = new ArrayList<FileBase>();

    /**
     * Makes onResume skip a single getBackupCount after a manual pick. onActivityResult runs
     * before onResume, clears the flag, and onResume then sets it back to true.
     */
    private boolean mGetCountOnResume = true;
    private LinearLayout mAutoBackgroundLayout;
    private LinearLayout mAutoFlowLayout;
    private RelativeLayout connectSetting;
    private TextView tvNetSettingEntryTip;
    private String nodeCode;

    /**
     * Second switch, mirrored from ConfigUtil.getAutoSyncByPhone. A click inverts it and saves the
     * new value.
     */
    private CheckedTextView mAutoSyncCtv;
    private View mAutoSyncSetingView;

    // 自动备份Flow小按钮
    private CheckedTextView mCkFlow;
    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup_image);
        // the photo transfers carry the user's token and account, as the WeChat backup sets them
        SdkSettings.set("user_token", CloudSdkAccountManager.getUserInfo().getToken());
        SdkSettings.set("user_account", CloudSdkAccountManager.getUserInfo().getAccount());

        // initView does the binding as well as the data and listener setup, so the content view
        // must be set before it runs.
        initView();
    }

    /**
     * Runs when the user confirms turning auto backup off. It clears the saved flag, disables the
     * picture and video sync directories, reloads the catalog as closed and deletes any PICS task.
     * It then resets the view and prints the counts from PhotoProgressManager: a total of 50 with
     * 20 left gives 已备份30张，剩余20张未备份. Finally it asks for a fresh count.
     */
    private void handleAutoBackupClosedClick()
    {
        LocalConfigUtil.putBoolean(ImageBackupActivity.this, "image_config_auto", false);
        SyncDirTable.updateSyncDir(ImageBackupActivity.this,
                "00019700101000000043", false);
        SyncDirTable.updateSyncDir(
                ImageBackupActivity.this,
                "00019700101000000044", false);

        showToast(ResourcesUtil.getString(R.string.image_sync_closed));
        processCatalog(false, false);

        // hasTask returns null when there is no PICS task; only a task that is found gets deleted.
        TaskItem task = taskLogic.hasTask(TaskActionType.PICS);
        if (task != null)
        {
            taskLogic.deleteTask(task.getTaskId());
        }
        Logger.d(TAG, "close auto backup  isAutoBackTaskDeleteing :" + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());
        // handlePICAutoSetting is skipped while PhotoProgressManager reports that an auto-backup
        // task deletion is still under way.
        if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing())
        {
            // 关闭自动备份
            taskLogic.handlePICAutoSetting(TaskActionType.PICS, TaskAction.BACKUP_AUTO);
        }
        updateFreeFlowTips(false, ConfigUtil.getAutoBackupWifiSet(this));
        showClosedAutoTaskView();
        tvImageBackupTitle.setText("");
        int notBackupedCount = PhotoProgressManager.getInstance().getCount();
        int totalCount = PhotoProgressManager.getInstance().getTotalCount();
        setProgress("备份停止");
        setTips("已备份" + (totalCount - notBackupedCount) + "张，" + "剩余" + notBackupedCount + "张未备份");
        // Asks the auto sync logic to recount from the picture catalog's saved paths.
        getBackupCount();
    }

    /**
     * Turns auto backup on unless a manual BACKUP task for PICS is running. In that case the user
     * is told to wait and nothing else changes.
     */
    private void handleAutoBackupOpen()
    {
        // A pending reminder is dropped first; handleAutoBackupStart posts a fresh one if backup starts.
        getHandler().removeMessages(570425369);
        // The result may be null; startAutoBackup accepts null.
        TaskItem task = taskLogic.getRuningItem(TaskActionType.PICS);
        if (task != null && task.getAction() == TaskAction.BACKUP)
        {
            showToast(getString(R.string.image_buckuping_wait));
        }
        else
        {
            startAutoBackup(task);
            updateFreeFlowTips(true, false);
        }
    }

    /**
     * Saves the on flag, enables both sync directories and then picks a start path. If the
     * not-backed-up counter already shows text, a running RESTORE task goes straight to
     * processCatalog through openMediaAutoSync, and any other case goes through
     * handleAutoBackupStart, which also draws progress tips. With an empty counter only the
     * picture observer starts. Every path ends in the auto-on layout.
     */
    private void startAutoBackup(TaskItem task)
    {
        LocalConfigUtil.putBoolean(this, "image_config_auto", true);
        showToast(ResourcesUtil.getString(R.string.image_sync_opened));
        SyncDirTable.updateSyncDir(this, "00019700101000000043", true);
        SyncDirTable.updateSyncDir(this, "00019700101000000044", true);
        // The counter gets its text only from setUnBackupCount, so text there means a count has
        // already been shown on this screen.
        String count = mTvUnBackupCount.getText().toString();
        Logger.e(TAG, "count   " + count);
        if (count != null && !"".equals(count))
        {
            if (task != null && task.getAction() == TaskAction.RESTORE)
            {
                openMediaAutoSync();
                Logger.d(TAG, "onClick,open new backup task");
            }
            else
            {
                handleAutoBackupStart();
            }
        }
        else
        {
            mAutoSyncLogic.startPICObserver();
        }
        showOpenAutoTaskView();
    }

    /**
     * Shared by the title-bar back arrow and the hardware back key. It sets result code 11011,
     * removes the pending reminder so it cannot fire after leaving, and finishes.
     */
    private void goBack()
    {
        setResult(11011);
        getHandler().removeMessages(570425369);
        finish();
    }

    /**
     * Runs last in initView, after the logic objects exist. It may switch auto backup on for the
     * auto-backup entry, registers the handler with both message sources, reads the account and
     * shows how many chosen album folders exist on disk, then attaches the click listeners.
     */
    private void initData()
    {
        // The progress view calls onFinish on this activity when its finish animation ends.
        mProgressView.setmAnimatorFinishCallback(this);
        boolean isAutoClickedBackup = getIntent().getBooleanExtra(AUTO_CLICKED_AUTO_BACKUP, false);
        // 从自动备份入口进入且未开启时，直接开启自动备份
        boolean isAutoOpen = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
        if (isAutoClickedBackup && !isAutoOpen)
        {
            handleAutoBackupOpen();
        }

        // From here on, task and message-center events reach handleMessage. onDestroy removes the
        // same handler from both sources.
        BackupTaskManager.getInstance(this).addHandler(getHandler());
        MessageCenter.getInstance().addHandler(getHandler());

        phoneNumber = CloudSdkAccountManager.getUserInfo().getAccount();

        // The settings are reloaded before reading so that the path list matches what is stored,
        // including any change made just above.
        AutoSyncSetting.getInstance().reloadSetting(this);
        List<String> pathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");

        // Counts only entries that are non-empty and name an existing directory. Three saved paths
        // with one folder deleted give 已选择2个, and no valid path gives 未选择相册.
        int count = 0;
        if (pathList != null && !pathList.isEmpty()) {
            for (String s : pathList) {
                if (!TextUtils.isEmpty(s)) {
                    File file = new File(s);
                    if (file.exists() && file.isDirectory() && checkExistInAlbum(s)) {
                        count++;
                    }
                }
            }
        }

        mTvSelectedCount.setText(count > 0 ? "已选择" + count + "个" : "未选择相册");

        initListener();
    }

    /**
     * Rejects only null or empty paths; any other string passes.
     */
    private boolean checkExistInAlbum(String currPath) {

        if (TextUtils.isEmpty(currPath)) {
            return false;
        }

        return true;
    }

    /**
     * Binds the widgets and sets up the status bar and title bar, then calls initViewData before
     * initData. initViewData creates the logic objects that initData, and the handleAutoBackupOpen
     * it may call, need.
     */
    private void initView()
    {
        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.titleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mTitleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                goBack();
            }
        });
        mTitleBar.getTvTitle().setTypeface(Typeface.DEFAULT_BOLD);

        mProgressView = (BackupProgressBaseView) findViewById(R.id.progressView);
        mTvTip = (TextView) findViewById(R.id.tvTip);
        mTvUnBackupCount = (TextView) findViewById(R.id.tv_local_unsync_contact_count);
        mTvBackupedCount = (TextView) findViewById(R.id.tv_synced_contact_count);
        btnSyncbak = (CheckedTextView) findViewById(R.id.check_auto_sync);

        tvImageBackupTitle = (TextView) findViewById(R.id.tv_image_backup_title);
        rlBackup = findViewById(R.id.rl_manual_sync);
        tvBackuping = findViewById(R.id.tv_backuping);
        ivImageBackupTarget = (ImageView) findViewById(R.id.iv_image_backup_target);
        rlSelectDirectory = (RelativeLayout) findViewById(R.id.rl_select_Directory);
        mTvSelectedCount = (TextView) findViewById(R.id.tv_count);
        mAutoFlowLayout = (LinearLayout) findViewById(R.id.auto_backup_flow_layout);
        mCkFlow = (CheckedTextView) findViewById(R.id.ck_auto_backup_flow);//流量备份开关按钮

        mAutoBackgroundLayout = (LinearLayout) findViewById(R.id.auto_backup_background_layout);
        mCkAutoBackground = (CheckedTextView) findViewById(R.id.ck_auto_backup_background);
        connectSetting = (RelativeLayout) findViewById(R.id.connect_setting);
        // The entry tip is a child of connectSetting, so it is looked up from that view.
        tvNetSettingEntryTip = (TextView) connectSetting.findViewById(R.id.tv_net_setting_entry_tips);

        mAutoSyncSetingView = findViewById(R.id.ll_auto_sync2);
        mAutoSyncCtv = (CheckedTextView) findViewById(R.id.check_auto_sync2);

        // Order matters: initViewData must run first because initData may open auto backup through
        // taskLogic.
        initViewData();
        initData();
    }

    /**
     * Fills the switches from saved settings. The main switch follows whether the picture catalog
     * syncs, and the mobile-data switch is the inverse of the Wi-Fi-only setting, so Wi-Fi-only
     * true shows it off. The second switch follows the by-phone setting. With auto backup on, the
     * flow and sync-setting rows show; with it off they hide and the title clears. The album row,
     * background row and connect setting stay hidden either way.
     */
    private void initViewData()
    {
        initLogics();

        AutoSyncSetting.getInstance().reloadSetting(this);
        boolean syncCameraDir = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
        btnSyncbak.setChecked(syncCameraDir);

        if (btnSyncbak.isChecked())
        {
            rlSelectDirectory.setVisibility(View.GONE);
            mAutoFlowLayout.setVisibility(View.VISIBLE);
            mAutoSyncSetingView.setVisibility(View.VISIBLE);
            mAutoBackgroundLayout.setVisibility(View.GONE);
        }
        else
        {
            rlSelectDirectory.setVisibility(View.GONE);
            mAutoSyncSetingView.setVisibility(View.GONE);
            mAutoFlowLayout.setVisibility(View.GONE);
            mAutoBackgroundLayout.setVisibility(View.GONE);
            tvImageBackupTitle.setText("");
        }

        boolean autoBackupWifiSet = ConfigUtil.getAutoBackupWifiSet(this);
        // Checked means mobile data is allowed, the opposite of the stored Wi-Fi-only value.
        mCkFlow.setChecked(!autoBackupWifiSet);

        boolean autoSyncByPhone = ConfigUtil.getAutoSyncByPhone(this);
        mAutoSyncCtv.setChecked(autoSyncByPhone);

        setCkAutoBackgroundState();
        updateFreeFlowTips(syncCameraDir, autoBackupWifiSet);

        if (btnSyncbak.isChecked())
        {
            connectSetting.setVisibility(View.GONE);
        }
        else
        {
            connectSetting.setVisibility(View.GONE);
            connectSetting.setVisibility(View.GONE);
        }
    }

    /**
     * Registers nine view IDs with the base class's setOnNoDoubleClickListener. onClickNoDouble
     * below branches on these IDs; connect_setting and ck_auto_backup_background have no branch
     * there.
     */
    private void initListener()
    {
        setOnNoDoubleClickListener(new int[]
                { R.id.rl_manual_sync });

        setOnNoDoubleClickListener(new int[]
                { R.id.check_auto_sync });

        setOnNoDoubleClickListener(new int[]
                { R.id.rl_select_Directory });// 相册选择

        setOnNoDoubleClickListener(new int[]
                { R.id.ck_auto_backup_flow });//流量备份开关按钮

        setOnNoDoubleClickListener(new int[]
                { R.id.connect_setting });//设置按钮

        // 自动备份对小按钮点击事件
        setOnNoDoubleClickListener(new int[]
                { R.id.ck_auto_backup_background });
        setOnNoDoubleClickListener(new int[]
                { R.id.rl_image_backup_path });
        setOnNoDoubleClickListener(new int[]
                { R.id.rl_video_backup_path });
        setOnNoDoubleClickListener(new int[]
                { R.id.check_auto_sync2 });
    }

    /**
     * Looks up each logic object by its interface. mAutoSyncLogic is cast to the concrete
     * AutoSyncLogic, so the IAutoSyncLogic lookup must return that class or the cast throws
     * ClassCastException.
     */
    private void initLogics()
    {
        imageBackupLogic = (IImageBackupLogic) getLogicByInterfaceClass(IImageBackupLogic.class);
        mAutoSyncLogic = (AutoSyncLogic) getLogicByInterfaceClass(IAutoSyncLogic.class);
        taskLogic = (ITasksManagerLogic) getLogicByInterfaceClass(ITasksManagerLogic.class);
    }

    @Override
    public void onClickNoDouble(View v)
    {
        super.onClickNoDouble(v);
        if (R.id.rl_manual_sync == v.getId())
        {
            UploadFileParam param = new UploadFileParam();
            param.cloudType = 3;
            Map<String, Object> params = new HashMap<String, Object>(1);
            params.put("INTENT_PARAM_CLASS", param);
            ActivityUtil.startActivityForResult(this, "/trans/cloudSdk/CloudSdkUploadLocPictureActivity", params, MANUAL_BACK_UP_CODE);
        }
        else if (R.id.check_auto_sync == v.getId())
        {
            // The toggle is refused while the backing-up indicator is visible, so the state cannot
            // change during a manual upload.
            if (tvBackuping.getVisibility() == View.VISIBLE)
            {
                showToast(getString(R.string.image_buckuping_wait));
            }
            else
            {
                // Refreshes the flow switch from the saved Wi-Fi-only setting before anything else
                // changes.
                mCkFlow.setChecked(!ConfigUtil.getAutoBackupWifiSet(this));
                // state is the target value, the opposite of the switch. The switch itself is not
                // flipped here; showOpenAutoTaskView or showClosedAutoTaskView set it once the
                // change goes through.
                boolean state = !btnSyncbak.isChecked();
                if (state)
                {
                    connectSetting.setVisibility(View.GONE);
                    mAutoFlowLayout.setVisibility(View.VISIBLE);
                    mAutoSyncSetingView.setVisibility(View.VISIBLE);

                    handleAutoBackupOpen();
                }
                else
                {
                    connectSetting.setVisibility(View.GONE);
                    mAutoFlowLayout.setVisibility(View.GONE);
                    mAutoSyncSetingView.setVisibility(View.GONE);

                    // Closing needs confirmation. The option rows are hidden first, Cancel shows
                    // them again, and only the confirm button calls handleAutoBackupClosedClick.
                    CloudSdkDialogUtil.createCustomDialog(this, "提示",//
                            "关闭自动备份相册后，将无法自动备份照片和视频至云端",
                            "取消", new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {
                                    connectSetting.setVisibility(View.GONE);
                                    mAutoFlowLayout.setVisibility(View.VISIBLE);
                                    mAutoSyncSetingView.setVisibility(View.VISIBLE);
                                }
                            }, "确认关闭", new View.OnClickListener() {

                        @Override
                        public void onClick(View v)
                        {
                            handleAutoBackupClosedClick();
                        }
                    }).show();
                }
            }
        }
        else if (R.id.rl_image_backup_path == v.getId())
        {
            //手机照片备份路径
            handleImageBackupPath();

        }
        else if (R.id.rl_video_backup_path == v.getId())
        {
            //手机视频备份路径
            handleVideoBackupPath();
        }
        else if (R.id.rl_select_Directory == v.getId())
        {
            doChoosePictureAlbum();
        }
        else if (R.id.ck_auto_backup_flow == v.getId())
        {
            handleAutoFlowClicked();
        }
        else if (R.id.check_auto_sync2 == v.getId())
        {
            // The switch becomes the inverse of the stored value, that value is saved, and then
            // the change is applied.
            mAutoSyncCtv.setChecked(!ConfigUtil.getAutoSyncByPhone(this));
            ConfigUtil.setAutoSyncByPhone(this, mAutoSyncCtv.isChecked());
            handleAutoBackupByPhone(mAutoSyncCtv.isChecked());
        }
    }

    /**
     * Turning mobile-data backup on (the switch is off at that moment) needs confirmation in a
     * dialog; turning it off applies at once. Cancel passes a null listener, so the switch and the
     * setting stay as they were.
     */
    private void handleAutoFlowClicked()
    {
        if (!mCkFlow.isChecked())
        {
            CloudSdkDialogUtil.createCustomDialog(ImageBackupActivity.this, "提示",//
                    "当处于移动网络时，自动备份将消耗手机流量，建议流量足够时开启",
                    "取消", null, "开启流量备份", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            doWithFlowAutoBackup();
                        }
                    }).show();
        }
        else
        {
            doWithFlowAutoBackup();
        }
    }

    /**
     * 处理流量自动备份
     */
    private void doWithFlowAutoBackup()
    {
        // Flips the switch first. A running task is restarted only when it is BACKUP_AUTO and the
        // phone is on mobile data: the task is deleted, cancelTask closes sync and cancels the
        // auto task, and newTask reopens both directories. On Wi-Fi, or with no such task, only
        // the setting changes.
        updateFlowAutoBackupSwitch();
        TaskItem task = taskLogic.getRuningItem(TaskActionType.PICS);
        Logger.i(TAG, "当前是移动网络：" + NetworkUtil.isMobileNetType(this));
        if (task != null && task.getAction() == TaskAction.BACKUP_AUTO && NetworkUtil.isMobileNetType(this))
        {
            taskLogic.deleteTask(task.getTaskId());
            cancelTask();
            newTask();
        }
    }

    /**
     * Inverts the switch and saves its opposite as Wi-Fi-only. Checking the switch therefore saves
     * Wi-Fi-only as false.
     */
    private void updateFlowAutoBackupSwitch()
    {
        mCkFlow.setChecked(!mCkFlow.isChecked());
        ConfigUtil.setAutoBackupWifiSet(this, !mCkFlow.isChecked());
        updateFlowTips(!mCkFlow.isChecked());
    }

    /**
     * Passes the picture catalog's saved local paths to mAutoSyncLogic.getBackupCount.
     */
    private void getBackupCount()
    {
        List<String> pathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
        mAutoSyncLogic.getBackupCount(pathList);
    }

    /**
     * Opens the cloud file list on the catalog labelled 手机视频, passing a McsCatalogInfo and
     * INTENT_BACK_FINISH set to true. FUNCTION_ID 1 is put in the memory cache after the start
     * call.
     */
    private void handleVideoBackupPath()
    {
        McsCatalogInfo catalogInfo = new McsCatalogInfo();
        catalogInfo.catalogName = "手机视频";
        catalogInfo.catalogID = "00019700101000000044";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("INTENT_PARAM_CLASS", catalogInfo);
        map.put("INTENT_BACK_FINISH", true);
        ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity", map);
        CloudCacheMemoryUtil.put("FUNCTION_ID",1);
    }

    /**
     * Same as handleVideoBackupPath, but for the catalog labelled 手机图片.
     */
    private void handleImageBackupPath()
    {
        McsCatalogInfo catalogInfo = new McsCatalogInfo();
        catalogInfo.catalogName = "手机图片";
        catalogInfo.catalogID = "00019700101000000043";

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("INTENT_PARAM_CLASS", catalogInfo);
        map.put("INTENT_BACK_FINISH", true);
        ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity", map);
        CloudCacheMemoryUtil.put("FUNCTION_ID",1);
    }

    /**
     * Opens the album chooser for a result and passes the current picture paths. The choice
     * returns in onActivityResult under AUTO_BACKUP_BACKGROUND and goes to chooseAlbumBack.
     */
    private void doChoosePictureAlbum() {
        List<String> pathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("FORM_IMAGE_BACKUP", true);
        params.put("PIC_LOCAL_PATH_LIST", pathList);
        ActivityUtil.startActivityForResult(this, "/trans/cloudSdk/CloudSdkChoosePictureAlbumActivity", params, AUTO_BACKUP_BACKGROUND);
    }

    /**
     * Closes auto backup with no dialog, toast or task deletion. It repeats the flag, directory
     * and catalog steps of handleAutoBackupClosedClick, then shows the closed view. It is reached
     * through message ALBUM_AUTOMATIC_CLOSE.
     */
    private void doCloseBackup() {
        taskLogic.getRuningItem(TaskActionType.PICS);
        LocalConfigUtil.putBoolean(ImageBackupActivity.this, "image_config_auto", false);
        SyncDirTable.updateSyncDir(ImageBackupActivity.this,
                "00019700101000000043", false);
        SyncDirTable.updateSyncDir(
                ImageBackupActivity.this,
                "00019700101000000044", false);
        processCatalog(false, false);
        Logger.d(TAG, "close auto backup  isAutoBackTaskDeleteing :" + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());
        if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing()) {
            taskLogic.handlePICAutoSetting(TaskActionType.PICS, TaskAction.BACKUP_AUTO);
        }
        showClosedAutoTaskView();
    }



    public void setCkAutoBackgroundState()
    {
        // The background switch mirrors ConfigUtil.getAutoBackupSyncSet. Nothing in this class
        // writes that value.
        boolean isAutoBackupSyncSet = ConfigUtil.getAutoBackupSyncSet(this);
        mCkAutoBackground.setChecked(isAutoBackupSyncSet);// 自动备份背景设置存在
    }

    /**
     * Single dispatch point for task and message-center events on the UI handler; codes without a
     * case are ignored. Several branches read GlobalConfig's photo backup status, and the count
     * message redraws progress only when no backup is active or animating.
     */
    @Override
    protected void handleMessage(android.os.Message msg)
    {
        switch (msg.what)
        {
            case ALBUM_AUTOMATIC_CLOSE:
                doCloseBackup();
                break;
            // Only failures are reported here; a run with no failures shows nothing.
            case 570425346:
                int failCount = msg.arg2;
                if (failCount > 0)
                {
                    showSucessMessage(msg.arg1, failCount, msg.obj, TaskAction.RESTORE, true);
                }
                break;
            case 570425349:
                Logger.i(TAG, "手动备份的上传完成消息 success:" + msg.arg1 + " fail:" + msg.arg2);
                {
                    tvBackuping.setVisibility(View.GONE);
                    ivImageBackupTarget.setVisibility(View.VISIBLE);

                    int count = PhotoProgressManager.getInstance().getCount();
                    setUnBackupCount("" + count);

                    int sucessCount = msg.arg1;
                    Logger.i(TAG, "手动备份的完成 剩余: " + count + " sucessCount:" + sucessCount);
                    // Tip from the total and this run's successes: a total of 40 with 40 successes
                    // reads 已备份40张，剩余0张未备份.
                    setTips(PhotoProgressManager.getInstance().getTotalCount(), sucessCount);
                    setFinishWithAnimate("备份完成");
                }
                showSucessMessage(msg.arg1, msg.arg2, msg.obj, TaskAction.BACKUP, false);

                break;
            case 570425351:
                Logger.i(TAG, "手动备份的进度消息 success:" + msg.arg1 + " fail:" + msg.arg2);
                tvBackuping.setVisibility(View.VISIBLE);
                ivImageBackupTarget.setVisibility(View.GONE);
                // Manual progress is painted only when some network is connected; otherwise the
                // message only swaps the indicator.
                if (NetworkUtil.isActiveNetworkConnected(this)) {
                    String state = getString(R.string.image_directory_bukuping);
                    Bundle backupMsg1Bundles = msg.getData();
                    if (backupMsg1Bundles != null) {
                        // taskType 0 picks the picture wording and 1 the video wording; any other
                        // value keeps the directory wording. A Bundle without taskType returns 0
                        // from getInt, so it gets the picture wording.
                        int taskType = backupMsg1Bundles.getInt("taskType");
                        if (taskType == 0) {
                            state = getString(R.string.image_pic_bukuping);
                        } else if (taskType == 1) {
                            state = getString(R.string.image_video_bukuping);
                        }
                    }
                    showProgress(msg, state, false);
                }
                break;
            case 570425358:
                Logger.d(TAG, "autobackup:自动备份的进度消息");
                // Any auto progress resets the per-account wait-for-Wi-Fi counter to 0.
                LocalConfigUtil.putInt(this, phoneNumber
                        + "poto_wait_wifi_add_count", 0);
                // Progress is drawn when the allowed network is up: Wi-Fi-only needs Wi-Fi,
                // otherwise any connection will do. Wi-Fi-only without Wi-Fi, or no connection at
                // all, shows the paused state instead.
                if((ConfigUtil.getAutoBackupWifiSet(this) && NetworkUtil.isWifiConnected(this))
                        || (!ConfigUtil.getAutoBackupWifiSet(this) && NetworkUtil.isActiveNetworkConnected(this))) {
                    String state = getString(R.string.image_directory_bukuping);
                    Bundle backupMsg1Bundle = msg.getData();
                    if (backupMsg1Bundle != null) {
                        int taskType = backupMsg1Bundle.getInt("taskType");
                        if (taskType == 0) {
                            state = getString(R.string.image_pic_bukuping);
                        } else if (taskType == 1) {
                            state = getString(R.string.image_video_bukuping);
                        }
                    }

                    showProgress(msg, state, true);
                } else if ((ConfigUtil.getAutoBackupWifiSet(this) && !NetworkUtil.isWifiConnected(this))
                        || (!ConfigUtil.getAutoBackupWifiSet(this) && !NetworkUtil.isWifiConnected(this) && !NetworkUtil.isActiveNetworkConnected(this))) {
                    handleAutoBackupPaused();
                }
                break;
            case 570425357:
                //自动备份完成
                Logger.d(TAG, "autobackup:自动备份的完成消息");

                // Failures are reported as a toast only when there are any. The counters and
                // animation below run on every completion.
                int failCount1 = msg.arg2;
                if (failCount1 > 0) {
                    showSucessMessage(msg.arg1, failCount1, msg.obj, TaskAction.BACKUP_AUTO, true);
                }

                int count = PhotoProgressManager.getInstance().getCount();
                setUnBackupCount("" + count);

                int sucessCount = msg.arg1;
                Logger.i(TAG, "自动备份的完成 剩余: " + count + " sucessCount:" + sucessCount);
                // Adds this run's successes to the last reported total, so 200 plus 15 shows 215.
                mTvBackupedCount.setText("" + (mBackupedCount + sucessCount));
                setTips(PhotoProgressManager.getInstance().getTotalCount(), sucessCount);
                setFinishWithAnimate("备份完成");

                break;
            case 570425367:
            {
                backupCount = msg.arg1;
                Logger.e(TAG, "ImageBackupActivityBackUpPhotosMessage.PHOTOS_VIDEO_BACKUP_SELECTED  backupCount  =   "
                        + backupCount + " hasBackupCount:" + msg.arg2);
                // The display is redrawn only when the status is none of 570425358, 570425359 or
                // 570425351 and no finish animation is running, so a running backup's progress is
                // not overwritten. The counters after this block update in every case.
                int photoBackupStatus = GlobalConfig.getInstance().getPhotoBackupStatus();
                if (photoBackupStatus != 570425358 && photoBackupStatus != 570425359
                        && photoBackupStatus != 570425351 && !isAnimating())
                {
                    // Nothing left and auto backup on: show the stored last finish time if there
                    // is one, otherwise 还未备份过.
                    if (backupCount <= 0 && btnSyncbak.isChecked())
                    {
                        if (LocalConfigUtil.getLong(this, phoneNumber + "last_photo_backup_time") != 0L)
                        {
                            // The stored milliseconds are shown as yyyy/MM/dd HH:mm; a formatting
                            // error leaves the time blank but still shows the finished state.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                            Long lastBackupTime = LocalConfigUtil.getLong(this, phoneNumber + "last_photo_backup_time", 0L);
                            if (lastBackupTime.longValue() != 0L)
                            {
                                String time = "";
                                try
                                {
                                    time = format.format(lastBackupTime);
                                }
                                catch (Exception e)
                                {
                                    // 格式化失败时显示空时间
                                }
                                setTips("备份完成时间：" + time);
                                setFinish("备份完成");
                            }
                            else
                            {
                                setProgress("已备份");
                            }
                        }
                        else
                        {
                            setOnlyState("还未备份过");
                        }
                    }
                    else
                    {
                        // Counts of 10000 or more show 9999+. For example, 12000 shows 9999+,
                        // while 37 fills the formatted string with 37.
                        setProgress(backupCount < 10000
                                ? String.format(getString(R.string.text_image_backup_numbers), backupCount)
                                : "9999+", getString(R.string.image_not_backup));
                        setTips(getString(R.string.backup_space_tight_tip));
                    }
                }
                setUnBackupCount("" + backupCount);
                setBackupedCount(msg.arg2);
                preferenceswithout();
                break;
            }
            case 671088650:
                // Resets the wait counter. Only when no PICS task remains does it zero the
                // progress manager and set status 570425357, which handleAutoBackupStart and
                // handleAutoBackupByPhone test for.
                LocalConfigUtil.putInt(this, phoneNumber
                        + "poto_wait_wifi_add_count", 0);
                if (taskLogic.hasTask(TaskActionType.PICS) == null) {
                    PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
                    PhotoProgressManager.getInstance().setCount(0);
                    GlobalConfig.getInstance().setPhotoBackupStatus(570425357);
                }
                Logger.d(TAG, "old backup task is clean");
                break;
            case 570425359:
                Logger.i(TAG, "image backup 任务挂起");
                boolean isWifiOnly = ConfigUtil.getAutoBackupWifiSet(this);
                TaskItem task = taskLogic.hasTask(TaskActionType.PICS);
                boolean isAutoBack = (null != task && task
                        .getAction() == TaskAction.BACKUP_AUTO) ? true : false;
                // The Wi-Fi wait tip is used only when Wi-Fi-only is set and the PICS task is
                // BACKUP_AUTO; every other case shows waiting for network.
                String tips = isWifiOnly && isAutoBack ? getString(R.string.image_bakup_wait_wifi)
                        : getString(R.string.image_waiting_net);
                setProgress(getString(R.string.task_download_pause));
                setTips(tips);
                break;
            case 570425369:
            {
                // 开启自动备份提示delay消息
                ComponentName topActivity = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                        .getRunningTasks(2).get(0).topActivity;
                // A null ComponentName counts as not on top.
                String className = topActivity != null ? topActivity.getClassName() : null;
                boolean isTop = topActivity != null
                        ? ImageBackupActivity.class.getName().equals(className)
                        : false;
                boolean reception = ActivityUtil.isReception(this);
                // The reminder toast shows only when this activity is the top activity of the
                // first running task and ActivityUtil.isReception also returns true.
                if (isTop && reception)
                {
                    showToast(ResourcesUtil.getString(R.string.pic_please_prom));
                }
                break;
            }
            case 570425372:
                showUploadFailMsg(msg);
                break;
            case 671088642:
                handleTaskDeleteSuccess();
                break;
            default:
                break;
        }
    }

    /**
     * After a task is deleted, zeroes the progress manager, sets status 570425345, restores the
     * idle target image and recounts.
     */
    private void handleTaskDeleteSuccess()
    {
        PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
        PhotoProgressManager.getInstance().setCount(0);
        GlobalConfig.getInstance().setPhotoBackupStatus(570425345);
        tvBackuping.setVisibility(View.GONE);
        ivImageBackupTarget.setVisibility(View.VISIBLE);
        getBackupCount();
    }

    private void preferenceswithout()
    {
        // Saves the current not-backed-up count under the account's badge key.
        LocalConfigUtil.putInt(this, phoneNumber + "menu_image_small_red_num", backupCount);
    }

    /**
     * Applies a change of the by-phone switch. Unless the status is 570425357, it zeroes progress,
     * sets 570425345 and deletes the local file records for the first picture path. It then either
     * restarts a running PICS task (delete, cancelTask, newTask) or recounts and opens auto
     * backup. With status 570425357 it only recounts.
     */
    private void handleAutoBackupByPhone(boolean state)
    {
        int status = GlobalConfig.getInstance().getPhotoBackupStatus();
        if (status != 570425357) {
            PhotoProgressManager.getInstance().setPhotoBackupProgress(0);
            PhotoProgressManager.getInstance().setCount(0);
            GlobalConfig.getInstance().setPhotoBackupStatus(570425345);
            List<String> pathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
            // count falls back to 1 for a null or empty list, and three paths give 3; it is only
            // logged.
            int count = pathList == null || pathList.size() == 0 ? 1 : pathList.size();
            if (pathList != null && !pathList.isEmpty()) {
                Logger.d(TAG, "count=" + count + "paht=" + pathList.get(0));
                // Only the first stored path is passed to deleteDirsByRootCatalogID.
                LocalFileTable.deleteDirsByRootCatalogID(this, pathList.get(0));
            }

            // The task branch is skipped when taskLogic is null, and then no recount follows
            // either.
            if (taskLogic != null)
            {
                TaskItem task = taskLogic.getRuningItem(TaskActionType.PICS);
                if (task != null)
                {
                    taskLogic.deleteTask(task.getTaskId());
                    cancelTask();
                    newTask();
                }
                else
                {
                    getBackupCount();
                    handleAutoBackupOpen();
                }
            }
        } else {
            getBackupCount();
        }
    }

    /**
     * Turns sync off like a close (flag, both directories, catalog closed) and cancels the PICS
     * BACKUP_AUTO task. newTask is its counterpart, and callers run the two back to back to
     * restart.
     */
    private void cancelTask() {
        Logger.i(TAG, "cancelTask");
        LocalConfigUtil.putBoolean(ImageBackupActivity.this, "image_config_auto", false);
        SyncDirTable.updateSyncDir(ImageBackupActivity.this,
                "00019700101000000043", false);
        SyncDirTable.updateSyncDir(
                ImageBackupActivity.this,
                "00019700101000000044", false);
        processCatalog(false, false);
        taskLogic.cancelAutoTask(TaskActionType.PICS, TaskAction.BACKUP_AUTO);
    }

    /**
     * Turns the flag and both directories back on, starts the picture observer, and only then
     * reopens the catalog through processCatalog.
     */
    private void newTask() {
        Logger.i(TAG, "newTask");
        LocalConfigUtil.putBoolean(ImageBackupActivity.this, "image_config_auto", true);
        SyncDirTable.updateSyncDir(ImageBackupActivity.this,
                "00019700101000000043", true);
        SyncDirTable.updateSyncDir(
                ImageBackupActivity.this,
                "00019700101000000044", true);
        mAutoSyncLogic.startPICObserver();
        processCatalog(true, false);
    }

    /**
     * Reloads the settings and passes the picture catalog's paths to updatePICSyncDirInfo together
     * with the open flag. With no stored path list it stops, and shows a failure toast only when
     * opening.
     */
    private void processCatalog(boolean isOpen, boolean isRefresh) {
        Logger.d(TAG, "更新自动备份的逻辑   processCatalog");
        AutoSyncSetting.getInstance().reloadSetting(this);
        List<String> pathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
        if (pathList == null) {
            if (isOpen) {
                showToast(ResourcesUtil.getString(R.string.setting_start_auto_backup_fail));
            }
            return;
        }
        mAutoSyncLogic.updatePICSyncDirInfo(pathList, isOpen, "00019700101000000043", isRefresh, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 equals Activity.RESULT_OK, so a cancelled picker or chooser does nothing before super
        // runs.
        if (resultCode == -1) {
            if (requestCode == MANUAL_BACK_UP_CODE) {
                Logger.i(TAG, "onActivityResult 手动备份开始 mGetCountOnResume:" + mGetCountOnResume);
                // Stops the onResume that follows from recounting over the manual backup that is
                // about to start.
                mGetCountOnResume = false;
                // The picker's cached selection is turned into FileBases, stored in FileBases and
                // read straight back. The shared list is set back to null once it has been taken.
                getFileBaseFormSelectList();
                fileBase = FileBases.getInstance().getBackupFileBaseList();
                // An empty selection starts nothing and leaves the indicator as it was.
                if (fileBase != null && fileBase.size() > 0) {
                    tvBackuping.setVisibility(View.VISIBLE);
                    ivImageBackupTarget.setVisibility(View.GONE);
                    FileBases.getInstance().setBackupFileBaseList(null);
                    handleManualBackupStart();
                }
            } else if (requestCode == AUTO_BACKUP_BACKGROUND) {
                chooseAlbumBack(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds FileBase entries from DataCacheCenter's picture list, using each path as both path
     * and big thumbnail URL. A missing or empty list stores an empty list, not null.
     */
    private void getFileBaseFormSelectList() {
        List<FileBase> fileBases = new ArrayList<>();
        List<PictureInfoBean> pictureInfoBeanList = DataCacheCenter.getPictureInfoBeanList();
        if (pictureInfoBeanList != null && !pictureInfoBeanList.isEmpty()) {
            for (PictureInfoBean pictureInfoBean : pictureInfoBeanList) {
                FileBase base = new FileBase();
                base.setBigThumbnailUrl(pictureInfoBean.path);
                base.setName(pictureInfoBean.name);
                base.setPath(pictureInfoBean.path);
                fileBases.add(base);
            }
        }
        FileBases.getInstance().setBackupFileBaseList(fileBases);
    }

    /**
     * Replaces the album selection. It builds one AlbumDirectory per chosen folder with its child
     * files, deletes both catalogs' sync directories, inserts the same list under each with 0L,
     * reloads the settings and refreshes the view. A null ChooseAlbum or folder list changes
     * nothing.
     */
    private void chooseAlbumBack(Intent data) {
        List<AlbumDirectory> prefix_albumDirectorys_List = new ArrayList<>();
        ChooseAlbum chooseAlbum = (ChooseAlbum)data.getSerializableExtra("ChooseAlbum");
        if (chooseAlbum != null && chooseAlbum.getFolderBeanList() != null) {

            for (PictureFolderBean pictureFolderBean: chooseAlbum.getFolderBeanList()) {
                String albumPath = pictureFolderBean.name;
                int count = pictureFolderBean.count;
                String oldAlbumKey = pictureFolderBean.path;
                FileBase imageFileBase = getFileBase(pictureFolderBean);
                AlbumDirectory albumDirectory = new AlbumDirectory(albumPath,
                        count, oldAlbumKey, imageFileBase);
                // Child files are read only from the first element of the folder's list.
                List<PictureInfoBean> pictureFolderBeanList = pictureFolderBean.list.get(0).list;
                List<FileBase> fileBases = getFileBaseList(pictureFolderBeanList);
                albumDirectory.setChildFileList(fileBases);
                prefix_albumDirectorys_List.add(albumDirectory);
            }

            // Deleting before inserting makes the new choice replace the old one instead of adding
            // to it.
            mAutoSyncLogic.deleteSyncDir(this, "00019700101000000043");
            mAutoSyncLogic.deleteSyncDir(this, "00019700101000000044");

            mAutoSyncLogic.insertSyncDir(this,prefix_albumDirectorys_List, "00019700101000000043", 0L);
            mAutoSyncLogic.insertSyncDir(this,prefix_albumDirectorys_List, "00019700101000000044", 0L);
            AutoSyncSetting.getInstance().reloadSetting(this);

            resetViewByChooseAlbumBack();
        }

    }

    /**
     * Converts each picture in order, so the result has the same length as the input.
     */
    private List<FileBase> getFileBaseList(List<PictureInfoBean> fileLists){
        List<FileBase> fileBases = new ArrayList<>();
        for (PictureInfoBean fileList:fileLists) {
            FileBase  fileBase = getFileBase(fileList);
            fileBases.add(fileBase);
        }
        return fileBases;

    }

    /**
     * The ID is derived from the path through DigestUtil.md5. Unlike the PictureInfoBean overload,
     * it sets no size or modification time.
     */
    private FileBase getFileBase(PictureFolderBean pictureFolderBean){
        FileBase base = new FileBase();
        base.setPath(pictureFolderBean.path);
        base.setName(pictureFolderBean.name);
        base.setFileType("local_picture");
        String id = DigestUtil.md5(base.getPath());
        base.setId(id);
        return base;
    }

    /**
     * Same path-derived ID as the folder overload, plus the picture's size and date.
     */
    private FileBase getFileBase(PictureInfoBean nasFileInfo){
        FileBase base = new FileBase();
        base.setPath(nasFileInfo.path);
        base.setName(nasFileInfo.name);
        base.setFileType("local_picture");
        String id = DigestUtil.md5(base.getPath());
        base.setId(id);
        base.setSize(nasFileInfo.size);

        base.setLastModifyTime(nasFileInfo.date);
        return base;
    }

    /**
     * Shows how many albums are chosen (a null or empty list shows 1, four paths show 已选择4个). With
     * no PICS task it starts auto backup. Otherwise, unless a deletion is in progress, it updates
     * the tip and asks the task logic to reapply the auto setting; a RESTORE task keeps its
     * current tip.
     */
    private void resetViewByChooseAlbumBack(){
        TaskItem task = taskLogic.hasTask(TaskActionType.PICS);
        List<String> pathList = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
        int count = pathList == null || pathList.size() == 0 ? 1 : pathList.size();
        mTvSelectedCount.setText("已选择" + count + "个");
        if (task == null) {
            // 开始第一次备份时启动动画
            Logger.d(TAG, "onActivityResult , start animation");
            handleAutoBackupStart();
        } else {
            Logger.d(TAG, "onActivityResult , isAutoBackTaskDeleteing:" + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());
            if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing()) {
                boolean isWifi = ConfigUtil.getAutoBackupWifiSet(this);
                String tips = isWifi ? getString(R.string.image_bakup_wait_wifi) : getString(R.string.image_waiting_net);
                // && binds tighter than ||: Wi-Fi-only with Wi-Fi, or not Wi-Fi-only with any
                // connection, shows the backing-up text.
                if (isWifi && NetworkUtil.isWifiConnected(this)
                        || !isWifi && NetworkUtil.isActiveNetworkConnected(this)) {
                    tips = getString(R.string.image_directory_bukuping);
                }
                if (task.getAction() == TaskAction.RESTORE){

                } else {
                    setTips(tips);
                }
                taskLogic.handlePICAutoSetting(TaskActionType.PICS, TaskAction.BACKUP_AUTO);
            }
        }
    }

    public boolean isAnimating() {
        return mProgressView.isIsAnimating();
    }

    protected boolean isReception() {
        return ActivityUtil.isReception(this);
    }

    /**
     * With status 570425357 it only recounts. Otherwise it shows the backing-up state with a tip
     * chosen by network: the wait text for the allowed network, replaced by the directory text
     * when that network is up. It then opens the catalog unless a deletion is running.
     */
    private void handleAutoBackupStart() {
        boolean status = GlobalConfig.getInstance().getPhotoBackupStatus() == 570425357;
        if (status) {
            getBackupCount();
        } else {
            boolean isWifi = ConfigUtil.getAutoBackupWifiSet(this);
            String autoTips = isWifi ? getString(R.string.image_bakup_wait_wifi) : getString(R.string.image_waiting_net);
            if ((isWifi && NetworkUtil.isWifiConnected(this))
                    || (!isWifi && NetworkUtil.isActiveNetworkConnected(this))){
                autoTips = getString(R.string.image_directory_bukuping);
            }
            setProgress(getString(R.string.image_bakuping));
            setTips(autoTips);
        }
        Logger.d(TAG, "callBack start isAutoBackTaskDeleteing: " + PhotoProgressManager.getInstance().isAutoBackTaskDeleteing());
        if (!PhotoProgressManager.getInstance().isAutoBackTaskDeleteing()) {
            openMediaAutoSync();
        }
        // Reminder 570425369 fires thirty seconds later unless showProgress, onPause, goBack or
        // handleAutoBackupOpen removes it first.
        sendEmptyMessageDelayed(570425369, 30000);
    }

    /**
     * 打开MediaAutoSync
     */
    private void openMediaAutoSync() {
        processCatalog(true, false);
    }

    /**
     * Redraws progress from PhotoProgressManager when the page returns. The codes that
     * handleMessage treats as auto and manual progress rebuild the tip from the total and
     * remaining counts, and a pending wait state replaces the tip with its title. Without Wi-Fi
     * and with no state drawn, a positive wait-for-Wi-Fi count shows the Wi-Fi wait tip. It ends
     * by telling mAutoSyncLogic that the page is in front.
     */
    private void checkBackupOnResume() {
        int status = GlobalConfig.getInstance().getPhotoBackupStatus();
        boolean isWifi = ConfigUtil.getAutoBackupWifiSet(this);
        updateNetSettingEntryTip(isWifi);
        String state = "备份中";
        // Set to false once any active state has been drawn, so the Wi-Fi wait check at the end
        // does not overwrite it.
        boolean shouldGetCount = true;
        if (status == 570425358) {
            boolean selected = btnSyncbak.isChecked();
            if (selected) {
                String tips = isWifi ? getString(R.string.image_bakup_wait_wifi) : getString(R.string.image_waiting_net);
                boolean showpro = ((isWifi && NetworkUtil.isWifiConnected(this))
                        || (!isWifi && NetworkUtil.isActiveNetworkConnected(this)));
                if (showpro) {
                    int count = PhotoProgressManager.getInstance().getCount();
                    int backted = PhotoProgressManager.getInstance()
                            .getTotalCount() - count;
                    // A total of 100 with 25 left reads 已备份75张，剩余25张未备份.
                    tips = "已备份" + backted + "张，剩余" + count + "张未备份";
                } else {
                    state = "已暂停";
                }
                setTips(tips);
                setProgress(PhotoProgressManager.getInstance().getPorgress(), state);
            }

            shouldGetCount = false;
        } else if (status == 570425351) {
            int count = PhotoProgressManager.getInstance().getCount();
            int p = PhotoProgressManager.getInstance().getPorgress();
            int taskType = PhotoProgressManager.getInstance().getTaskType();
            // Only a positive remaining count repaints. taskType 0 and 1 produce the same text,
            // and other types keep the directory wording.
            if (count > 0) {
                String taskStr = getString(R.string.image_directory_bukuping);
                switch (taskType) {
                    case 0:
                        taskStr = "已备份" + (PhotoProgressManager.getInstance().getTotalCount() - count) + "张，剩余" + count + "张未备份";
                        break;
                    case 1:
                        taskStr = "已备份" + (PhotoProgressManager.getInstance().getTotalCount() - count) + "张，剩余" + count + "张未备份";
                        break;
                }
                // Without a connection the run is shown paused, with the waiting-for-network tip.
                if (!NetworkUtil.isActiveNetworkConnected(ImageBackupActivity.this)) {
                    taskStr = ImageBackupActivity.this.getString(R.string.image_waiting_net);
                    state = "已暂停";
                }
                setProgress(p, state);
                setTips(taskStr);
                tvBackuping.setVisibility(View.VISIBLE);
                ivImageBackupTarget.setVisibility(View.GONE);
            }

            shouldGetCount = false;
        }

        if (PhotoProgressManager.getInstance().isWait()) {
            String waitTitle = PhotoProgressManager.getInstance().getWaitTitle();
            String waitCount = PhotoProgressManager.getInstance().getWaitCount();
            TaskAction waitAction = PhotoProgressManager.getInstance().getWaitAction();
            if (waitAction == TaskAction.BACKUP_AUTO) {
                int waitWifiCount = LocalConfigUtil.getInt(this, phoneNumber + "poto_wait_wifi_add_count");
                int count1 = 0;
                // A non-numeric wait count makes Integer.valueOf throw NumberFormatException. The
                // sum is only logged, and the saved counter then resets to 0.
                if (null != waitCount && !"".equals(waitCount)) {
                    count1 = Integer.valueOf(waitCount);
                }
                int wat = count1 + waitWifiCount;
                Logger.d(TAG, "onResume, WaitCount:" + waitCount + " totalCount:" + wat);
                LocalConfigUtil.putInt(this, phoneNumber + "poto_wait_wifi_add_count", 0);
            }
            if (waitAction == TaskAction.RESTORE) {
                // A RESTORE wait in status 570425359 replaces the wait title with the
                // waiting-for-network text.
                if (GlobalConfig.getInstance().getPhotoBackupStatus() == 570425359) {
                    waitTitle = getString(R.string.image_waiting_net);
                }

                int count1 = 0;
                if (null != waitCount && !"".equals(waitCount)) {
                    count1 = Integer.valueOf(waitCount);
                }
            }
            setTips(waitTitle);
            shouldGetCount = false;
            setProgress(PhotoProgressManager.getInstance().getPorgress(), getString(R.string.task_download_pause));
        }

        // This runs only when nothing active was drawn and Wi-Fi is down; the counter is cleared
        // after the tip has been shown once.
        if (!NetworkUtil.isWifiConnected(this) && shouldGetCount) {
            int wat = LocalConfigUtil.getInt(this, phoneNumber + "poto_wait_wifi_add_count");
            if (wat > 0) {
                setProgress(PhotoProgressManager.getInstance().getPorgress(), getString(R.string.task_download_pause));
                String tipsStr = getString(R.string.image_bakup_wait_wifi);
                setTips(tipsStr);
                LocalConfigUtil.putInt(this, phoneNumber + "poto_wait_wifi_add_count", 0);
            }
        }
        // 通知自动备份逻辑页面回到前台
        mAutoSyncLogic.handleEnteringForeground();
    }

    /**
     * Marks the page as shown and recounts, unless a manual pick just returned, in which case the
     * flag is armed again. It sets the title by network mode when auto backup is on, and redraws
     * progress before logging the page load.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        isShow = true;
        boolean selected = btnSyncbak.isChecked();
        if(mGetCountOnResume) {
            getBackupCount();
        } else {
            mGetCountOnResume = true;
        }
        if (!selected) {
            rlBackup.setVisibility(View.GONE);
            tvImageBackupTitle.setText("");
        } else {
            rlBackup.setVisibility(View.GONE);
            checkAutoBackupNetType();
        }

        checkBackupOnResume();

        //新埋点相关信息
        CloudSdkRecordUtil.onPageLoad("SDK.Android.backup.album.mainpage.load");
    }

    /**
     * The title names the allowed network: the Wi-Fi text when Wi-Fi-only is set, the mobile-data
     * text otherwise.
     */
    private void checkAutoBackupNetType()
    {
        boolean isWifi = ConfigUtil.getAutoBackupWifiSet(this);
        if (isWifi)
        {
            tvImageBackupTitle.setText(R.string.image_sync_wifi_title);
        }
        else
        {
            tvImageBackupTitle.setText(R.string.image_sync_gprs_title);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in initData, so neither source keeps posting to this activity's
        // handler.
        BackupTaskManager.getInstance(this).removeHandler(getHandler());
        MessageCenter.getInstance().removeHandler(getHandler());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the reminder so it cannot fire while the page is hidden, and clears isShow so
        // progress messages stop painting.
        getHandler().removeMessages(570425369);
        isShow = false;
        CloudSdkRecordUtil.onPagePauseSimple(this, "SDK.Android.backup.album.mainpage.load");
    }

    /**
     * Callback from the progress view when the finish animation ends. handleMessage skips the
     * count display while the view animates, and this recount comes only after that animation.
     */
    @Override
    public void onFinish() {
        Logger.i(TAG, "onFinish 完成动画完成，getBackupCount: ");
        getBackupCount();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed and goes through goBack, so the result code and reminder
        // cleanup match the title-bar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces the base count that setTips(int, int) and the setProgress overloads add to, and
     * shows it directly.
     */
    public void setBackupedCount(int count) {
        Log.i(TAG, "setBackupedCount count: " + count + " mBackupedCount" + mBackupedCount);
        mBackupedCount = count;
        mTvBackupedCount.setText("" + mBackupedCount);
    }

    /**
     * Posts through mHandler only when it exists; with no handler the message is dropped.
     */
    protected final void sendEmptyMessageDelayed(int what, long delayMillis)
    {
        if (mHandler != null)
        {
            mHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * Auto backup on hides the entry tip and updates the flow tips; auto backup off updates the
     * entry tip and the image tip instead.
     */
    private void updateFreeFlowTips(boolean syncCameraDir, boolean isWifi) {
        if (syncCameraDir) {
            tvNetSettingEntryTip.setVisibility(View.INVISIBLE);
            updateFlowTips(isWifi);
        } else {
            updateNetSettingEntryTip(isWifi);
            updateFlowImgTip();
        }
    }

    private void updateNetSettingEntryTip(boolean isWifi) {

    }

    private void updateFlowTips(boolean isWifi) {

    }

    private void updateFlowImgTip() {

    }

    /**
     * Resets the screen to auto backup off: unchecks the main switch, hides every option row and
     * shows the idle target image in place of the backing-up indicator.
     */
    private void showClosedAutoTaskView()
    {
        btnSyncbak.setChecked(false);
        rlBackup.setVisibility(View.GONE);

        setTips(getString(R.string.backup_space_tight_tip));
        ivImageBackupTarget.setVisibility(View.VISIBLE);
        tvBackuping.setVisibility(View.GONE);

        rlSelectDirectory.setVisibility(View.GONE);
        mAutoFlowLayout.setVisibility(View.GONE);
        mAutoSyncSetingView.setVisibility(View.GONE);
        mAutoBackgroundLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the paused state with a network tip. Wi-Fi-only asks for Wi-Fi, otherwise the tip says
     * it is waiting for network, and an allowed network that is up shows the directory backing-up
     * text.
     */
    private void handleAutoBackupPaused()
    {
        boolean isWifi = ConfigUtil.getAutoBackupWifiSet(this);
        String state = isWifi ? getString(R.string.image_bakup_wait_wifi) : getString(R.string.image_waiting_net);
        if ((isWifi && NetworkUtil.isWifiConnected(this))
                || (!isWifi && NetworkUtil.isActiveNetworkConnected(this)))
        {
            state = getString(R.string.image_directory_bukuping);
        }

        int taskProgress = PhotoProgressManager.getInstance().getCount();
        setProgress(getString(R.string.task_download_pause));

        setTips(state);
    }

    private void handleManualBackupStart()
    {
        handleManualBackupAndUI(fileBase, false);
    }

    /**
     * Shows the backing-up indicator and a paused progress state, with a tip chosen by whether any
     * network is connected, then hands the files to imageBackupLogic.backupTask. A null or empty
     * list does nothing.
     */
    private void handleManualBackupAndUI(List<FileBase> filebaseList, boolean deleteCloudAfterBackup)
    {
        if (filebaseList != null && filebaseList.size() > 0)
        {
            String state = getString(R.string.image_waiting_net);

            int size = filebaseList.size();
            if (NetworkUtil.isActiveNetworkConnected(this))
            {
                state = getString(R.string.image_directory_bukuping);
            }
            String stateName = String.valueOf(size);

            tvBackuping.setVisibility(View.VISIBLE);

            int taskProgress = PhotoProgressManager.getInstance().getPorgress();
            setProgress(taskProgress, getString(R.string.task_download_pause));

            setTips(state);
            imageBackupLogic.backupTask(filebaseList, deleteCloudAfterBackup);
        }
    }

    /**
     * 显示备份/恢复结果提示
     */
    private void showSucessMessage(int suc, int fail, Object data, TaskAction action, boolean autoBackup)
    {
        // Builds the title, tip and notification strings. RESTORE uses the restore texts, while
        // auto and manual backup share 相册备份. Tip example: 5 successes and 2 failures give
        // ！成功5个，失败2个, and 0 with 0 leaves the tip empty.
        String title = "相册备份完成";
        String tip = "";
        String notifyTitle = getString(R.string.notify_photo_backup_title);
        String notifyMsg = getString(R.string.notify_backup_ok);
        if (action == TaskAction.RESTORE)
        {
            notifyMsg = getString(R.string.notify_restore_ok);
            notifyTitle = getString(R.string.notify_photo_restore_title);
            title = "相册恢复完成";
        }
        else if (action == TaskAction.BACKUP_AUTO)
        {
            notifyMsg = getString(R.string.notify_backup_ok);
            notifyTitle = "相册备份";
        }
        else if (action == TaskAction.BACKUP)
        {
            notifyMsg = getString(R.string.notify_backup_ok);
            notifyTitle = "相册备份";
        }

        if (suc > 0 && fail > 0)
        {
            tip = " ！成功" + suc + "个，失败" + fail + "个";
        }
        else if (suc > 0 && fail <= 0)
        {
            tip = " ！成功" + suc + "个";
        }
        else if (suc <= 0 && fail > 0)
        {
            tip = " ！失败" + fail + "个";
        }

        String[] strs = new String[4];
        strs[0] = title;
        strs[1] = tip;
        strs[2] = notifyTitle;
        strs[3] = notifyMsg;

        // A Boolean true payload shows the upload-limit toast, and the String 9424 shows the
        // full-space toast. Any other String, or a null payload, shows the title and tip; Boolean
        // false or any other type shows nothing.
        if (data != null)
        {
            if (data instanceof Boolean && (Boolean) data)
            {
                showToast("上传额超过限制");
            }
            else if (data instanceof String)
            {
                String failYg = String.valueOf(data);
                if ("9424".equals(failYg))
                {
                    showToast("备份失败，您的个人空间已满");
                }
                else
                {
                    showMsg2Notification(strs, 0);
                }
            }
        }
        else
        {
            showMsg2Notification(strs, 0);
        }
    }

    /**
     * Shows strs[0] followed by strs[1] as a toast. It is protected, so a subclass can replace how
     * results are shown.
     */
    protected void showMsg2Notification(String[] strs, int i)
    {
        showToast(strs[0] + strs[1]);
    }

    /**
     * Turns the error code in arg1 into a toast. Codes with no branch, and 1909011527, show
     * nothing.
     */
    private void showUploadFailMsg(Message msg)
    {
        if (msg == null)
        {
            return;
        }
        if (msg.arg1 == 9424)
        {// 剩余云空间不足
            showToast(getString(R.string.low_cloud_space_tips));
        }
        else if (msg.arg1 == Integer.valueOf("1909011527"))
        {
            // 1909011527 客户端自定义错误
        }
        else if (msg.arg1 == 99424){
            showToast(getString(R.string.activity_display_basic_upload_fail_cloud_space_title));
        }
        else if (msg.arg1 == 12345)
        {
            showToast(getString(R.string.contacts_backup_fail)
                    + getString(R.string.transfer_upload_task_fail_because_not_exits));
        }
        else if (msg.arg1 == 200000409)
        {
            showToast(getString(R.string.contacts_backup_fail)
                    + getString(R.string.transfer_upload_task_fail_no_authority));
        }
        else if (msg.arg1 == 1112346)
        {
            showToast(getString(R.string.contacts_backup_fail)
                    + getString(R.string.transfer_fail_invalid_filename));
        }
        else if ("9470".equals(String.valueOf(msg.arg1)))
        {
            showToast(getString(R.string.contacts_backup_fail)
                    + getString(R.string.transfer_upload_task_fail_unvaild_filename));
        }
        else if (msg.arg1 == 9470)
        {
            showToast(getString(R.string.contacts_backup_fail)
                    + getString(R.string.share_illegal_char_fail));
        }
    }

    public void showProgress(android.os.Message msg, String state, boolean isAuto)
    {
        int backupTotalCount = (int) msg.obj;
        int extra = msg.arg2;
        // msg.obj must hold a boxed int total and arg2 the finished count (BaseBackupTask), so
        // backupedCount is the count still left, for example obj 120 and arg2 90 leave 30.
        int backupedCount = backupTotalCount - extra;
        // While items are left, the pending 30-second reminder is dropped so it never fires over
        // a running backup.
        if (backupedCount > 0)
        {
            getHandler().removeMessages(570425369);
        }
        int progress = msg.arg1;
        Logger.i(TAG, "showProgress total:" + backupTotalCount + " count:" + backupedCount + " progress:" + progress);
        // Painted only when items are left, the page is visible, and either the run is manual or
        // it is auto with the switch on. Only auto runs update the remaining counter.
        if (backupedCount > 0 && isShow && (isAuto && btnSyncbak.isChecked() || !isAuto))
        {
            PhotoProgressManager.getInstance().clearWaitStatus();
            setProgress(progress, state);
            setTips(backupTotalCount, msg.arg2);
            if (isAuto)
            {
                setUnBackupCount("" + backupedCount);
            }
        }
    }

    /**
     * Builds the remaining-count tip and the backed-up counter. When the last reported count is at
     * most this run's count it shows the run's count, otherwise their sum: mBackupedCount 200 with
     * 15 backed up shows 215, while 10 with 15 shows 15.
     */
    private void setTips(int totalBackupCount, int backupedCount)
    {
        int unBackupCount = totalBackupCount - backupedCount;
        Logger.i(TAG, "已备份：" + backupedCount + " 剩余：" + unBackupCount);
        String tips = "已备份" + backupedCount + "张，" + "剩余" + unBackupCount + "张未备份";
        Log.i(TAG, "setTips backupedCount: " + backupedCount + " mBackupedCount" + mBackupedCount);
        if (mBackupedCount <= backupedCount)
        {
            mTvBackupedCount.setText("" + backupedCount);
        }
        else
        {
            mTvBackupedCount.setText("" + (mBackupedCount + backupedCount));
        }

        setTips(tips);

    }

    private void setTips(String msg)
    {
        mTvTip.setText(msg);
    }

    private void setUnBackupCount(String s) {
        mTvUnBackupCount.setText(s);
    }

    /**
     * All three setProgress overloads first show mBackupedCount plus PhotoProgressManager's
     * success count, then pass the progress and state to the view.
     */
    private void setProgress(String progress, String state) {
        int sucessCount = PhotoProgressManager.getInstance().getSucessCount();
        Log.i(TAG, "setProgress count state sucessCount: " + sucessCount + " mBackupedCount:" + mBackupedCount);
        mTvBackupedCount.setText("" + (mBackupedCount + sucessCount));
        mProgressView.setProgressAndState(progress, state);
    }

    protected void setProgress(int progress, String state)
    {
        int sucessCount = PhotoProgressManager.getInstance().getSucessCount();
        Log.i(TAG, "setProgress  progress," + " state sucessCount: " + sucessCount + " mBackupedCount:" + mBackupedCount);
        mTvBackupedCount.setText("" + (mBackupedCount + sucessCount));
        mProgressView.setProgressAndState(progress, state);
    }

    private void setProgress(String state)
    {
        int sucessCount = PhotoProgressManager.getInstance().getSucessCount();

        Log.i(TAG, "setProgress  state sucessCount: " + sucessCount + " mBackupedCount:" + mBackupedCount + " state:" + state);
        mTvBackupedCount.setText("" + (mBackupedCount + sucessCount));
        // With no successes yet the view is reset to zero together with the state; otherwise only
        // the state text changes and the drawn progress stays.
        if (sucessCount == 0) {
            mProgressView.setZeroAndState(state);
        } else
            mProgressView.setState(state);
    }

    private void setFinishWithAnimate(String state)
    {
        Log.i(TAG, "setFinishWithAnimate state: " + state);
        // Animated counterpart of setFinish. The progress view is given this activity as its
        // finish callback in initData.
        mProgressView.setFinishWithAnimate(state);
    }

    private void setFinish(String state)
    {
        Log.i(TAG, "setFinish state: " + state);
        mProgressView.setProgressFinish(state);
    }

    private void setOnlyState(String state)
    {
        // Replaces only the state text; the progress value and counters are left alone.
        mProgressView.setOnlyState(state);
    }

    /**
     * Shows the auto-on layout: the flow and sync-setting rows are visible, and the background and
     * manual rows are hidden.
     */
    private void showOpenAutoTaskView()
    {
        Logger.e(TAG, "开始备份动画showOpenAutoTaskView");
        // The switch is set rather than flipped, so it shows auto backup on from either state.
        btnSyncbak.setChecked(true);//手动点击一次开启自动备份逻辑
        mAutoFlowLayout.setVisibility(View.VISIBLE);
        mAutoSyncSetingView.setVisibility(View.VISIBLE);
        mAutoBackgroundLayout.setVisibility(View.GONE);
        rlBackup.setVisibility(View.GONE);
    }
}

/*
 * Runs the settings screen for automatic backup of WeChat files. On creation it reads the saved
 * switches from WeChatBackupConfig and ConfigUtil, puts them on the checkable views, and shows the
 * run state reported by WeChatBackupStatusManager. Each switch click saves the new choice first
 * and then tells WeChatBackupManager to add, remove, stop or re-check backup work, so storage and
 * views stay in step. Turning auto backup on also starts a scan through the presenter and file
 * watchers on two local paths; onResume restarts the watchers and closing auto backup stops them.
 * While auto backup is on, the last selected file type can be cleared only by closing auto backup
 * through a confirm dialog.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.component.observer.NetworkObserver;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.Preferences;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupConfig;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupStatusManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatFileObserverManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatLocalFileFilterUtils;
import com.chinamobile.mcloud.sdk.backup.wechat.presenter.WeChatBackupPresenter;
import com.chinamobile.mcloud.sdk.backup.wechat.widget.WeChatBackupFileTypeMenuItem;
import com.chinamobile.mcloud.sdk.backup.wechat.widget.WeChatBackupStatusView;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkBaseActivity;
import com.chinamobile.mcloud.sdk.base.base.NoDoubleClickListener;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.record.CloudSdkRecordUtil;
import com.chinamobile.mcloud.sdk.base.util.ActivityUtil;
import com.chinamobile.mcloud.sdk.base.util.CloudCacheMemoryUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkDialogUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkBaseDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkConfirmDialog;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.huawei.mcs.core.config.SdkSettings;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WeChatBackupActivity extends CloudSdkBaseActivity {
    private CloudSdkTitleBar mTitleBar;
    private WeChatBackupStatusView backupStatusView;
    private TextView backupStatusTipTV;

    private CheckedTextView autoBackupSwitch;
    private WeChatBackupFileTypeMenuItem imageTypeCB;
    private WeChatBackupFileTypeMenuItem videoTypeCB;
    private WeChatBackupFileTypeMenuItem docTypeCB;
    private WeChatBackupFileTypeMenuItem otherTypeCB;
    private CheckedTextView mobileBackupSwitch;
    private TextView openAutoBackupBtn;
    private LinearLayout autoBackupTypeLL;
    private RelativeLayout mobileBackupRL;
    private RelativeLayout backupPathRL;

    /**
     * Built with this activity as soon as the instance exists. onDestroy destroys it and sets it
     * to null, so getPresent() returns null from then on.
     */
    private WeChatBackupPresenter mPresenter = new WeChatBackupPresenter(this);
    /**
     * These flags are loaded only in initialUIStatus and used there only to set the views. Later
     * clicks read the views and storage, not these fields.
     */
    private boolean isOpenAutoBackup;
    private boolean isBackupImage;
    private boolean isBackupVideo;
    private boolean isBackupDoc;
    private boolean isBackupOther;
    /**
     * Stored as the inverse of the Wi-Fi-only setting: Wi-Fi-only true means mobile backup is not
     * allowed.
     */
    private boolean isAllowMobileBackup;
    private TextView backupManualTipTv;
    private TextView tvBackupFlowTip;
    private TextView tvFreeFlowImgTip;


    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_file_backup_base);
        // The token is copied into SdkSettings before any view setup, so later SDK calls made from
        // this screen use the current account.
        refreshToken();
        initTitleBar();
        initDefaultProgress();
        // Both view-lookup methods must run before initialUIStatus, which dereferences the
        // buttons, rows, switches and tip views they assign. addListener likewise needs them
        // assigned.
        initBackupStatusView();
        initBackupSwitch();
        initialUIStatus();
        // Runs after the stored state is shown, so a mobile-data prompt can appear on entry. It
        // does nothing unless auto backup is already on.
        showDataTransferDlg();
        addListener();
        // The network observer is registered only while Preferences reports no registration.
        // onDestroy unregisters under the same check.
        if(!Preferences.isRegisterNetWork()) {
            NetworkObserver.getInstance().register(this);
        }
    }

    public void initTitleBar() {
        mTitleBar = (CloudSdkTitleBar) findViewById(R.id.title_bar);
        SystemUtil.resizeTitleBar(mTitleBar);
        SystemUtil.translucentStatusBar(this);
        SystemUtil.refreshStatusBarTextColor(this, true);
        mTitleBar.setBackClickListener(v -> finish());
    }

    /**
     * Copies the current account and token into SdkSettings only when the account is non-empty.
     * With an empty account the existing settings are left as they are.
     */
    private void refreshToken() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        if (!StringUtil.isEmpty(userInfo.getAccount())) {
            SdkSettings.set("user_token", userInfo.getToken());
            SdkSettings.set("user_account", userInfo.getAccount());
        }
    }

    private void initialUIStatus() {
        isOpenAutoBackup = WeChatBackupConfig.hasOpenAutoBackup(WeChatBackupActivity.this);
        isBackupImage = WeChatBackupConfig.hasBackupImageFileType(WeChatBackupActivity.this);
        isBackupVideo = WeChatBackupConfig.hasBackupVideoFileType(WeChatBackupActivity.this);
        isBackupDoc = WeChatBackupConfig.hasBackupDocFileType(WeChatBackupActivity.this);
        isBackupOther = WeChatBackupConfig.hasBackupOtherFileType(WeChatBackupActivity.this);
        isAllowMobileBackup = !ConfigUtil.getWeChatBackupOnlyWifiSet(WeChatBackupActivity.this);
        // In the enabled branch the tip and status view follow the backup manager's state. A state
        // outside 1–4 keeps the default status that initBackupStatusView already drew and leaves
        // the tip text unchanged.
        if (isOpenAutoBackup == true) {
            openAutoBackupBtn.setVisibility(View.GONE);
            mobileBackupRL.setVisibility(View.VISIBLE);
            switch (WeChatBackupStatusManager.getInstance().getBackupStatus()) {
                case 1: // scanning files
                    showScanningProgress();
                    break;
                case 2: // backing up
                    showBackupProgress();
                    break;
                case 3: // exception
                    showBackupException(WeChatBackupStatusManager.getInstance().getBackupPauseInfo());
                    break;
                case 4: // stopped
                    showUnBackupTaskRun();
                    break;
            }
        } else {
            // When auto backup is off, the type list and the mobile-data row are hidden. The open
            // button keeps its layout visibility.
            autoBackupTypeLL.setVisibility(View.GONE);
            mobileBackupRL.setVisibility(View.GONE);
            showDefault();
        }
        // The checked states are set in both branches, so hidden type items still hold their
        // stored values for when auto backup is reopened.
        autoBackupSwitch.setChecked(isOpenAutoBackup);
        imageTypeCB.setChecked(isBackupImage);
        videoTypeCB.setChecked(isBackupVideo);
        docTypeCB.setChecked(isBackupDoc);
        otherTypeCB.setChecked(isBackupOther);
        mobileBackupSwitch.setChecked(isAllowMobileBackup);
        // The free-flow image tip is always hidden by this method.
        tvFreeFlowImgTip.setVisibility(View.GONE);
    }

    private void initBackupSwitch() {
        autoBackupTypeLL = findViewById(R.id.ll_sub_auto_backup);
        autoBackupSwitch = findViewById(R.id.switch_auto_backup);
        mobileBackupRL = findViewById(R.id.ll_mobile_backup);
        mobileBackupSwitch = findViewById(R.id.switch_allow_mobile_data_backup);
        imageTypeCB = findViewById(R.id.check_image_item);
        videoTypeCB = findViewById(R.id.check_video_item);
        docTypeCB = findViewById(R.id.check_doc_item);
        otherTypeCB = findViewById(R.id.check_other_item);
        backupPathRL = findViewById(R.id.rl_wechat_file_backup_path);
        // The tags link each item to a FileNode.Type. exeItemFileTypeViewStatusChanged switches on
        // the tag to pick which config setter and manager call run, so the "other" item drives
        // Type.all.
        imageTypeCB.setTag(FileNode.Type.photo);
        videoTypeCB.setTag(FileNode.Type.video);
        docTypeCB.setTag(FileNode.Type.document);
        otherTypeCB.setTag(FileNode.Type.all);
        tvBackupFlowTip = findViewById(R.id.tv_backup_flow_tip);
        tvFreeFlowImgTip = findViewById(R.id.tv_free_flow_img_tip);
    }

    private void initBackupStatusView() {
        backupStatusView = (WeChatBackupStatusView) findViewById(R.id.backup_status_view);
        backupStatusTipTV = (TextView) findViewById(R.id.tv_backup_status_tip);
        openAutoBackupBtn = (TextView) findViewById(R.id.btn_open_auto_backup);
        backupStatusView.showDefaultStatus();
        backupManualTipTv = findViewById(R.id.tv_wechat_backup_manual_tip);
    }

    private void addListener() {
        openAutoBackupBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                openAutoBackupOnClick();
            }
        });

        autoBackupSwitch.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // isChecked is read as the state before this click, and each path sets the new
                // state itself. A checked switch asks for confirmation before closing; an
                // unchecked one opens at once.
                if (autoBackupSwitch.isChecked()) {
                    showCloseAutoBackupSwitchTips(autoBackupSwitch);
                } else {
                    // The mobile-data switch is reloaded from the stored Wi-Fi-only flag just
                    // before its row is shown again.
                    mobileBackupSwitch.setChecked(!ConfigUtil.getWeChatBackupOnlyWifiSet(WeChatBackupActivity.this));
                    openAutoBackupOnClick();
                }

            }
        });

        imageTypeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each type item records a click event under its own key and then goes through the
                // shared toggle logic in itemFileTypeViewClick.
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.AutoBackup.Picture").finishSimple(WeChatBackupActivity.this, true);
                itemFileTypeViewClick((WeChatBackupFileTypeMenuItem) v);
            }
        });

        videoTypeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.AutoBackup.Video").finishSimple(WeChatBackupActivity.this, true);
                itemFileTypeViewClick((WeChatBackupFileTypeMenuItem) v);
            }
        });
        docTypeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.AutoBackup.File").finishSimple(WeChatBackupActivity.this, true);
                itemFileTypeViewClick((WeChatBackupFileTypeMenuItem) v);
            }
        });

        otherTypeCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.AutoBackup.Other").finishSimple(WeChatBackupActivity.this, true);
                itemFileTypeViewClick((WeChatBackupFileTypeMenuItem) v);
            }
        });

        mobileBackupSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning mobile data off needs no confirmation. It saves Wi-Fi-only as true and
                // has the manager re-check whether backup may run. Turning it on goes through a
                // warning dialog.
                if (mobileBackupSwitch.isChecked()) {
                    mobileBackupSwitch.setChecked(false);
                    saveMobileSwitchChange(false);
                    WeChatBackupManager.getInstance().handleBackupByCondition();
                } else {
                    showMobileBackupTips();
                }
            }
        });

        backupPathRL.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // If the presenter has no backup folder yet, this click only shows progress and
                // asks the presenter to create the default folder. Navigation happens only in the
                // other branch, once wechatFolder is set.
                if (getPresent().wechatFolder == null) {
                    showProgress();
                    getPresent().createDefaultWechatBackupDir();
                } else {
                    //跳转
                    McsCatalogInfo catalogInfo = new McsCatalogInfo();
                    catalogInfo.catalogName = getPresent().wechatFolder.getName();
                    catalogInfo.catalogID = getPresent().wechatFolder.getFileID();
                    Map<String, Object> data = new HashMap<>();
                    // The folder's name and ID travel as an McsCatalogInfo under
                    // INTENT_PARAM_CLASS, together with the INTENT_BACK_FINISH flag, to the routed
                    // file list screen.
                    data.put("INTENT_PARAM_CLASS", catalogInfo);
                    data.put("INTENT_BACK_FINISH", true);
                    ActivityUtil.startActivity("/file/cloudSdk/CloudSdkFileListActivity", data);
                    // FUNCTION_ID is set to 1 in the memory cache right after the file list is
                    // started.
                    CloudCacheMemoryUtil.put("FUNCTION_ID",1);
                }
            }
        });

        backupManualTipTv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                RecordPackageUtils.getInstance().get("Android.Backup.WeChat.ManualBackup.Help").finishSimple(WeChatBackupActivity.this, true);
                Intent intent = new Intent(WeChatBackupActivity.this, WeChatBackupManualTutorialActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Example: with image and video checked, clicking image finds a count of 2, so image is
     * unchecked, saved as false and removed from the manager. With only image checked the count is
     * 1, so the close dialog appears instead. Confirming unchecks image and closes auto backup;
     * cancelling changes nothing. An unchecked item is always checked, saved and added without a
     * prompt.
     */
    private void itemFileTypeViewClick(WeChatBackupFileTypeMenuItem v) {
        if (v.isChecked()) {
            if (getItemFileTypeViewSelectedCount() == 1) { // 删除前最后只有一个时提示
                showCloseAutoBackupSwitchTips(v);
            } else {
                v.setChecked(false);
                exeItemFileTypeViewStatusChanged(v, false);
            }
        } else {
            v.setChecked(true);
            exeItemFileTypeViewStatusChanged(v, true);
        }
    }

    private void showMobileBackupTips() {
        // Only the positive button acts. Dismissing or choosing the negative button leaves the
        // switch unchecked and the Wi-Fi-only setting unchanged.
        new CloudSdkConfirmDialog(this).setTitle(getString(R.string.comm_sdk_tips)).setMessage("当处于移动网络时，自动备份将消耗手机流量，建议流量足够时开启").setPositive("开启流量备份").setOnClickBottomListener(new CloudSdkConfirmDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                openFlowBackup();
            }

            @Override
            public void onNegtiveClick() {

            }
        }).show();
    }

    /**
     * The view is checked, the Wi-Fi-only setting is saved as false, and then the manager
     * re-checks its conditions. The accept path in showDataTransferDlg repeats these same steps.
     */
    private void openFlowBackup() {
        mobileBackupSwitch.setChecked(true);
        saveMobileSwitchChange(true);
        WeChatBackupManager.getInstance().handleBackupByCondition();
    }

    private WeChatBackupPresenter getPresent() {
        return mPresenter;
    }

    /**
     * The auto-backup flag is saved before showDataTransferDlg runs, because that dialog returns
     * early while the flag is false. If no type is selected, for example after closing through the
     * last type, all four types are checked and saved as true. The scan and the file watchers then
     * start.
     */
    private void openAutoBackupOnClick() {
        setOpenAutoBackupViewStatus();
        saveAutoBackupSwitchChange(true);
        if (getItemFileTypeViewSelectedCount() == 0) {
            imageTypeCB.setChecked(true);
            saveImageTypeSwitchChange(true);
            videoTypeCB.setChecked(true);
            saveVideoTypeSwitchChange(true);
            docTypeCB.setChecked(true);
            saveDocTypeSwitchChange(true);
            otherTypeCB.setChecked(true);
            saveOtherTypeSwitchChange(true);
        }
        getPresent().scanWeChatFile();
        fileObserver(true);

        showDataTransferDlg();
    }

    /**
     * The views are reset, the flag is saved as false, the manager's backup is stopped, and both
     * watched paths are released.
     */
    private void closeAutoBackupOnClick() {
        setCloseAutoBackupViewStatus();
        saveAutoBackupSwitchChange(false);
        WeChatBackupManager.getInstance().stop();
        fileObserver(false);
    }

    /**
     * True starts watchers on both local paths with the activity's handler and context. False
     * stops both; any exception is printed and swallowed, so closing auto backup always finishes
     * its other steps.
     */
    private void fileObserver(boolean flag) {
        if (flag) {
            WeChatFileObserverManager.getInstance().startWatch(WechatLocalFileFilterUtils.path, mHandler, getContext());
            WeChatFileObserverManager.getInstance().startWatch(WechatLocalFileFilterUtils.path2, mHandler, getContext());
        } else {
            try {
                WeChatFileObserverManager.getInstance().stopWatch(WechatLocalFileFilterUtils.path);
                WeChatFileObserverManager.getInstance().stopWatch(WechatLocalFileFilterUtils.path2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The open button becomes visible again and the type and mobile-data rows are hidden. Their
     * checked states are kept.
     */
    private void setCloseAutoBackupViewStatus() {
        openAutoBackupBtn.setVisibility(View.VISIBLE);
        autoBackupTypeLL.setVisibility(View.GONE);
        mobileBackupRL.setVisibility(View.GONE);
        autoBackupSwitch.setChecked(false);
    }

    private void setOpenAutoBackupViewStatus() {
        openAutoBackupBtn.setVisibility(View.GONE);
        autoBackupTypeLL.setVisibility(View.VISIBLE);
        mobileBackupRL.setVisibility(View.VISIBLE);
        autoBackupSwitch.setChecked(true);
    }

    /**
     * The tag must be a FileNode.Type, which initBackupSwitch sets. Each case saves the type's
     * flag first and then adds or removes a one-element type list in the manager. Tags outside
     * these four cases do nothing.
     */
    private void exeItemFileTypeViewStatusChanged(WeChatBackupFileTypeMenuItem v, final boolean isChecked) {
        FileNode.Type type = (FileNode.Type) v.getTag();
        switch (type) {
            case all:
                saveOtherTypeSwitchChange(isChecked);
                if (isChecked) {
                    WeChatBackupManager.getInstance().addBackupByTypes(Arrays.asList(new FileNode.Type[]{FileNode.Type.all}));
                } else {
                    WeChatBackupManager.getInstance().removeBackupByTypes(Arrays.asList(new FileNode.Type[]{FileNode.Type.all}));
                }
                break;
            case document:
                saveDocTypeSwitchChange(isChecked);
                if (isChecked) {
                    WeChatBackupManager.getInstance().addBackupByTypes(Arrays.asList(new FileNode.Type[]{FileNode.Type.document}));
                } else {
                    WeChatBackupManager.getInstance().removeBackupByTypes(Arrays.asList(new FileNode.Type[]{FileNode.Type.document}));
                }
                break;
            case photo:
                saveImageTypeSwitchChange(isChecked);
                if (isChecked) {
                    WeChatBackupManager.getInstance().addBackupByTypes(Arrays.asList(new FileNode.Type[]{FileNode.Type.photo}));
                } else {
                    WeChatBackupManager.getInstance().removeBackupByTypes(Arrays.asList(new FileNode.Type[]{FileNode.Type.photo}));
                }
                break;
            case video:
                saveVideoTypeSwitchChange(isChecked);
                if (isChecked) {
                    WeChatBackupManager.getInstance().addBackupByTypes(Arrays.asList(new FileNode.Type[]{FileNode.Type.video}));
                } else {
                    WeChatBackupManager.getInstance().removeBackupByTypes(Arrays.asList(new FileNode.Type[]{FileNode.Type.video}));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts the checked views, not the stored flags, so the result is 0 to 4 and reflects what
     * the user sees.
     */
    private int getItemFileTypeViewSelectedCount() {
        int selectedTypeCount = 0;
        if (imageTypeCB.isChecked()) {
            selectedTypeCount++;
        }
        if (videoTypeCB.isChecked()) {
            selectedTypeCount++;
        }
        if (docTypeCB.isChecked()) {
            selectedTypeCount++;
        }
        if (otherTypeCB.isChecked()) {
            selectedTypeCount++;
        }
        return selectedTypeCount;
    }

    private void saveImageTypeSwitchChange(boolean hasOpen) {
        WeChatBackupConfig.setHasBackupImageFileType(WeChatBackupActivity.this, hasOpen);
    }

    private void saveVideoTypeSwitchChange(boolean hasOpen) {
        WeChatBackupConfig.setHasBackupVideoFileType(WeChatBackupActivity.this, hasOpen);
    }

    private void saveOtherTypeSwitchChange(boolean hasOpen) {
        WeChatBackupConfig.setHasBackupOtherFileType(WeChatBackupActivity.this, hasOpen);
    }

    private void saveDocTypeSwitchChange(boolean hasOpen) {
        WeChatBackupConfig.setHasBackupDocFileType(WeChatBackupActivity.this, hasOpen);
    }

    /**
     * Inverts the value on save: allowing mobile data stores Wi-Fi-only as false.
     */
    private void saveMobileSwitchChange(boolean hasOpen) {
        ConfigUtil.setWeChatBackupOnlyWifiSet(WeChatBackupActivity.this, !hasOpen);
    }

    private void saveAutoBackupSwitchChange(boolean hasOpen) {
        WeChatBackupConfig.setHasOpenAutoBackup(WeChatBackupActivity.this, hasOpen);
    }

    public void showDefault() {
        backupStatusTipTV.setText(getString(R.string.wechat_backup_default_tip));
        backupStatusView.showDefaultStatus();
    }

    public void showScanningProgress() {
        backupStatusTipTV.setText(getString(R.string.wechat_backup_file_scaning));
        backupStatusView.showProgressBackupStatus();
    }

    /**
     * The tip text comes from updateBackupProgressTip, so it shows the remaining count at the time
     * of this call.
     */
    public void showBackupProgress() {
        updateBackupProgressTip();
        backupStatusView.showProgressBackupStatus();
    }

    /**
     * Used for the stopped state. If no success message has been stored, the screen shows the
     * failure style with the "no file to back up" text; otherwise it shows the stored message in
     * the success style.
     */
    public void showUnBackupTaskRun() {
        String succeedInfo = WeChatBackupConfig.getBackupSucceedInfo(WeChatBackupActivity.this);
        if (TextUtils.isEmpty(succeedInfo)) {
            showBackupException(getString(R.string.wechat_backup_no_file_to_backup));
        } else {
            showBackupSucceed(succeedInfo);
        }
    }

    public void updateBackupProgressTip() {
        int remainSchedule = WeChatBackupStatusManager.getInstance().getRemainUnBackupCount();
        // The remaining un-backed-up count fills the format string's placeholder. For example, a
        // count of 12 is inserted as 12.
        backupStatusTipTV.setText(String.format(getString(R.string.wechat_backup_progress_tip_format), remainSchedule));
    }


    /**
     * Stopping reuses the failure visual of the status view and only changes the tip text.
     */
    public void showBackupStopping() {
        backupStatusTipTV.setText(getString(R.string.wechat_backup_stopping_tip));
        backupStatusView.showBackupFailStaus();
    }

    public void showBackupSucceed(String tip) {
        backupStatusTipTV.setText(tip);
        backupStatusView.showBackupSucceedStatus();
    }

    public void showBackupException(final String exceptionReason) {
        backupStatusView.showBackupFailStaus();
        backupStatusTipTV.setText(exceptionReason);
    }

    /**
     * The cancel button has no listener, so cancelling changes nothing. On confirm only a file
     * type item is unchecked here, because closeAutoBackupOnClick unchecks the main switch through
     * setCloseAutoBackupViewStatus.
     */
    public void showCloseAutoBackupSwitchTips(final Checkable checkableView) {
        CloudSdkDialogUtil.createCustomDialog(getContext(), "提示", "关闭自动备份后，将无法将微信文件备份到云端", "取消", null, "确认关闭", new CloudSdkBaseDialog.OnRightClickListener() {
            @Override
            public void onRightClick(View button) {
                if (checkableView instanceof WeChatBackupFileTypeMenuItem) {
                    checkableView.setChecked(false);
                }
                closeAutoBackupOnClick();
            }
        }).show();
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        // Unregisters under the same Preferences check used in onCreate. The presenter is then
        // destroyed and released before the base class tears down.
        if(!Preferences.isRegisterNetWork()) {
            NetworkObserver.getInstance().unregister();
        }
        mPresenter.destory();
        mPresenter = null;
        super.onDestroy();
    }
    /**
     * The prompt appears only when every condition holds: auto backup is on, the no-prompt setting
     * is off, Wi-Fi-only is set, the device is on a mobile network, and CloudSdkDialogUtil allows
     * backup tips. Accepting turns on mobile-data backup and re-checks conditions; declining does
     * nothing.
     */
    private void showDataTransferDlg(){
        if (!WeChatBackupConfig.hasOpenAutoBackup(this)  ){
            return;
        }

        if (ConfigUtil.getNoPromptWechatBackup(this)){
            return;
        }
        if (ConfigUtil.getWeChatBackupOnlyWifiSet(WeChatBackupActivity.this)){
            if (NetworkUtil.isMobileNetType(this) && CloudSdkDialogUtil.isShowBackupTips()){

                CloudSdkDialogUtil.createDownloadDialog(this,getString(R.string.open_flow_backup_tip)
                        ,""
                        ,"取消"
                        ,null
                        ,"允许流量备份",view -> {
                            mobileBackupSwitch.setChecked(true);
                            saveMobileSwitchChange(true);
                            WeChatBackupManager.getInstance().handleBackupByCondition();
                        },view ->{
                        }).show();
            }

        }
    }




    @Override
    protected void onPause() {
        super.onPause();
        // The page pause is recorded under the same key that onResume uses for the page load.
        CloudSdkRecordUtil.onPagePauseSimple(this,"SDK.Android.backup.wechat.mainpage.load");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Watchers are started again on every resume while auto backup is stored as on, as well as
        // when it is first opened.
        if (WeChatBackupConfig.hasOpenAutoBackup(this)){
            fileObserver(true);
        }

        CloudSdkRecordUtil.onPageLoad("SDK.Android.backup.wechat.mainpage.load");
    }
}

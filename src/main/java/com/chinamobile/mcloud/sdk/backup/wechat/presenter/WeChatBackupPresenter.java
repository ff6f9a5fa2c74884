/*
 * Drives the WeChat backup screen through two jobs. A scan loads the WeChat folders through
 * WechatLocalFileFilterUtils, types the files found, sets the shared backup status, starts
 * WeChatBackupManager and shows either the no-task view or the progress view. Creating the cloud
 * folder sends a CreateCatalogOperation and stores the result in wechatFolder. Every callback
 * first checks mActivity, which destory() clears, so results that arrive after the screen is gone
 * do nothing to the UI.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.presenter;

import com.chinamobile.mcloud.sdk.backup.bean.BaseFileOperation;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.comm.fileManager.file.observer.CreateCatalogOperation;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WeChatBackupStatusManager;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatLocalFileFilterUtils;
import com.chinamobile.mcloud.sdk.backup.wechat.activity.WeChatBackupActivity;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.util.List;

/**
 * The WeChat backup screen's work: scanning the WeChat folders and handing what is to back up to
 * WeChatBackupManager, and making the cloud folder the backup goes to (wechatFolder, null until
 * made).
 */
public class WeChatBackupPresenter {

    /** The cloud folder of the WeChat backup. */
    private static final String WECHAT_FOLDER_NAME = "来自微信备份";

    /**
     * Public and read by other code. It stays null until a createDefaultWechatBackupDir call
     * succeeds and is replaced on each later success. A failure leaves the previous value.
     */
    public CloudFileInfoModel wechatFolder;

    private WeChatBackupActivity mActivity;

    public WeChatBackupPresenter(WeChatBackupActivity activity) {
        mActivity = activity;
    }

    /** Scans the WeChat folders, types the files found and starts the backup of those to back up. */
    public void scanWeChatFile() {
        if (mActivity == null) {
            return;
        }
        // The status moves to SCANNING_FILE before the load begins and to BACKUP_TASK_STOP in
        // finish. The second change happens before the activity check, so the status is reset even
        // if the screen was closed mid-scan.
        WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.SCANNING_FILE);
        mActivity.showScanningProgress();
        WechatLocalFileFilterUtils.loadLocalFiles(mActivity, WechatLocalFileFilterUtils.path, WechatLocalFileFilterUtils.path2,
                new WechatLocalFileFilterUtils.LoadFileTaskCallBack() {
                    @Override
                    public void finish(String path, List<FileNode> list) {
                        // Types the whole scanned list first, and only then asks getWeChatLists
                        // for the files to back up.
                        WechatLocalFileFilterUtils.setTypeToWeChatFile(list);
                        WeChatBackupStatusManager.getInstance().setBackupStatus(WeChatBackupStatusManager.BACKUP_TASK_STOP);
                        if (mActivity == null) {
                            return;
                        }
                        List<FileNode> toBackup = WechatLocalFileFilterUtils.getWeChatLists(mActivity);
                        // start() runs whether or not anything is left to back up. Only the screen
                        // shown depends on the list.
                        WeChatBackupManager.getInstance().start();
                        // A null or empty list both lead to the no-task view. For example, 0 files
                        // leads to showUnBackupTaskRun, while 12 files sets the remaining count to
                        // 12 and shows the progress view.
                        if (toBackup == null || toBackup.isEmpty()) {
                            mActivity.showUnBackupTaskRun();
                        } else {
                            // start() queues them on another thread: until then the count is the last run's
                            WeChatBackupStatusManager.getInstance().setRemainUnBackupCount(toBackup.size());
                            mActivity.showBackupProgress();
                        }
                    }
                });
    }

    /** Makes the backup's cloud folder under the root; the screen's progress ends either way. */
    public void createDefaultWechatBackupDir() {
        if (mActivity == null) {
            return;
        }
        // Asks for a folder named WECHAT_FOLDER_NAME under the account's root catalog, and
        // doRequest sends the request. Each of the three callbacks ends in done, so the progress
        // view is always hidden.
        new CreateCatalogOperation(mActivity, CloudSdkAccountManager.getUserInfo().getAccount(),
                CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT, WECHAT_FOLDER_NAME, 0, 0, null,
                new BaseFileOperation.BaseFileCallBack() {
                    @Override
                    public void onWeakNetError(Object data) {
                        done("网络异常，请检查网络后重试");
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // Only a CreateCatalog result carries the new catalog. Any other data, or
                        // null, gives null here and is reported as a failure.
                        McsCatalogInfo made = data instanceof com.huawei.mcs.cloud.file.request.CreateCatalog
                                ? ((com.huawei.mcs.cloud.file.request.CreateCatalog) data).catalogInfo : null;
                        if (made == null || made.catalogID == null) {
                            done("创建备份目录失败，请稍后重试");
                            return;
                        }
                        CloudFileInfoModel folder = new CloudFileInfoModel();
                        folder.setFileID(made.catalogID);
                        // If the server returns no name, the requested name is used, so the folder
                        // always has a name.
                        folder.setName(made.catalogName == null ? WECHAT_FOLDER_NAME : made.catalogName);
                        // The field is set before done runs, so the folder is already stored when
                        // the progress view is hidden.
                        wechatFolder = folder;
                        done(null);
                    }

                    @Override
                    public void onError(Object data) {
                        done("创建备份目录失败，请稍后重试");
                    }
                }).doRequest();
    }

    /**
     * A null error means success, which only hides the progress view. Any other value is also
     * shown as a toast.
     */
    private void done(final String error) {
        // Copying the activity to a local keeps the runnable working even if destory() clears
        // mActivity before it runs on the UI thread.
        final WeChatBackupActivity activity = mActivity;
        if (activity == null) {
            return;
        }
        // The callbacks may arrive off the main thread. runOnUiThread runs the block at once on
        // the UI thread and otherwise posts it there.
        activity.runOnUiThread(() -> {
            activity.hideProgress();
            if (error != null) {
                activity.showToast(error);
            }
        });
    }

    /**
     * Drops the activity so later callbacks return early. It does not cancel a scan or request
     * that is already running, and wechatFolder is kept.
     */
    public void destory() {
        mActivity = null;
    }
}

/*
 * Keeps an in-memory list of sync directory records loaded from SyncDirTable and answers lookups
 * against it, by catalog ID or by file path. The list is shared through one eagerly built
 * singleton and stays null until loadSetting or reloadSetting runs, so lookups made before then
 * return an empty list or a fresh SyncDirInfo. The by-path lookup also matches files under the SD
 * card's DCIM folder, and the enabled checks read the isEnabled flag of whichever record the
 * lookup returns.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.SyncDirInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.SyncDirTable;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;
import com.chinamobile.mcloud.sdk.base.util.SDCardUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoSyncSetting {
    /**
     * Null until first loaded; loadSetting fills it only once, reloadSetting replaces it every
     * time.
     */
    private List<SyncDirInfo> mSyncDirList;
    private static AutoSyncSetting instance = new AutoSyncSetting();

    public static AutoSyncSetting getInstance() {
        return instance;
    }

    /**
     * Collects the local path of every record whose catalog ID equals localPathId, so several
     * directories can share one ID; the result is empty when nothing matches or nothing is loaded.
     */
    public List<String> getPICLocalPathList(String localPathId) {
        List<String> pathList = new CopyOnWriteArrayList<String>();
        if (mSyncDirList != null && mSyncDirList.size() > 0) {
            for (int i = 0; i < mSyncDirList.size(); i++) {
                SyncDirInfo sync = mSyncDirList.get(i);
                // Entries that are null or have an empty catalog ID are skipped rather than
                // compared.
                if (sync == null || TextUtils.isEmpty(sync.getCatalogID())) {
                    continue;
                }
                if (sync.getCatalogID().equals(localPathId)) {
                    pathList.add(sync.getLocalPath());
                }
            }
        }

        return pathList;
    }

    /**
     * Returns the first record whose catalog ID matches; with no match it returns a new
     * SyncDirInfo instead of null.
     */
    public SyncDirInfo getSyncDirInfo(String localPathId) {
        if (mSyncDirList != null) {
            for (SyncDirInfo syncDirInfo : mSyncDirList) {
                if (syncDirInfo.getCatalogID().equals(localPathId)) {
                    return syncDirInfo;
                }
            }
        }

        return new SyncDirInfo();
    }

    public boolean isSyncEnabledByID(String localPathId) {
        SyncDirInfo syncDirInfo = getSyncDirInfo(localPathId);
        if (syncDirInfo == null)
            return false;

        return syncDirInfo.isEnabled();
    }

    /**
     * Finds the sync directory containing the given file, first by its local path and then by the
     * SD card's DCIM folder, requiring the file type to match the catalog (image or video).
     */
    public SyncDirInfo getSyncDirInfoByPath(String localPath) {
        if (mSyncDirList != null) {
            for (SyncDirInfo syncDirInfo : mSyncDirList) {
                String storePath = syncDirInfo.getLocalPath();
                // Appending "/" keeps sibling folders apart: with storePath "/sdcard/DCIM",
                // "/sdcard/DCIM/a.jpg" matches but "/sdcard/DCIMX/a.jpg" does not.
                if (localPath.equals(storePath) || localPath.startsWith(storePath + "/")) {
                    // A path match alone is not enough: one catalog ID accepts only image files
                    // and the other only video files.
                    if ((syncDirInfo.getCatalogID().equals("00019700101000000043") && BackupFileUtil
                            .isImageType(localPath)) || (syncDirInfo.getCatalogID().equals("00019700101000000044") && BackupFileUtil
                            .isVideoType(localPath)))
                        return syncDirInfo;

                }
                String sd = SDCardUtils.getSdcardforStore();
                if (sd != null) {
                    // Overwrites this record's second path with the current SD card DCIM folder on
                    // each pass, so the stored value follows the card returned at call time.
                    syncDirInfo.setlocalSecondPath(sd + File.separator + "DCIM");
                    storePath = syncDirInfo.getlocalSecondPath();
                    if (localPath.equals(storePath) || localPath.startsWith(storePath + "/")) {
                        if ((syncDirInfo.getCatalogID().equals("00019700101000000043") && BackupFileUtil
                                .isImageType(localPath)) || (syncDirInfo.getCatalogID().equals("00019700101000000044") && BackupFileUtil
                                .isVideoType(localPath)))
                            return syncDirInfo;
                    }
                }

            }
        }

        return new SyncDirInfo();
    }

    public boolean isSyncEnabledByPath(String localPath) {
        SyncDirInfo syncDirInfo = getSyncDirInfoByPath(localPath);
        if (syncDirInfo == null)
            return false;

        return syncDirInfo.isEnabled();
    }

    /**
     * Later calls keep the cached list even if the table has changed; use reloadSetting to pick up
     * changes.
     */
    public void loadSetting(Context context) {
        if (mSyncDirList == null) {
            LocalConfigUtil.getString(context, "user_nd_id", "");
            mSyncDirList = SyncDirTable.getSyncDirList(context);
        }

    }

    public void reloadSetting(Context context) {
        mSyncDirList = SyncDirTable.getSyncDirList(context);
    }
}

package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

import java.util.List;

/**
 * Backs up chosen pictures and videos to the cloud.
 */
public interface IImageBackupLogic extends ILogic {

    void backupTask(List<FileBase> objFileBases, boolean isDataFromDB);

    void stopTask();
}

/*
 * Declares the automatic backup of pictures and videos as an ILogic: managing synced folders,
 * counting what is left to back up, starting the picture observer, and handling network and
 * foreground changes. insertSyncDir takes the chosen AlbumDirectory list with a cloud catalog id
 * and a sync token. deleteSyncDir removes a folder by catalog id. Both return a long.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.AlbumDirectory;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

import java.util.List;

/**
 * Automatic backup of the phone's pictures and videos: the synced folders, the counts of what is
 * left to back up, and the backup tasks started from them.
 */
public interface IAutoSyncLogic extends ILogic {

    long deleteSyncDir(Context con, String catalogID);

    int getAlbumCount();

    void insertQuickPhotoRecords(String path);

    void getBackupCount(List<String> lsDirLocalPath);

    void addInitialTasks();

    /**
     * The three booleans are independent flags passed together with the folder paths and the root
     * catalog id.
     */
    void updatePICSyncDirInfo(List<String> dirInfo, boolean isNeed, String rootCatalogID, boolean increment,
                              boolean delayStart);

    int getBuckupAllCount(List<String> lsDirLocalPath);

    /**
     * Overloaded: one form takes the context and a Handler, the other takes no arguments.
     */
    void startPICObserver(Context context, Handler handler);

    void startPICObserver();

    void clearAutoSyncInfo(Context con);

    void loadAutoSyncInfo(Context mContext);

    void sendMessageToLogic(Message msg);

    void sendInfoUpdateMedia(String filePath);

    void finishTask(TaskEnum.TaskActionType type);

    void handleNetworkChange();

    void handleEnteringForeground();

    long insertSyncDir(Context con, List<AlbumDirectory> directoryList, String selectCloudCataID, long syncToken);
}

/*
 * Runs automatic media backup. It scans the configured local directories one level deep for
 * eligible files and adds the local paths of pending auto tasks, then checks each path against a
 * per-catalog table of earlier backup states, where state 1 is treated as finished. The files
 * still to back up go to BackupTaskManager, or a PICS task is queued for the task manager. Entry
 * points such as autoBackup, updatePICSyncDirInfo, addInitialTasks, handleEnteringForeground and
 * handleNetworkChange reload AutoSyncSetting first and do the heavy work on ThreadRunner threads
 * or a Timer. Two pieces of state are shared across threads: createTimeMap caches EXIF capture
 * times written by prepareBackupExifInterface and read by getModifiedCreateTime, and
 * mWillHandleEnteringForeground blocks overlapping foreground checks. init must run before
 * sendMessageToLogic, because it creates the handler that method uses.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync;

import android.content.Context;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.LocalFileInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.SyncDirInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.SyncDirTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto.BackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.model.AlbumDirectory;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.FileModifyTimeComparator;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.MD5;
import com.chinamobile.mcloud.sdk.backup.logic.BaseLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.PassValueUtil;
import com.chinamobile.mcloud.sdk.backup.util.TransManagerUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.db.BaseTable;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.PictureUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.tep.utils.FileInfoUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Handler.Callback so that the main-looper handler built in init routes FILE_LOCAL and
 * code 805306370 to handleMessage, and every other code is ignored there.
 */
public class AutoSyncLogic extends BaseLogic implements IAutoSyncLogic, Handler.Callback {
    private static final String TAG = "AutoSyncLogic";
    public static final int NEXT_TASK = 1;
    public static final int SAME_TASK = 2;
    /**
     * Message code for a local file change: handleLocalFileChange expects the path in obj, the
     * change type in arg1 and the content type in arg2.
     */
    public static final int FILE_LOCAL = 5;
    public static final int FILE_REMOTE = 6;
    public static final int DOWNLOAD_FILE = 7;
    public static final int UPDATE_SYNC_TOKEN = 8;
    /**
     * Set while a delayed foreground check is pending, so repeated foreground events inside the
     * 2-second delay schedule no second timer. The timer task clears it in its finally block.
     */
    private boolean mWillHandleEnteringForeground = false;
    /**
     * Created on the main looper in init. sendMessageToLogic posts through it, so that method must
     * not be called before init.
     */
    private Handler mHandler;
    /**
     * Taken from the account manager at construction, replaced by the stored user_nd_id in
     * loadAutoSyncInfo when that value is non-empty, and set to null by clearAutoSyncInfo.
     */
    private String mUserID;
    /**
     * Maps an absolute path to the raw EXIF DateTime string. It is synchronized because a
     * ThreadRunner thread fills it while other threads read it. A value can be null when a JPEG
     * has no DateTime tag.
     */
    private Map<String, String> createTimeMap = Collections.synchronizedMap(new HashMap<String, String>());

    public AutoSyncLogic() {
        // The user ID is read once here, so the account manager must already hold user info when
        // this logic is constructed.
        mUserID = CloudSdkAccountManager.getUserInfo().getUserid();
    }

    @Override
    public long deleteSyncDir(Context con, String catalogID){
        return SyncDirTable.deleteSyncDir(con, catalogID);
    }


    @Override
    public int getAlbumCount() {
        // Counts the eligible files under the configured directories for catalog ...43. Because
        // they are collected in a set, a path is counted once even if directories overlap. Unlike
        // getBuckupAllCount, this ignores backup history and pending tasks.
        List<String> targetDirs = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
        final HashSet<String> targetFiles = loadTargetFiles(targetDirs, "00019700101000000043");
        return targetFiles.size();
    }

    @Override
    public void insertQuickPhotoRecords(String path) {
        // Inserts a table row for this path under catalog ...43, passing 1 and the current time
        // rather than the file's own modification time.
        LocalFileTable.insertLocalFile(mContext, "00019700101000000043", path, 1, System.currentTimeMillis());
    }

    @Override
    public void getBackupCount(final List<String> lsDirLocalPath) {
        // Runs on a new thread because getBuckupAllCountNew walks directories and reads the
        // database. The result is posted as a message through MessageCenter, not returned.
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                // This call clears the caller's list and refills it with the paths still to back
                // up, so lsDirLocalPath no longer holds directories afterwards.
                int[] getBuckupAllCountInfoNew = getBuckupAllCountNew(lsDirLocalPath);
                Message msg = new Message();
                // arg1 carries the count still to back up and arg2 the count already backed up.
                // For example, 12 pending and 300 done post arg1=12 and arg2=300 under code
                // 570425367.
                msg.what = 570425367;
                msg.arg1 = getBuckupAllCountInfoNew[0];
                msg.arg2 = getBuckupAllCountInfoNew[1];
                MessageCenter.getInstance().sendMessage(msg);
                Logger.i("AutoSyncLogic", "getBackupCount unbackup:" +msg.arg1 +" backuped:"+msg.arg2);
            }
        });
    }

    /**
     * For each directory it calls getFileList, which looks one level deep, and unions the results.
     * Entries that TransStringUtil.isNotEmpty rejects are skipped. The returned set holds each
     * absolute path once.
     */
    private HashSet<String> loadTargetFiles(@NonNull List<String> dirPaths, String rootCatalogID) {
        com.huawei.tep.utils.TransLogger.d(TAG, "load file paths start");
        HashSet<String> targetFiles = new HashSet<String>(1000);
        String dirPath = "";
        long currentTime = System.currentTimeMillis();
        for (String entry : dirPaths) {
            dirPath = entry;
            if (!com.huawei.mcs.cloud.trans.util.TransStringUtil.isNotEmpty(dirPath)) {
                continue;
            }
            // Each directory is scanned into its own set and then merged, so a failure-free scan
            // of one directory never mixes partial state into another.
            HashSet<String> pathsArray = new HashSet<>();
            getFileList(new File(dirPath), pathsArray, rootCatalogID);
            targetFiles.addAll(pathsArray);
        }
        long lastTime = System.currentTimeMillis();
        com.huawei.tep.utils.TransLogger.d(TAG, "load file paths end:" + (lastTime - currentTime));
        return targetFiles;
    }

    /**
     * Does nothing unless the user is logged in and image_config_auto is true. In that case it
     * reloads settings and calls updatePICSyncDirInfo with enabled=true and no delay, which resets
     * the ...43 token and starts a scan thread.
     */
    public void autoBackup() {
        if (!GlobalConfig.getInstance().isLogined(mContext)) {
            Logger.d("AutoSyncLogic", "autoBackup nologin");
            return;
        }
        boolean isAutoBackup = LocalConfigUtil.getBoolean(mContext, "image_config_auto");
        Logger.d("AutoSyncLogic", "old backup is finish isAuto:" + isAutoBackup);
        if (isAutoBackup) {
            Logger.d("AutoSyncLogic", "new auto backup is start");
            // Reloading before reading the path list makes the directories reflect the latest
            // stored setting, not the cached one.
            AutoSyncSetting.getInstance().reloadSetting(mContext);
            List<String> lsDirLocalPath = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
            updatePICSyncDirInfo(lsDirLocalPath, isAutoBackup, "00019700101000000043", false, false);
        }
    }

    @Override
    public void addInitialTasks() {
        ThreadRunner.runInNewThread(new Runnable() {

            @Override
            public void run() {
                List<String> lsDirLocalPath = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
                // The worker waits six seconds before scanning. The directory list was read before
                // the wait, so changes made during it are not seen by this run.
                SystemClock.sleep(6000);
                long currentTime = System.currentTimeMillis();
                LogUtil.i(TAG, "addInitialTasks start");
                ITasksManagerLogic taskLogic = ((ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ITasksManagerLogic.class));
                // Because of &&, the costly hasPICBackupTask scan runs only when sync for ...43 is
                // enabled.
                boolean isAlbumEnabled = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
                LogUtil.d(TAG, "auto syn isEnabled:" + isAlbumEnabled);
                if (isAlbumEnabled && hasPICBackupTask(lsDirLocalPath, "00019700101000000043")) {
                    LogUtil.d(TAG, "addInitialTasks addRecUploadDirTask");
                    // Only a PICS BACKUP_AUTO task item is queued here. The actual file list is
                    // built later by whoever runs that task.
                    taskLogic.addTask(new TaskItem(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP_AUTO));
                }

                long lastTime = System.currentTimeMillis();
                LogUtil.d(TAG, "addInitialTasks speed time " + (lastTime - currentTime) + "ms");
            }
        });
    }


    @Override
    public void updatePICSyncDirInfo(List<String> dirInfo,
                                     boolean isNeed, String rootCatalogID, boolean
                                             increment, boolean delayStart) {
        Logger.d("AutoSyncLogic", "更新同步目录配置信息 ");
        // A null list returns before any table change, so neither catalog's enabled flag is
        // touched.
        if (dirInfo == null) {
            Logger.d("AutoSyncLogic", " dirInfo is null ");
            return;
        }

        Logger.d("AutoSyncLogic", "updateSyncDirInfo" +
                "rootCatalogID:" + rootCatalogID +
                "enabled:" + isNeed +
                "increment:" + increment);

        //修改照片和视频的自动备份开关
        SyncDirTable.updateSyncDir(mContext, "00019700101000000043", isNeed);
        // Both the ...43 and ...44 rows get the same enabled flag, whatever rootCatalogID is. Only
        // the token reset below depends on rootCatalogID.
        SyncDirTable.updateSyncDir(mContext, "00019700101000000044", isNeed);
        // Enabling resets the sync token of the given catalog only, to 0.
        if (isNeed) {
            SyncDirTable.updateSyncDirToken(mContext, rootCatalogID, 0L);
        }

        // The reload lets startPICActions see the new flags. hasPICBackupTask stops its scan as
        // soon as isSyncEnabledByID reports the catalog off, so stale settings would end it at
        // once.
        AutoSyncSetting.getInstance().reloadSetting(mContext);
        if (isNeed) {
            startPICActions(dirInfo, delayStart, rootCatalogID);
        } else {
            stopPICActions(dirInfo, rootCatalogID);
        }

        AutoSyncSetting.getInstance().reloadSetting(mContext);
    }

    /**
     * Runs the start path on its own low-priority thread, optionally after a delay. It queues a
     * PICS auto task when anything is pending; otherwise it records the time and posts a message.
     */
    private void startPICActions(List<String> dirInfo, boolean delayStart, String rootCatalogID) {
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                // 19 is Android's lowest thread priority, so the directory scan yields to other
                // threads.
                Process.setThreadPriority(19);
                if (delayStart) {
                    try {
                        // delayStart adds a 20-second wait. An interruption is only logged, and
                        // the scan then goes ahead at once.
                        Thread.sleep(20 * 1000);
                    } catch (Exception e) {
                        Logger.e(TAG, "error:" + e.getMessage());
                    }
                }

                ITasksManagerLogic taskLogic = ((ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ITasksManagerLogic.class));
                if (hasPICBackupTask(dirInfo, rootCatalogID)) {
                    taskLogic.addTask(new TaskItem(TaskEnum.TaskActionType.PICS, TaskEnum.TaskAction.BACKUP_AUTO));
                } else {
                    // When nothing is pending, the current time is saved in both LocalConfigUtil
                    // and SharePreferencesUtil under the phone number plus last_photo_backup_time,
                    // and empty message 570425368 is sent through the inherited sendEmptyMessage.
                    String phoneNumber = ConfigUtil.getPhoneNumber();
                    long now = System.currentTimeMillis();
                    LocalConfigUtil.putLong(mContext, phoneNumber + "last_photo_backup_time", now);
                    SharePreferencesUtil.putLong(phoneNumber + "last_photo_backup_time", now);
                    sendEmptyMessage(570425368);
                }
            }
        });
    }

    /**
     * The worker thread only logs. The visible effect of stopping is the count refresh through
     * getBackupCount, which runs on its own thread and also clears and refills dirInfo.
     */
    private void stopPICActions(List<String> dirInfo, String rootCatalogID) {
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "关闭文件自动备份");
            }
        });

        getBackupCount(dirInfo);
    }


    /**
     * Collects candidate paths from the directories and from pending auto tasks. It then keeps the
     * files that still exist, pass canAddTask, and have either no table row or a row whose state
     * is not 1. It returns how many it kept and refills the caller's list with those paths.
     */
    @Override
    public int getBuckupAllCount(List<String> lsDirLocalPath) {
        HashSet<String> filelist = new HashSet<>();
        loadPICSyncFiles(lsDirLocalPath, filelist, "00019700101000000043");
        // Hands EXIF capture-time caching for the collected paths to ThreadRunner. The counting
        // below never reads createTimeMap, so its result does not depend on that work.
        prepareBackupExifInterface(filelist);
        Map<String, LocalFileInfo> finishMap = new HashMap<>(1000);
        List<FileBase> albumDataSource = new ArrayList<>();
        final String catalogType = "00019700101000000043";
        Map<String, LocalFileInfo> historyCount = null;
        try {
            // Table rows for catalog ...43 keyed by path, so each file is looked up without a
            // query.
            historyCount = LocalFileTable.getAllToMap(mContext, "00019700101000000043");
            // the caller's list is refilled with the paths still to back up
            lsDirLocalPath.clear();
            for (String filePath : filelist) {
                //校验文件是否已经删除
                File file = new File(filePath);
                // Paths taken from pending tasks may point at files deleted since then, so
                // existence is checked again.
                if (!file.exists()) {
                    continue;
                }

                LocalFileInfo localFileInfo = historyCount.get(filePath);
                // canAddTask runs again because the task paths added in loadPICSyncFiles bypass
                // getFileList's type and shot-date filter.
                boolean addAlbumTask = canAddTask(filePath, catalogType);
                if (!addAlbumTask) {
                    continue;
                }
                // No row means the file was never recorded, and a row with a state other than 1
                // means it was recorded but not finished. Both count as pending.
                if (localFileInfo == null) {
                    FileBase fileBase = new FileBase(filePath);
                    lsDirLocalPath.add(filePath);
                    albumDataSource.add(fileBase);
                }else if(localFileInfo != null){
                	int fileState = localFileInfo.getFileState();
                	if(fileState != 1){
                		 FileBase fileBase = new FileBase(filePath);
                         lsDirLocalPath.add(filePath);
                         albumDataSource.add(fileBase);
                	}
                }
            }
        } catch (Exception e) {
            // An exception ends the loop early. The files counted up to that point are still
            // returned, and the caller's list keeps the paths added so far.
            LogUtil.e(TAG, e.toString(), e);
        }

        int count = 0;
        if (albumDataSource.size() > 0) {
            count += albumDataSource.size();
            // Also publishes the total size of the pending files under ALBUM_AUTOMATIC_SIZE. When
            // nothing is pending, the earlier stored value is left as it was.
            PassValueUtil.putValue("ALBUM_AUTOMATIC_SIZE", FileUtil.getFilesSize(lsDirLocalPath.toArray(new String[lsDirLocalPath.size()])));
        }
        return count;
    }
    
    /**
     * Counts the files still to back up and the files already backed up.
     * @param lsDirLocalPath directories to scan; refilled with the paths still to back up
     * @return unbacked count at index 0, backed up count at index 1
     */
    public int[] getBuckupAllCountNew(List<String> lsDirLocalPath) {
        int [] getBuckupAllCountInfoNew = new int[2];
        HashSet<String> filelist = new HashSet<>();
        //最新的未备份数目和已备份数目
        loadPICSyncFiles(lsDirLocalPath, filelist, "00019700101000000043");
        prepareBackupExifInterface(filelist);
        Map<String, LocalFileInfo> finishMap = new HashMap<>(1000);
        List<FileBase> albumDataSource = new ArrayList<>();
        final String catalogType = "00019700101000000043";
        Map<String, LocalFileInfo> historyCount = null;
        // The backed-up count comes from the table, apart from the scan below, so it need not
        // match the files found on disk.
        int backuped = LocalFileTable.getBackupedCount(mContext, "00019700101000000043");
        try {
            historyCount = LocalFileTable.getAllToMap(mContext, "00019700101000000043");
            lsDirLocalPath.clear();
            for (String filePath : filelist) {
                //校验文件是否已经删除
                File file = new File(filePath);
                if (!file.exists()) {
                    continue;
                }

                // Same filter as getBuckupAllCount. For example, three existing eligible files,
                // one with state 1, one with state 0 and one with no row, give an unbacked count
                // of 2 and leave two paths in the caller's list.
                LocalFileInfo localFileInfo = historyCount.get(filePath);
                boolean addAlbumTask = canAddTask(filePath, catalogType);
                if (!addAlbumTask) {
                    continue;
                }
                if (localFileInfo == null) {
                    FileBase fileBase = new FileBase(filePath);
                    lsDirLocalPath.add(filePath);
                    albumDataSource.add(fileBase);
                }else if(localFileInfo != null){
                	int fileState = localFileInfo.getFileState();
                	if(fileState != 1){
                		 FileBase fileBase = new FileBase(filePath);
                         lsDirLocalPath.add(filePath);
                         albumDataSource.add(fileBase);
                	}
                }
            }
        } catch (Exception e) {
        	// An exception keeps the partial count. Index 1 still holds the table count read
        	// before the try.
        	Logger.e(TAG, e.toString(), e);
        }

        int unbackupCount = 0;
        if (albumDataSource.size() > 0) {
        	unbackupCount += albumDataSource.size();
        }
        
		getBuckupAllCountInfoNew[0] = unbackupCount;
		getBuckupAllCountInfoNew[1] = backuped;
        return getBuckupAllCountInfoNew;
    }

    @Override
    public void startPICObserver(Context context, Handler handler) {
    }

    @Override
    public void startPICObserver() {
        Logger.d(TAG, "开启要做的事情   ");
        // Unlike the two-argument overload, which does nothing, this one reloads the settings on a
        // new thread.
        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                AutoSyncSetting.getInstance().reloadSetting(mContext);
            }
        });
    }

    @Override
    public void clearAutoSyncInfo(Context con) {
        // Clears the helpers of both BaseTable classes, the wechat one and the autosync one, and
        // forgets the user ID. The con argument is not used.
        com.chinamobile.mcloud.sdk.backup.wechat.db.BaseTable.clearDatabaseHelper();
        com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.BaseTable.clearDatabaseHelper();
        mUserID = null;
    }

    /**
     * The parameter named mContext shadows the field, so the reload and the stored user ID are
     * read through the passed context.
     */
    @Override
    public void loadAutoSyncInfo(Context mContext) {
        Logger.d(TAG, "login and loadAutoSyncInfo");
        AutoSyncSetting.getInstance().reloadSetting(mContext);
        String uuid = LocalConfigUtil.getString(mContext, "user_nd_id", "");

        // A stored user_nd_id replaces the user ID only when it is non-empty. Otherwise the value
        // from construction, or null after clearAutoSyncInfo, stays.
        if (com.huawei.mcs.cloud.trans.util.TransStringUtil.isNotEmpty(uuid)) {
            mUserID = uuid;
        }
        // The backup task manager is started before addInitialTasks, whose worker then waits six
        // seconds before scanning.
        BackupTaskManager.getInstance(mContext).start();
        addInitialTasks();
    }

    /**
     * Called from init. The stored values are read through the field mContext, while con is passed
     * on to loadAutoSyncInfo.
     */
    private void initAutoSyncInfo(final Context con) {

        long currentTime = System.currentTimeMillis();
        long successTime = LocalConfigUtil.getLong(mContext, "token_success_Time");
        long expiredTime = LocalConfigUtil.getLong(mContext, "token_Expire_Time");
        int login_mode = LocalConfigUtil.getInt(mContext, "login_mode");

        if (login_mode != 1) {
            // The token counts as live while success time plus expiry time is later than now. For
            // example, success at 1,000,000 ms with expiry 3,600,000 ms stays valid until
            // 4,600,000 ms. Login mode 1 skips loading entirely.
            if (successTime + expiredTime > currentTime) {
                loadAutoSyncInfo(con);
            }
        }

    }

    private void startWatchThread() {

    }

    @Override
    public void sendMessageToLogic(Message msg) {
        // Posts to the main-looper handler, so handleMessage runs on the main thread while the
        // file work it starts moves to a new thread.
        mHandler.sendMessage(msg);
    }

    /**
     * Reads path, change type and content type from the message on the calling thread, then checks
     * size and sync directory on a new thread so the main thread is not blocked.
     */
    private void handleLocalFileChange(Message msg) {
        LogUtil.d(TAG, "handleLocalFileChange" + msg.obj);
        final String path = (String) msg.obj;
        final int changeType = msg.arg1;
        final int contentType = msg.arg2;

        ThreadRunner.runInNewThread(new Runnable() {
            @Override
            public void run() {
                // Only change type 1 combined with content type 1 is acted on. Every other
                // combination is dropped without logging.
                if (changeType == 1 && contentType == 1) {
                    File file = new File(path);
                    LogUtil.d(TAG, "size:" + file.length());
                    // File.length() also returns 0 for a missing file, so a deleted path is
                    // skipped here as well.
                    if (file.length() < 1) {
                        LogUtil.d(TAG, "skip 0B file " + path);
                        return;
                    }
                    SyncDirInfo syncDir = AutoSyncSetting.getInstance().getSyncDirInfoByPath(path);
                    // Files whose sync directory has catalog ...49 are ignored even when that
                    // directory is enabled.
                    if (syncDir.isEnabled() && !syncDir.getCatalogID().equals("00019700101000000049")) {
                        addChangeUploadTask(path, syncDir.getCatalogID());
                    }
                }
            }
        });
    }


    /**
     * Returning true in every branch marks the message as handled, so the Handler's own
     * handleMessage is never called for it.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case FILE_LOCAL:
                // Local file changes that arrive while logged out are dropped, not queued for
                // later.
                if (!GlobalConfig.getInstance().isLogined(mContext)) {
                    return true;
                }
                handleLocalFileChange(msg);
                break;
            // Code 805306370 turns into a UI update message with total size 1.
            case 805306370:
                sendUpdateUIMessage(1);
                break;
            default:
                break;
        }
        return true;
    }
    

    /**
     * Decides whether a changed file needs uploading. It compares the file's current MD5 with the
     * digest stored in its table row and queues it through addUploadTask only when a row exists
     * and the file is not both finished and unchanged.
     */
    private void addChangeUploadTask(String filePath, String rootCatalogId) {
        if (TransStringUtil.isEmpty(rootCatalogId)) {
            LogUtil.e(TAG, "rootCatalogId is Empty");
            return;
        }
        // A null file info is taken to mean the file has been deleted.
        FileInfoUtil.FileInfo info = FileInfoUtil.getFileInfo(filePath);
        if (info == null) {
            LogUtil.w(TAG, "info == null file is deleted");
            return;
        }
        LogUtil.d(TAG, "filePath:" + filePath + "rootCatalogId:" + rootCatalogId);

        try {
            // A null MD5 becomes the empty string, so the equals call below cannot throw.
            String md5 = MD5.getMD5File(filePath);
            if (md5 == null) {
                md5 = "";
            }

            LocalFileInfo fileInfo = LocalFileTable.getLocalFile(mContext, filePath);

            // For a file with no table row nothing is queued, whether or not its last-modified
            // value is present.
            if (fileInfo == null) {
                if (info.getLastModified() == null) {
                    return;
                }
            } else {
                // A row with state 1 and a digest equal to the current MD5 means the content is
                // unchanged since its backup, so it is skipped. A changed digest or an unfinished
                // state goes on to the upload.
                if (fileInfo.getFileState() == 1 && md5.equals(fileInfo.getDigest())) {
                    return;
                }
                // Writes 0, 0 into the row's state before queuing, so that the scan methods treat
                // the file as not finished.
                LocalFileTable.updateFileState(mContext, filePath, 0, 0);
                addUploadTask(filePath, rootCatalogId);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }
    }

    /**
     * Queues a single path only when catalog and file type match: ...43 with an image type, or
     * ...44 with a video type. Any other pairing is logged and dropped.
     */
    private void addUploadTask(String filePath, String rootCatalogId) {
        if ((rootCatalogId.equals("00019700101000000043") && BackupFileUtil.isImageType(filePath))
                || (rootCatalogId.equals("00019700101000000044") && BackupFileUtil.isVideoType(filePath))) {
            BackupTaskManager.getInstance(mContext).autoBackupPhotos(filePath);
        } else {
            LogUtil.w(TAG, "addUploadTask lost filePath:" + filePath + "rootCatalogId:" + rootCatalogId);
        }
    }


    protected boolean isCatalogIdFile(File file, String catalogType) {
        String path = file.getAbsolutePath();
        boolean isCanAddTask = canAddTask(path, catalogType);
        return isCanAddTask;
    }

    /**
     * && binds tighter than ||, so this reads as (catalog ...43 and image and hasImageShot) or
     * (catalog ...43 and video). Any other catalog ID gives false, and videos skip the shot-date
     * check. For example, a video under ...43 passes, and an image under ...44 fails.
     */
    private boolean canAddTask(String path, String catalogType) {
        return catalogType.equals("00019700101000000043")
                && BackupFileUtil.isImageType(path)
                && hasImageShot(path)
                || catalogType.equals("00019700101000000043")
                && BackupFileUtil.isVideoType(path);
    }


    /**
     * Adds one scanned file to the album or video list through addFoundDatum when it passes
     * canAddTask and has no row or a row whose state is not 1. The create time attached is the
     * cached EXIF time when usable, otherwise the last-modified time.
     */
    public void addPICAllTask(String catalogType, List<FileBase> albumDataSource, List<FileBase> videoDataSource,
                              LocalFileInfo localFileInfo, File file, String filePath) {

        boolean addAlbumTask = canAddTask(filePath, catalogType);
        if (addAlbumTask) {
            if (localFileInfo == null) {
                //没备份过，加入备份列表
                addFoundDatum(catalogType, albumDataSource, videoDataSource, file, filePath, getModifiedCreateTime(file));
            } else if (localFileInfo != null && localFileInfo.getFileState() != 1) {
                //备份过，但是未完成，加入备份列表
                addFoundDatum(catalogType, albumDataSource, videoDataSource, file, filePath, getModifiedCreateTime(file));
            }
        }
    }


    /**
     * 获取文件创建时间，取 EXIF 时间，否则取修改时间
     *
     * @return 去掉冒号和空格的时间
     */
    private String getModifiedCreateTime(File file) {
        String createTime = createTimeMap.get(file.getAbsolutePath());
        try {

            // A cached EXIF DateTime has the form YYYY:MM:DD HH:MM:SS. Stripping the colons and
            // spaces gives the 14-digit YYYYMMDDHHMMSS used for sorting.
            if (!TextUtils.isEmpty(createTime) || (createTime != null && !"".equals(createTime))) {
                createTime = createTime.replace(":", "").replace(" ", "");
                // Long.valueOf serves as a digit check. A non-numeric value throws, and the catch
                // moves on to the last-modified time.
                Long.valueOf(createTime);
                return createTime;
            }

        } catch (Exception e) {
            createTime = DateUtil.getDateToS(file.lastModified());
            Logger.e(TAG, e.getMessage());
        }
        // Reached when there is no usable cached time. The file's last-modified time is formatted
        // by DateUtil and stripped the same way.
        createTime = DateUtil.getDateToS(file.lastModified());
        return createTime.replace(":", "").replace(" ", "");
    }

    /**
     * Videos go to videoDataSource as local_video. Images are added as local_picture only if
     * hasImageShot passes. After each call, a find message reports the combined size of both
     * lists.
     */
    private void addFoundDatum(String tag, List<FileBase> albumDataSource, List<FileBase> videoDataSource, File file,
                               String filePath, String createTime) {
        if (BackupFileUtil.isVideoType(file.getAbsolutePath())) {
            videoDataSource.add(new FileBase(filePath, "local_video", createTime));
        } else {
            if (hasImageShot(filePath)) {
                albumDataSource.add(new FileBase(filePath, "local_picture", createTime));
            }
        }
        sendFindMessage(albumDataSource.size() + videoDataSource.size(), tag);
    }


    protected void clearLastTask(String rootCatalogID) {
        // Clears the stored auto tasks for this catalog and then the task manager's queue. Catalog
        // ...43 maps to task type 1, and any other catalog to 3.
        TransManagerUtil.clearAutoTask(mContext, rootCatalogID);
        // 1 为相册任务，3 为其他
        int taskType = rootCatalogID.equals("00019700101000000043") ? 1 : 3;
        BackupTaskManager.getInstance(mContext).clearTaskSync(taskType);
    }


    /**
     * obj carries the catalog tag and arg1 the number of files found so far, sent through the
     * inherited sendMessage under code 352321544.
     */
    protected void sendFindMessage(int size, String tag) {
        Message msg = new Message();
        msg.what = 352321544;
        msg.obj = tag;
        msg.arg1 = size;
        sendMessage(msg);
    }


    /**
     * arg1 carries the given total under code 352321539. handleMessage sends it with 1.
     */
    public void sendUpdateUIMessage(int totalSize) {
        Message msg = new Message();
        msg.what = 352321539;
        msg.arg1 = totalSize;
        sendMessage(msg);
    }

    /**
     * Iterates over a copy of backupFiles, skipping empty entries. It then adds the local paths of
     * the catalog's pending auto tasks without any filter, so callers must check existence and
     * eligibility themselves.
     */
    protected void loadPICSyncFiles(List<String> backupFiles, HashSet<String> pathsArray, String rootCatalogID) {
        List<String> lsPath = new ArrayList<>(backupFiles);

        for (String entry : lsPath) {
            if (!StringUtil.isEmpty(entry)) {
                getFileList(new File(entry), pathsArray, rootCatalogID);
            }
        }

        // Paths from earlier auto tasks are added to the same set, so a file that is both in a
        // directory and in a task appears once.
        List<BackupTask> autoTask = com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.TransManagerUtil.load(mContext, rootCatalogID);
        if (autoTask != null && autoTask.size() > 0) {
            for (BackupTask task : autoTask) {
                String filePath = task.getLocatPath();
                pathsArray.add(filePath);
            }
        }
    }
    
    /**
     * 在后台线程读取 jpg 文件的 EXIF 拍摄时间并缓存
     * @param pathsArray 备份路径
     */
    private void prepareBackupExifInterface(HashSet<String> pathsArray){
    	// Only the exact lowercase extensions jpg and jpeg are read. Paths that already have a
    	// non-empty cached time, and missing files, are skipped.
    	ThreadRunner.runInOneThread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(19);
				long currentTime = System.currentTimeMillis();
				Logger.d("RecordTime", "prepareBackupExifInterface currentTime="+currentTime);
				for (String filePath : pathsArray) {
					File file = new File(filePath);
                    if (!file.exists()) {
                        continue;
                    }
                    String createTime = createTimeMap.get(file.getAbsolutePath());
                    // A cached null entry counts as empty here, so a JPEG with no DateTime tag is
                    // read again on every pass.
                    if(!TextUtils.isEmpty(createTime)){
                    	continue;
                    }
                    try {
                    	String ext = CloudSdkFileUtil.getFileExtends(filePath);
                        if(ext!=null && (ext.equals("jpg") || ext.equals("jpeg"))){
                        	ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                        	createTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                        	createTimeMap.put(file.getAbsolutePath(), createTime);
                        }
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Logger.d("RecordTime", "prepareBackupExifInterface used time : "+(System.currentTimeMillis() - currentTime)+"ms");
			}
		});
    }


    /**
     * Scans the directories, records unseen files, clears the catalog's previous auto tasks, and
     * then either hands a sorted list to BackupTaskManager or finishes the task when nothing is
     * pending.
     */
    public void startPICAutoBackup(List<String> dirInfo, String rootCatalogID) {
        Logger.i(TAG, "startPICAutoBackup");
        if (dirInfo == null) {
            Logger.d(TAG, "dirInfo == null");
            return;
        }
        try {
            Logger.i(TAG, "startPICAutoBackup backup 自动备份目录");
            // Only logs each directory. An error while logging is caught so that the backup still
            // goes ahead.
            Iterator<String> it = dirInfo.iterator();
            while (it.hasNext()) {
                String temp = it.next();
                Logger.i(TAG, "backup dir:" + temp);
            }
        } catch (Exception e1) {
            Logger.i(TAG, "startPICAutoBackup backup log error");
        }

        // An empty rootCatalogID returns before any scan, table insert or task clearing.
        if (TransStringUtil.isEmpty(rootCatalogID)) {
            Logger.e(TAG, "rootCatalogId is Empty " + dirInfo);
            return;
        }


        String filePath;
        HashSet<String> filelist = new HashSet<>();
        loadPICSyncFiles(dirInfo, filelist, rootCatalogID);

        Map<String, LocalFileInfo> finishMap = new HashMap<>();

        List<FileBase> pathsPicArray = new ArrayList<>();
        List<FileBase> pathsVideoArray = new ArrayList<>();
        List<FileBase> albumDataSource = new ArrayList<>();


        ArrayList<LocalFileInfo> beSaveFileLists = new ArrayList<>();

        final String catalogType = rootCatalogID;
        Map<String, LocalFileInfo> historyCount = null;
        ITasksManagerLogic taskLogic = null;

        try {
            historyCount = LocalFileTable.getAllToMap(mContext, rootCatalogID);
            Iterator<String> it = filelist.iterator();

            while (it.hasNext()) {
                // Checked for each file, so turning sync off stops the scan partway. The files
                // found before that point are still inserted below.
                if (!AutoSyncSetting.getInstance().isSyncEnabledByID(rootCatalogID)) {
                    Logger.d(TAG, rootCatalogID + " is off");
                    break;
                }

                filePath = it.next();
                //校验文件是否已经删除
                File file = new File(filePath);
                if (!file.exists()) {
                    continue;
                }

                LocalFileInfo localFileInfo = historyCount.get(filePath);
                // Files without a row are recorded with state 0. rootCatalogId is always set to
                // ...43 here, whatever rootCatalogID is.
                if (localFileInfo == null) {
                    LocalFileInfo saveInfo = new LocalFileInfo();
                    saveInfo.setModifyTime(file.lastModified());
                    saveInfo.setPath(filePath);
                    saveInfo.setRootCatalogId("00019700101000000043");
                    saveInfo.setFileState(0);
                    saveInfo.setShotDate(PictureUtil.getImageShotTime(filePath));
                    beSaveFileLists.add(saveInfo);
                }

                addPICAllTask(catalogType, pathsPicArray, pathsVideoArray,
                        localFileInfo, file, filePath);
            }

        } catch (Exception e) {
            Logger.e(TAG, "error:" + e.getMessage());
        }
        
        // Runs after the try, so the rows are inserted even if the loop broke early or threw.
        LocalFileTable.insertLocalFiles(mContext, beSaveFileLists);

        // The previous auto tasks are cleared only after loadPICSyncFiles has already copied their
        // paths into this scan.
        clearLastTask(rootCatalogID);
        startWatchThread();

        Logger.d(TAG, "add pathsPicArray size:" + pathsPicArray.size() + " pathsVideoArray size" + pathsVideoArray.size());
        taskLogic = ((ITasksManagerLogic) LogicBuilder.getInstance(mContext).getLogicByInterfaceClass(ITasksManagerLogic.class));
        if ((pathsPicArray.size() + pathsVideoArray.size()) > 0) {
            if (pathsPicArray.size() > 0) {
                // Pictures are added first and videos after, each group sorted by
                // FileModifyTimeComparator, so every picture comes before every video in the list
                // passed on.
                Collections.sort(pathsPicArray, new FileModifyTimeComparator());//重新排序
                albumDataSource.addAll(pathsPicArray);
            }

            if (pathsVideoArray.size() > 0) {
                Collections.sort(pathsVideoArray, new FileModifyTimeComparator());//重新排序
                albumDataSource.addAll(pathsVideoArray);
            }

            // A second check returns without queuing if sync was turned off while the list was
            // being built. The rows inserted above remain.
            if (!AutoSyncSetting.getInstance().isSyncEnabledByID(rootCatalogID)) {
                return;
            }

            if ("00019700101000000043".equals(rootCatalogID)) {
                BackupTaskManager.getInstance(mContext).autoBackupPhotos(albumDataSource);
                String phoneNumber = ConfigUtil.getPhoneNumber();
                long now = System.currentTimeMillis();
                LocalConfigUtil.putLong(mContext, phoneNumber + "last_photo_backup_time", now);
                SharePreferencesUtil.putLong(phoneNumber + "last_photo_backup_time", now);
            } else {
                BackupTaskManager.getInstance(mContext).autoBackupVideos(albumDataSource);
            }
        } else {
            // Nothing pending: finishes the PICS task for ...43 or the VIDEO task otherwise, and
            // sends empty message 570425357 or 587202573 to match.
            taskLogic.finishTask("00019700101000000043".equals(rootCatalogID) ? TaskEnum.TaskActionType.PICS : TaskEnum.TaskActionType.VIDEO);
            sendEmptyMessage("00019700101000000043".equals(rootCatalogID) ?
                    570425357 : 587202573);
        }
    }


    /**
     * Looks one level deep. A regular file is tested itself, and a directory has only its direct
     * children tested, with no descent into subdirectories. Zero-length and hidden entries are
     * skipped.
     */
    protected void getFileList(File file, HashSet<String> pathsArray, String catalogType) {
        if (file.isFile()) {
            if (file.length() > 0 && !file.isHidden()) {
                if (isCatalogIdFile(file, catalogType)) {
                    pathsArray.add(file.getAbsolutePath());
                }
            }
        }

        // Checked after the file test, so a hidden path returns before its children are listed.
        if (FileUtil.isHideFile(file)) {
            Logger.d(TAG, "Skip hide file :" + file.getAbsolutePath());
            return;
        }

        // listFiles returns null for a regular file or an unreadable directory, so a plain file
        // ends the scan here.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        // Each direct child gets the same size, hidden and catalog checks as a single file.
        for (File child : files) {
            if (child.length() > 0 && !child.isHidden()) {
                if (isCatalogIdFile(child, catalogType)) {
                    pathsArray.add(child.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void sendInfoUpdateMedia(String filePath) {
        Message msg = new Message();
        // Sends code -1879048185 with the path in obj through the inherited sendMessage.
        msg.what = -1879048185;
        msg.obj = filePath;
        this.sendMessage(msg);
    }

    @Override
    public void finishTask(TaskEnum.TaskActionType type) {
        // Looks up the task manager logic on every call and lets it finish the task of the given
        // type.
        ITasksManagerLogic tasklogic = (ITasksManagerLogic) LogicBuilder.getInstance(mContext)
                .getLogicByInterfaceClass(ITasksManagerLogic.class);
        tasklogic.finishTask(type);
    }


    /**
     * After reloading settings it does nothing when neither ...43 nor ...44 is enabled. With no
     * network it pauses with false. With Wi-Fi-only backup set on a non-Wi-Fi network it pauses
     * with true. Otherwise it resumes. Exceptions are printed and ignored.
     */
    @Override
    public void handleNetworkChange() {

        try {
            //需要重新读取配置文件
            AutoSyncSetting.getInstance().reloadSetting(mContext);

            if (!AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043")
                    && !AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000044")) {
                return;
            }

            //检查网络是否可用
            if (NetworkUtil.checkNetwork(mContext)) {
                // The Wi-Fi-only setting matters only when a network is available.
                if (ConfigUtil.getAutoBackupWifiSet(mContext)) {
                    if (!NetworkUtil.isWifi(mContext)) {
                        //仅 WiFi 备份时，非 WiFi 网络暂停
                        BackupTaskManager.getInstance(mContext).pause(true);
                        return;
                    }
                }
                BackupTaskManager.getInstance(mContext).resume();
                return;
            }
            //暂停
            BackupTaskManager.getInstance(mContext).pause(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleEnteringForeground() {
        LogUtil.i(TAG, "handleEnteringForeground");
        if (mWillHandleEnteringForeground) {
            return;
        }

        boolean isAutoBackup = LocalConfigUtil.getBoolean(mContext, "image_config_auto");
        if (!isAutoBackup) {
            return;
        }

        mWillHandleEnteringForeground = true;
        // The Timer runs the check on its own thread after 2 s. timer.cancel in finally ends that
        // thread once the one-shot task is done.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                ITasksManagerLogic taskLogic = (ITasksManagerLogic) LogicBuilder.getInstance(mContext).
                        getLogicByInterfaceClass(ITasksManagerLogic.class);
                boolean picBackgying = false;
                TaskItem item = taskLogic.getRuningItem(TaskEnum.TaskActionType.PICS);
                // If a PICS auto backup is already running, no new scan starts.
                if (item != null && item.getAction() == TaskEnum.TaskAction.BACKUP_AUTO) {
                    picBackgying = true;
                }
                if (picBackgying) {
                    mWillHandleEnteringForeground = false;
                    return;
                }
                List<String> lsDirLocalPath = AutoSyncSetting.getInstance().getPICLocalPathList("00019700101000000043");
                // getBuckupAllCount clears this list and refills it with pending file paths.
                // autoBackup then reads the directory list again, so the refilled list is only
                // used for the count.
                int buckupAllCount = getBuckupAllCount(lsDirLocalPath);
                if (buckupAllCount <= 0) {
                    mWillHandleEnteringForeground = false;
                    return;
                }
                autoBackup();
                mWillHandleEnteringForeground = false;
                } finally {
                    mWillHandleEnteringForeground = false;
                    timer.cancel();
                }
            }
        }, 2000);
    }

    @Override
    public void init(Context appContext) {
        // The handler is created before initAutoSyncInfo, so the message path is ready before
        // loadAutoSyncInfo starts task work.
        super.init(appContext);
        mHandler = new Handler(Looper.getMainLooper(), this);
        initAutoSyncInfo(appContext);
    }

    /**
     * Inserts one enabled row per directory, all with the same cloud catalog ID and token. It
     * returns the number of directories looped over, whatever insertSyncDir returns; for example,
     * three directories give 3 and an empty list gives 0.
     */
    @Override
    public long insertSyncDir(Context con, List<AlbumDirectory> directoryList,
                              String selectCloudCataID, long syncToken) {

        int successCount = 0;
        long successParam = 0;
        for (int index = 0; index < directoryList.size(); index++) {
            AlbumDirectory desc = directoryList.get(index);
            SyncDirInfo syncDirInfo = new SyncDirInfo();
            syncDirInfo.setCatalogID(selectCloudCataID);
            syncDirInfo.setCatalogName(desc.getDirName());
            syncDirInfo.setEnabled(true);
            syncDirInfo.setLocalPath(desc.getDirPath());
            syncDirInfo.setSyncToken(syncToken);
            SyncDirTable.insertSyncDir(con, syncDirInfo);
            successCount++;
        }
        successParam = successCount;
        return successParam;
    }

    /**
     * When by-phone auto sync is configured, only rows with a non-empty shot date qualify.
     * Otherwise every row does.
     */
    protected boolean hasImageShot(LocalFileInfo info) {
        if (ConfigUtil.getAutoSyncByPhone(mContext)) {
            return !StringUtil.isEmpty(info.getShotDate());
        }
        return true;
    }

    /**
     * Same rule as the LocalFileInfo overload, but the shot time is read from the image file
     * itself through PictureUtil.
     */
    protected boolean hasImageShot(String imagePath) {
        if (ConfigUtil.getAutoSyncByPhone(mContext)) {
            if (!StringUtil.isEmpty(PictureUtil.getImageShotTime(imagePath))) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true at the first eligible file that has no row, has an unfinished row, or has a
     * finished row whose stored modify time differs from the file's lastModified. Unlike the count
     * methods, this also catches a finished file that has changed since.
     */
    protected boolean hasPICBackupTask(List<String> picDirInfo, String rootCatalogID) {
        Logger.i(TAG, "hasPICBackupTask");
        String filePath;
        HashSet<String> filelist = new HashSet<>(1000);
        loadPICSyncFiles(picDirInfo, filelist, rootCatalogID);
        Map<String, LocalFileInfo> finishMap = new HashMap<>(1000);

        List<FileBase> pathsPicArray = new ArrayList<>();
        final String catalogType = rootCatalogID;
        Map<String, LocalFileInfo> historyCount = null;

        boolean hasBackupTask = false;
        try {
            historyCount = LocalFileTable.getAllToMap(mContext, rootCatalogID);
            Iterator<String> it = filelist.iterator();

            while (it.hasNext()) {
                // Sync turning off during the scan ends it early with false.
                if (!AutoSyncSetting.getInstance().isSyncEnabledByID(rootCatalogID)) {
                    Logger.d(TAG, rootCatalogID + " is off");
                    break;
                }

                filePath = it.next();
                //校验文件是否已经删除
                File file = new File(filePath);
                if (!file.exists()) {
                    continue;
                }

                LocalFileInfo localFileInfo = historyCount.get(filePath);

                // The same canAddTask filter as the count methods, so a file of the wrong type
                // never makes this return true.
                boolean addAlbumTask = canAddTask(filePath, catalogType);
                if (addAlbumTask) {
                    if (localFileInfo == null) {
                        FileBase fileBase = new FileBase(filePath);
                        pathsPicArray.add(fileBase);
                    } else if (localFileInfo != null && localFileInfo.getFileState() != 1
                            || localFileInfo != null && localFileInfo.getFileState() == 1
                            && localFileInfo.getModifyTime() != file.lastModified()) {
                        FileBase fileBase = new FileBase(filePath);
                        pathsPicArray.add(fileBase);
                    }
                }

                // Returns as soon as one pending file is found, so the scan stops early and the
                // rest of filelist is never checked.
                if (pathsPicArray.size() > 0) {
                    Logger.d(TAG, "hasBackupTask true " + pathsPicArray.get(0).getPath());
                    return true;
                }
            }

        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }

        return hasBackupTask;
    }


    protected boolean hasVideoShot(String videoPath) {
        if (ConfigUtil.getAutoSyncByPhone(mContext)) {
            if (!StringUtil.isEmpty("xxxxx")) {
                return true;
            }
            return false;
        }
        return true;
    }

}

package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.ThreadRunner;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db.LocalFileTable;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto.BackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover.IMigrateIntercept;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db.uploadmark.IUploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db.uploadmark.UploadMarkDao;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.util.TransManagerUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.BackupTaskManager;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.BackupFileUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.huawei.mcs.base.constant.TransResult;
import com.huawei.mcs.cloud.trans.UploadPathRecorder;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.trans.manager.BackupTransManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseBackupTask {
    private static final String TAG = "BaseBackupTask";
    /**
     * Maps each task key to its BackupTask: the local path for backups, the cloud file id for
     * restores; getBackupTask reads it with the same key rule.
     */
    protected ConcurrentHashMap<String, BackupTask> backupCahce = new ConcurrentHashMap();
    /**
     * Every task of the current batch in insertion order; updateProgress sums over it, and addSync
     * uses its size to tell whether a batch is already in progress.
     */
    protected List<BackupTask> backupList = new CopyOnWriteArrayList<BackupTask>();
    /**
     * Paths handed to invokeBackupTask(String) wait here until the watcher thread in start() takes
     * them.
     */
    private LinkedBlockingQueue<String> newQueue = new LinkedBlockingQueue();
    /**
     * Paths the watcher has already passed on; clear() does not empty it, so a given path reaches
     * addTaskManager at most once for the life of this instance.
     */
    protected Set<String> newPaths = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Batch counters, recomputed from backupList on every updateProgress; progress is a 0..1
     * fraction that updateProgress only raises, while clear() and the rescale in addSync lower it.
     */
    public int sucesss = 0;
    public int fail = 0;
    public float progress = 0;
    public int totalSize = 0;
    public long totalCompleteSpace = 0;
    public long totalSpace = 0;
    /**
     * Set by updataTaskPeddingAll and cleared by updateTask, that is, by the next transfer
     * callback that reaches a task.
     */
    protected boolean pengding = false;
    /**
     * Direction of the current batch; the update callbacks ignore nodes whose type differs from
     * it.
     */
    protected TransNode.Type type;
    protected boolean running = false;
    protected Context context;
    /**
     * Guards start() so only one watcher thread is launched; nothing here sets it back to false.
     */
    protected boolean isWatching = false;
    protected boolean isBackupAuto = false;
    /**
     * True when the most recent failure carried mcsCode "9599"; sendFinishMessag reports it in
     * place of nodeCode and then resets it.
     */
    private boolean status9599;
    /**
     * 任务类型,-1:无任务，0:图片任务，1:视频任务
     */
    public int taskType = 0;
    /**
     * mcsCode of the last failed node seen by updateProgress; successful nodes leave it unchanged
     * and clear() does not reset it.
     */
    private String nodeCode = "";

    public BaseBackupTask(Context context) {
        this.context = context;
    }

    protected abstract void backupBakTask(String[] sname, String[] smd5, String batchID, boolean isAuto);

    protected abstract void backupBakTask(String[] sname, String[] smd5, boolean isAuto);

    /**
     * Callers here pass the catalog-id array first and the path array second, with createTime
     * parallel to both; batchID is null for list batches and a manager batch id or "" for addSync.
     */
    protected abstract void backupBakTaskWithTime(String[] sname, String[] smd5, String[] createTime, String batchID, boolean isAuto);

    /**
     * Uploads a list of local files, choosing the catalog per file from its file type and
     * attaching each file's creation time; an empty or null list does nothing.
     */
    public void invokePICBackupTask(final List<FileBase> list, final boolean isAuto) {
        if (list == null || list.size() <= 0) {
            return;
        }
        BackupTaskManager.getInstance(this.context).getExeutorRunable().execute(new Runnable() { //使用线程池
            @Override
            public void run() {
                Logger.i(TAG, "invokePICBackupTask size:" + (list != null ? list.size() : 0) + " isAuto:" + isAuto);
                type = TransNode.Type.backup;
                // Records the auto flag in isBackupAuto and removes the manager's previous tasks
                // for this catalog before the new ones are added.
                clearLastTasks(BaseBackupTask.this.isBackupAuto = isAuto);
                running = true;
                String[] sname = new String[list.size()];
                String[] smd5 = new String[list.size()];
                String[] createtime = new String[list.size()];
                totalSize = list.size();
                for (int i = 0; i < totalSize; i++) {
                    sname[i] = list.get(i).getPath();
                    createtime[i] = list.get(i).getCreateTime();
                    // Files typed "local_picture" go to the ...43 catalog and every other type
                    // goes to the ...44 catalog, whatever catalog the subclass reports.
                    if ("local_picture".equals(list.get(i).getFileType())) {
                        smd5[i] = "00019700101000000043";
                    } else {
                        smd5[i] = "00019700101000000044";
                    }

                    BackupTask task = new BackupTask();
                    task.setLocatPath(sname[i]);
                    // Type 2 marks an upload; updateTask saves an upload mark only for type 2 and
                    // notifies the media scanner only for type 1 (restore).
                    task.setType(2);
                    task.setAuto(isAuto);
                    task.setSize(list.get(i).getSize());
                    backupList.add(task);
                    backupCahce.put(sname[i], task);
                }
                backupBakTaskWithTime(smd5, sname, createtime, null, isAuto);
                UploadPathRecorder.getInstance().add(sname);
                // Auto batches go through checkExcute, so the Wi-Fi-only setting can pause them
                // instead of starting them; manual batches start the manager directly and are
                // marked pending when there is no active network.
                if (isAuto) {
                    Logger.d(TAG, "autoTask totalSize:" + totalSize);
                    onProgress(progress);
                    checkExcute();
                } else {
                    BackupTransManager.getInstance().exec(); //获取网络传输异步队列单例
                    if (!NetworkUtil.isActiveNetworkConnected(BaseBackupTask.this.context)) {
                        updataTaskPeddingAll(false);
                    }
                }
            }
        });

    }

    /**
     * Same flow as invokePICBackupTask, except that every file goes to the subclass catalog id and
     * no creation times are passed.
     */
    protected void invokeBackupTask(final List<FileBase> list, final boolean isAuto) {
        if (list == null || list.size() <= 0) {
            return;
        }
        BackupTaskManager.getInstance(this.context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                type = TransNode.Type.backup;
                clearLastTasks(isAuto);
                running = true;
                String[] sname = new String[list.size()];
                String[] smd5 = new String[list.size()];
                totalSize = list.size();
                for (int i = 0; i < totalSize; i++) {
                    sname[i] = list.get(i).getPath();
                    smd5[i] = getParentCatalogId();
                    BackupTask task = new BackupTask();
                    task.setLocatPath(sname[i]);
                    task.setType(2);
                    task.setAuto(isAuto);
                    task.setSize(list.get(i).getSize());
                    backupList.add(task);
                    backupCahce.put(sname[i], task);
                }
                backupBakTask(smd5, sname, isAuto);
                UploadPathRecorder.getInstance().add(sname);
                if (isAuto) {
                    Logger.d(TAG, "autoTask totalSize:" + totalSize);
                    onProgress(progress);
                    checkExcute();
                } else {
                    BackupTransManager.getInstance().exec(); //获取传输异步队列单例
                    if (!NetworkUtil.isActiveNetworkConnected(BaseBackupTask.this.context)) {
                        updataTaskPeddingAll(false);
                    }
                }
            }
        });
    }

    /**
     * Returns false only when auto sync is enabled for this catalog, the Wi-Fi-only setting is on
     * and Wi-Fi is not connected; for example, sync on with Wi-Fi-only set while on mobile data
     * gives false.
     */
    protected boolean canExcute() {
        if (!AutoSyncSetting.getInstance().isSyncEnabledByID(getParentCatalogId())) {
            return true;
        }

        if (ConfigUtil.getAutoBackupWifiSet(this.context) && !NetworkUtil.isWifiConnected(this.context)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * When the batch may not run, the manager is paused with code 3 for the ...44 catalog or code
     * 1 for the ...43 catalog; any other catalog is started anyway.
     */
    protected void checkExcute() {
        if (canExcute()) {
            BackupTransManager.getInstance().exec();
        } else {
            if ("00019700101000000044".equals(getParentCatalogId())) {
                BackupTaskManager.getInstance(this.context).pause(3);
            } else if ("00019700101000000043".equals(getParentCatalogId())) {
                BackupTaskManager.getInstance(this.context).pause(1);
            } else {
                BackupTransManager.getInstance().exec();
            }
        }
    }


    /**
     * Downloads cloud files into the subclass download directory; unlike backups it clears with
     * isAuto=true and starts the manager regardless of the Wi-Fi-only setting.
     */
    public void invokeRestoreTask(final List<FileBase> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        BackupTaskManager.getInstance(this.context).getExeutorRunable().execute(new Runnable() {
            @Override
            public void run() {
                type = TransNode.Type.restore;
                clearLastTasks(true);
                running = true;
                String[] lname = new String[list.size()];
                String[] cid = new String[list.size()];
                String[] digest = new String[list.size()];

                // Computed once for the whole list, so every file lands in the same directory as
                // downpath/name.
                String downpath = getDownloadPath(list);
                totalSize = list.size();
                for (int i = 0; i < totalSize; i++) {
                    lname[i] = downpath + File.separator + list.get(i).getName();
                    cid[i] = list.get(i).getId();
                    digest[i] = list.get(i).getDigest();

                    BackupTask task = new BackupTask();
                    task.setFileBaseID(list.get(i).getId());
                    task.setName(list.get(i).getName());
                    task.setLocatPath(lname[i]);
                    task.setType(1);
                    task.setSize(list.get(i).getSize());
                    task.setDigest(list.get(i).getDigest());
                    backupList.add(task);
                    // Keyed by cloud id, matching the node.file.contentId lookup that
                    // getBackupTask uses for restores.
                    backupCahce.put(cid[i], task);
                }

                restoreBakTask(cid, lname, digest);
                BackupTransManager.getInstance().exec(); //获取传输异步队列单例
                if (!NetworkUtil.isActiveNetworkConnected(BaseBackupTask.this.context)) {
                    updataTaskPeddingAll(false);
                }
            }
        });
    }

    protected abstract String getDownloadPath(final List<FileBase> list);


    /**
     * isAuto is only logged; the ...44, ...43 and ...48 catalogs clear manager codes 3, 1 and 12,
     * and any other catalog clears nothing.
     */
    protected void clearLastTasks(boolean isAuto) {
        String rootCatalogId = getParentCatalogId();
        Logger.i(TAG, "clearLastTasks:" + isAuto + " rootCatalogId:" + rootCatalogId);
        if ("00019700101000000044".equals(rootCatalogId)) {
            BackupTaskManager.getInstance(this.context).clearTaskSync(3);
        } else if ("00019700101000000043".equals(rootCatalogId)) {
            BackupTaskManager.getInstance(this.context).clearTaskSync(1);
        } else if ("00019700101000000048".equals(rootCatalogId)) {
            BackupTaskManager.getInstance(this.context).clearTaskSync(12);
        }
    }

    protected abstract String getParentCatalogId();

    /**
     * Prefixes the locally stored "user_nd_id" value to the subclass catalog id.
     */
    protected String getFullParentCatalogId() {
        return LocalConfigUtil.getString(this.context, "user_nd_id") + getParentCatalogId();
    }

    /**
     * Launches the watcher thread once; later calls return at once because isWatching stays true.
     */
    public void start() {
        if (isWatching) {
            return;
        } else {
            isWatching = true;
        }

        new Thread() {
            @Override
            public void run() {
                while (isWatching) {
                    try {
                        String path = null;
                        // take() blocks until a path is queued; any exception, including an
                        // interrupt, is printed and the loop continues.
                        path = newQueue.take();
                        // A path is passed on only the first time it is seen and only when auto
                        // sync is enabled for that path; repeats and disabled paths are just
                        // logged.
                        if (!newPaths.contains(path) && AutoSyncSetting.getInstance().isSyncEnabledByPath(path)) {
                            newPaths.add(path);
                            addTaskManager(path);
                        } else {
                            Logger.e(TAG, "autoTask double paths :" + path + "isable :" + AutoSyncSetting.getInstance().isSyncEnabledByID(getParentCatalogId()));
                        }
                        if (newQueue.isEmpty()) {
                            Logger.e(TAG, "autoTask new paths empty");
                        }
                    } catch (Exception error) {
                        error.printStackTrace();
                    }
                }
            }
        }.start();

        try {
            // Only the first call reaches this point, and it holds the caller for 200 ms before
            // returning; an interrupt here is only printed.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns as soon as the path is queued; the watcher thread does the actual processing
     * asynchronously.
     */
    public void invokeBackupTask(String path) {
        start();
        newQueue.offer(path);
        Logger.i(TAG, "invokeBackupTask:" + path);
    }

    /**
     * Registers one auto-added file in both backupList and backupCahce, reading its size from
     * disk.
     */
    private void addNewTask(String path, int type, boolean auto) {
        BackupTask task = new BackupTask();
        task.setLocatPath(path);
        task.setType(type);
        task.setAuto(auto);
        task.setSize(FileUtil.getFileSize(path));
        backupList.add(task);
        backupCahce.put(path, task);
    }

    /**
     * Synchronized so that watcher-driven additions do not interleave. It does nothing when auto
     * sync is off for the catalog. Otherwise it always registers the path through
     * TransManagerUtil. It adds the path to the running batch only when an invoked BACKUP_AUTO
     * PICS task is RUNNING or WIFIWAITING and canAdd allows it.
     */
    private synchronized void addTaskManager(String path) {
        Logger.i(TAG, "addTaskManager path: " + path);

        if (!AutoSyncSetting.getInstance().isSyncEnabledByID(getParentCatalogId())) {
            return;
        }
        ITasksManagerLogic logic = (ITasksManagerLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(ITasksManagerLogic.class);
        TaskEnum.TaskActionType type = TaskEnum.TaskActionType.PICS;
        TaskItem cacheTask = logic.hasTask(type);

        TransManagerUtil.addAutoTask(context, path, getParentCatalogId());

        // Off Wi-Fi, a per-user counter stored under the phone number plus
        // "poto_wait_wifi_add_count" is read, incremented and written back.
        if (!NetworkUtil.isWifiConnected(context)) {
            String userId = ConfigUtil.getPhoneNumber();
            int pottoWaitCount = LocalConfigUtil.getInt(context, userId + "poto_wait_wifi_add_count") + 1;
            LocalConfigUtil.putInt(context, userId + "poto_wait_wifi_add_count", pottoWaitCount);
        }

        // With no PICS task yet, a new BACKUP_AUTO task item is created; in every other case the
        // path is only recorded through TransManagerUtil above.
        if (cacheTask == null) {
            TaskItem taskItem = new TaskItem(type, TaskEnum.TaskAction.BACKUP_AUTO, path);
            logic.addTask(taskItem);
        } else {


            if (((cacheTask.getStatus() == TaskEnum.TaskStatus.RUNNING) || (cacheTask.getStatus() == TaskEnum.TaskStatus.WIFIWAITING))
                    && cacheTask.isInvokered() && cacheTask.getAction() == TaskEnum.TaskAction.BACKUP_AUTO) {
                if (canAdd(path)) {
                    addSync(path);
                } else {
                    Logger.i(TAG, "canAdd not has it:" + path);
                }
            } else {
                Logger.i(TAG, "autoTask add record");
            }
        }
    }

    /**
     * Returns false only when the transfer manager already lists a backup node of this catalog's
     * file type whose local path equals cPath, ignoring case; an unknown catalog or a failure
     * while listing gives true.
     */
    protected boolean canAdd(String cPath) {
        String cID = getParentCatalogId();

        FileNode.Type contype = null;
        if ("00019700101000000044".equals(cID)) {
            contype = FileNode.Type.video;
        } else if ("00019700101000000043".equals(cID)) {
            contype = FileNode.Type.photo;
        } else if ("00019700101000000048".equals(cID)) {
            contype = FileNode.Type.application;
        }

        if (contype != null) {
            try {
                List<TransNode> list = java.util.Arrays.asList(BackupTransManager.getInstance().list());
                for (TransNode mNode : list) {
                    if (mNode.fileType == contype) {
                        if (mNode.type == TransNode.Type.backup
                                && mNode.localPath.equalsIgnoreCase(cPath)) {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Appends one auto-backup file to the current batch and starts or pauses through checkExcute.
     * A path already in backupCahce is skipped.
     */
    protected synchronized void addSync(String path) {
        try {

            Logger.i(TAG, "addSync start:" + path);
            BackupTask cTask = backupCahce.get(path);
            if (cTask != null) {
                return;
            }
            running = true;
            type = TransNode.Type.backup;

            String createtime = "";
            String batchID = "";

            // An empty backupList means no batch is active, so batchID stays "" and progress needs
            // no rescaling; otherwise the new file joins the batch id that getBatchId finds.
            boolean needCal = false;
            if (backupList.size() == 0) {
                needCal = true;
            }

            if (!needCal) {
                batchID = getBatchId();
            }
            try {
                // The EXIF DateTime tag is preferred; when it is missing or the file cannot be
                // read, the file's lastModified time converted by DateUtil is used instead.
                ExifInterface exifInterface = new ExifInterface(path);
                createtime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            } catch (IOException e) {
                Logger.e(TAG, "没有获取到拍摄时间");
            }
            if (createtime == null || "".equals(createtime)) {
                File f = new File(path);
                long time = f.lastModified();
                createtime = DateUtil.getDateToS(time);
            }

            String catalog;
            // The catalog is chosen by the file's own type check, image to ...43 and anything else
            // to ...44, independent of getParentCatalogId.
            if (BackupFileUtil.isImageType(path)) {
                catalog = "00019700101000000043";
            } else {
                catalog = "00019700101000000044";
            }
            // Strips colons and spaces, so an EXIF value shaped like YYYY:MM:DD HH:MM:SS becomes
            // YYYYMMDDHHMMSS.
            createtime = createtime.replace(":", "").replace(" ", "");
            backupBakTaskWithTime(new String[]{catalog}, new String[]{path}, new String[]{createtime}, batchID, true);
            addNewTask(path, 2, true);
            totalSize = backupList.size();
            onProgress(progress);
            checkExcute();

            if (!needCal) {
                if (progress > 0) {
                    // Rescales the fraction to the enlarged batch: with 3 tasks at 0.6 (1.8 files
                    // done), adding a fourth gives 0.6*3/4 = 0.45. This is needed because
                    // updateProgress only ever raises progress.
                    progress = progress * (backupList.size() - 1) / (float) backupList.size();
                    updateProgress(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void restoreBakTask(String[] sid, String[] lname, String[] digest);

    protected abstract void onProgress(float progress);

    protected abstract void onFinish(final String nodeCode);

    protected abstract void onCancel();

    public void updataTaskPeddingAll() {
        updataTaskPeddingAll(false);
    }

    /**
     * Does nothing for an empty batch. Otherwise it flags the batch as pending and, for the ...44
     * or ...43 catalog, sends that catalog's manager message and records a VIDEO or PICS pending
     * state; the ...43 case also stores the same code as the photo backup status.
     */
    protected void updataTaskPeddingAll(boolean useNetWork) {
        if (backupList.size() == 0) {
            return;
        }
        context.getString(R.string.offline_no_unstable);
        pengding = true;
        String rootCatalogId = getParentCatalogId();
        ITasksManagerLogic logic = (ITasksManagerLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(ITasksManagerLogic.class);
        if ("00019700101000000044".equals(rootCatalogId)) {
            BackupTaskManager.getInstance(context).sendEmptyMesage(587202575);
            logic.recordPendding(TaskEnum.TaskActionType.VIDEO);
        } else if ("00019700101000000043".equals(rootCatalogId)) {
            BackupTaskManager.getInstance(context).sendEmptyMesage(570425359);
            logic.recordPendding(TaskEnum.TaskActionType.PICS);
            GlobalConfig.getInstance().setPhotoBackupStatus(570425359);
        }

    }

    /**
     * No-op hooks in this class; none of them is called from the code here.
     */
    public void updateTaskSubStart(TransNode mNode) {

    }

    protected void updateTaskPause(TransNode mNode) {
    }

    protected void updateTaskResume() {
    }

    /**
     * Handles a failed transfer of the current direction: it notes whether the failure code is
     * "9599", marks the task finished and unsuccessful, then runs updateTask (which may drop the
     * local file record) and updateProgress.
     */
    public void updateTaskFail(TransNode node) {
        Logger.i(TAG, "backup updateTaskFail:" + (node != null && node.failResult != null ? node.failResult.toString() : ""));
        if (node != null && node.type == type) {
            TransResult status = node.failResult;
            if (status != null && TextUtils.equals(status.mcsCode, "9599")) {
                status9599 = true;
            } else {
                status9599 = false;
            }
            BackupTask task = getBackupTask(node);
            if (task != null) {
                task.setFinish(true);
                task.setSucess(false);
                updateTask(task);
                updateProgress(node);
            }
        }
    }

    /**
     * Marks the matching task successful, removes its path from UploadPathRecorder, then runs
     * updateTask and updateProgress; nodes of the other direction are ignored.
     */
    public void updateTaskFinish(TransNode node) {
        if (node != null && node.type == type) {
            BackupTask task = getBackupTask(node);
            if (task != null) {
                task.setFinish(true);
                task.setSucess(true);
                UploadPathRecorder.getInstance().remove(task.getLocatPath());
                updateTask(task);
                updateProgress(node);
            }
            FileNode fInfo = node.file;

            if (fInfo != null) {
                StringUtil.isEmpty(fInfo.contentId);
            }
        }
    }

    /**
     * Sets taskType to 1 for a video path and to 0 otherwise, then stores the per-file fraction;
     * for example, 512 of 2048 bytes gives 0.25. Exceptions are logged and the update is dropped.
     */
    public void updateTaskProgress(TransNode node, com.huawei.mcs.base.constant.McsCallbackParam mProgress) {
        if (node != null && node.type == type) {
            try {
                BackupTask task = getBackupTask(node);
                if (task != null) {
                    if (BackupFileUtil.isVideoType(task.getLocatPath())) {
                        taskType = 1;
                    } else {
                        taskType = 0;
                    }
                    long completeSize = mProgress.longParam[0];
                    long size = getTaskSize(node,mProgress.longParam[1],task);
                    float progress = (float) completeSize / size;
                    Logger.d(TAG, "completeSize: " + completeSize + " size: " + size + " progress: " + progress);
                    task.setProgress(progress);
                    task.setCompleteSize(completeSize);
                    updateTask(task);
                    updateProgress(node);
                }
            } catch (Exception e) {
                Logger.e(TAG, "message:" + e.getMessage());
            }
        }
        Logger.d(TAG, "updateTaskProgress finish");
    }

    /**
     * Restores use the size recorded on the task; backups use the total size that the progress
     * callback reports.
     */
    private long getTaskSize(TransNode node, long size, BackupTask task){
        if (node.type == TransNode.Type.restore){
            return task.getSize();
        }
        return size;
    }

    protected BackupTask getBackupTask(TransNode node) {
        // 任一列表为空且自动同步已开启时，视为找不到对应任务
        if (backupList.size() == 0 || backupCahce.size() == 0) {
            // With auto sync off, empty collections fall through to the lookup below, which then
            // finds nothing and returns null.
            if (AutoSyncSetting.getInstance().isSyncEnabledByID(getParentCatalogId())) {
                Logger.e(TAG, "no mapping task:" + node);
                return null;
            }
        }

        BackupTask task = null;
        // The key depends on this task's direction. Restore entries are keyed by the cloud id and
        // looked up by node.file.contentId, so FileBase.getId() and node.file.contentId must be the same value. Backup
        // entries are keyed by local path, which matches node.localPath.
        if (type == TransNode.Type.restore) {
            task = backupCahce.get(node.file.contentId);
        } else {
            task = backupCahce.get(node.localPath);
        }

        if (task != null) {
            if (node.type == TransNode.Type.backup) {
                // Storing the cloud content id on upload tasks lets saveCloudFile write it into
                // the upload mark after success.
                task.setContentId(node.file.contentId);
            }
        } else {
            Logger.e(TAG, "no mapping task:" + node);
        }
        Logger.d(TAG, "getBackupTask finish");
        return task;
    }

    /**
     * Clears the pending flag and, for the ...43 and ...44 catalogs only, syncs the local file
     * table. Success sets the state to 1,1. Failure deletes the record, for manual tasks
     * unconditionally and for auto tasks only when the file no longer exists. Successful uploads
     * then save an upload mark and successful downloads are handed to the media scanner.
     */
    protected void updateTask(BackupTask task) {
        pengding = false;
        if (task != null) {
            String rootCatalogId = getParentCatalogId();
            if ("00019700101000000043".equals(rootCatalogId) || "00019700101000000044".equals(rootCatalogId)) {
                if (task.isFinish() && task.isSucess()) {
                    LocalFileTable.updateFileState(context, task.getLocatPath(), 1, 1);
                } else if (task.isFinish() && !task.isSucess()) {
                    if ((task.isAuto() ? !(new File(task.getLocatPath()).exists()) : true)) {
                        LocalFileTable.deleteFileByPath(context, task.getLocatPath());
                    }
                }
            }
        }
        if (task != null && task.getType() == 2 && task.isFinish() && task.isSucess()) {
            String rootCatalogId = getParentCatalogId();
            if (task != null && ("00019700101000000043".equals(rootCatalogId)
                    || "00019700101000000044".equals(rootCatalogId))) {
                saveCloudFile(task);
            }
        }
        if (task != null && task.getType() == 1 && task.isFinish() && task.isSucess()) {
            String rootCatalogId = getParentCatalogId();
            if ("00019700101000000043".equals(rootCatalogId)
                    || "00019700101000000044".equals(rootCatalogId)) {
                //把下载的文件通知给媒体库
                sendDownFileToMediaDB(task.getLocatPath());
            }
        }

        Logger.d(TAG, "onUpdateTask finish");
    }

    /**
     * Finished tasks count as 1 and their full size, unfinished ones their fraction and bytes
     * done. For example, with totalSize 4, one success, one failure and two tasks at 0.5 and 0.25,
     * the result is (0.75+2)/4 = 0.6875. The stored value is kept when it is higher, and it is
     * capped at 1.
     */
    protected void updateProgress(TransNode node) {
        //重置统计，防止重复
        sucesss = 0;
        fail = 0;
        totalCompleteSpace = 0;
        totalSpace = 0;
        float progressTemp = 0;
        for (BackupTask task : backupList) {
            if (task.isFinish()) {
                if (task.isSucess()) {
                    sucesss++;
                } else {
                    fail++;
                }
                totalCompleteSpace += task.getSize();
            } else {
                progressTemp = progressTemp + task.getProgress();
                totalCompleteSpace += task.getCompleteSize();
            }
            totalSpace += task.getSize();

        }
        progressTemp = (progressTemp + sucesss + fail) / (float) totalSize;
        if (progressTemp >= progress) {
            progress = progressTemp;
        }
        progress = progress > 1 ? 1 : progress;
        setNodeCode(node);
        sendMessage();
    }

    /**
     * Nothing is sent while totalSize is 0.
     */
    protected void sendMessage() {
        if (totalSize > 0) {
            if ((sucesss + fail) == totalSize) {
                //当都完成时,不发送完成进度数据给UI,直接发送完成状态
                onFinish(nodeCode);
                clear();
            } else {
                //未全部完成时,发送单次上传进度
                onProgress(progress);
            }
        }
    }

    /**
     * arg1 is the truncated percentage (0.6875 gives 68), arg2 the number of finished files, obj
     * the boxed totalSize, and the bundle carries the current taskType.
     */
    protected void sendProgressMessag(int type) {
        Message messagp = new Message();
        Bundle b = new Bundle();
        b.putInt("taskType", taskType);
        messagp.what = type;
        messagp.setData(b);
        messagp.arg1 = (int) (progress * 100);
        messagp.arg2 = sucesss + fail;
        messagp.obj = totalSize;


        BackupTaskManager.getInstance(context).sendMessage(messagp);
    }

    /**
     * arg2 counts every file that did not succeed, failed or unfinished. obj carries nodeCode, or
     * the Boolean status9599 when nodeCode is "9599". Afterwards taskType becomes -1 and
     * status9599 is reset.
     */
    protected void sendFinishMessag(int type) {
        if (totalSize > 0) {
            Message messagp = new Message();
            messagp.what = type;
            messagp.arg1 = sucesss;
            messagp.arg2 = totalSize - sucesss;
            if (!"9599".equals(nodeCode)) {
                messagp.obj = nodeCode;
            } else {
                messagp.obj = status9599;
            }
            taskType = -1;
            BackupTaskManager.getInstance(context).sendMessage(messagp);

            status9599 = false;
        }
    }

    private void sendDownFileToMediaDB(String localPath) {
        try {
            // Asks the media scanner to index the downloaded file; any exception is printed and
            // ignored.
            MediaScannerConnection.scanFile(context, new String[]{localPath}, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only nodes carrying a failResult overwrite nodeCode, so a later success keeps the last
     * failure code.
     */
    private void setNodeCode(TransNode node) {
        if (node != null && node.failResult != null) {

            nodeCode = node.failResult.mcsCode;
        }
    }

    /**
     * Returns the batch id of the first manager node with this catalog's file type, whatever its
     * direction or path; it gives "" for an unknown catalog, no match or a listing failure.
     */
    protected String getBatchId() {
        String batchID = "";
        String rootCatalogId = getParentCatalogId();
        FileNode.Type contype = null;
        if ("00019700101000000044".equals(rootCatalogId)) {
            contype = FileNode.Type.video;
        } else if ("00019700101000000043".equals(rootCatalogId)) {
            contype = FileNode.Type.photo;
        } else if ("00019700101000000048".equals(rootCatalogId)) {
            contype = FileNode.Type.application;
        }

        if (contype != null) {
            try {
                List<TransNode> list = java.util.Arrays.asList(BackupTransManager.getInstance().list());
                for (TransNode mNode : list) {
                    if (mNode.fileType == contype) {
                        batchID = mNode.batchId;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return batchID;
    }

    /**
     * Ends the batch; totalSpace, totalCompleteSpace, nodeCode, pengding and newPaths keep their
     * values.
     */
    public void clear() {
        Logger.d(TAG, "image auto backup, clear all");
        backupCahce.clear();
        backupList.clear();
        progress = 0;
        sucesss = 0;
        fail = 0;
        totalSize = 0;
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Writes the upload mark on a background thread into the per-user store keyed by phone number,
     * using the path, catalog, content id and the file's lastModified time.
     */
    protected void saveCloudFile(final BackupTask backupTask) {
        try {
            ThreadRunner.runInThread(new Runnable() {
                @Override
                public void run() {
                    IUploadMarkDao uploadMarkDao = UploadMarkDao.getInstance(context, ConfigUtil.getPhoneNumber());
                    UploadFile file = new UploadFile();
                    file.setPath(backupTask.getLocatPath());
                    file.setParentId(getParentCatalogId());
                    file.setId(backupTask.getContentId());
                    file.setModifytime(new File(backupTask.getLocatPath()).lastModified());
                    uploadMarkDao.saveUploadMark(file);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isPending() {
        return pengding;
    }

    protected void sendNotifition() {
    }

    /**
     * No-op in this class.
     */
    public void addMigrateIntercept(IMigrateIntercept intercept){}

    public void clearMigrateIntercept(){}
}

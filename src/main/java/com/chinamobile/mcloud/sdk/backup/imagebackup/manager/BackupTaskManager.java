/*
 * Singleton front end for image backup: photo backup and restore requests go to one shared
 * PhotoBackupTask, while the TransNode list of BackupTransManager is driven by listing its nodes
 * and starting, pausing or deleting them by id. getInstance must run first, since it builds the
 * photo task and callback and hands the manager and callback to BackupTransManager.init. Work on
 * the node list runs as jobs on a static ten-thread pool, so those methods return before the work
 * is done. The updateTask methods forward only photo nodes to photoTask, and outgoing messages are
 * copied to every registered Handler.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.PhotoBackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.BaseBackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncSetting;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover.IMigrateIntercept;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode.Type;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.trans.manager.BackupTransManager;
import com.huawei.tep.utils.TransLogger;
import com.huawei.tep.utils.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackupTaskManager {
    /**
     * Set once by the first getInstance call and never replaced.
     */
    private static BackupTaskManager manager;
    private static final String TAG = "BackupTaskManager";
    private Context context;
    /**
     * Shared by every job this class queues; with ten threads, jobs queued separately can run at
     * the same time and finish in any order.
     */
    private static ExecutorService excutorPool = Executors.newFixedThreadPool(10);
    /**
     * Receivers for sendEmptyMesage and sendMessage; addHandler keeps each handler at most once.
     */
    private List<Handler> handlers = new ArrayList<Handler>();
    private static BackupTaskCallBack callback;
    /**
     * Static and set together with manager in getInstance; because the constructor is private, any
     * instance means photoTask is already set.
     */
    private static BaseBackupTask photoTask;

    private BackupTaskManager(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is used; an Activity is replaced by its application context so
     * the long-lived singleton does not hold the Activity. Later calls ignore their argument and
     * return the same manager.
     */
    public static BackupTaskManager getInstance(Context context) {
        if (manager == null) {
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            manager = new BackupTaskManager(context);
            callback = new BackupTaskCallBack(context);
            photoTask = new PhotoBackupTask(context);
            BackupTransManager.getInstance().init(manager, callback);
        }
        return manager;
    }

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    /**
     * Intercepts are kept by photoTask; clearImageIntercept removes them.
     */
    public void addImageIntercept(IMigrateIntercept intercept) {
        photoTask.addMigrateIntercept(intercept);
    }

    public void addVideoIntercept(IMigrateIntercept intercept) {

    }

    /**
     * Passes true as the second argument of invokePICBackupTask, where backupPhotos passes false
     * for the same kind of list.
     */
    public void autoBackupPhotos(List<FileBase> photos) {
        TransLogger.i(TAG, "autoBackupPhotos");
        photoTask.invokePICBackupTask(photos,true);
    }
    public void autoBackupPhotos(String rootpath) {
        TransLogger.i(TAG, "autoBackupPhotos : " + rootpath);
        photoTask.invokeBackupTask(rootpath);
    }

    public void autoBackupVideos(List<FileBase> videos) {

    }
    public void autoBackupVideo(String rootpath) {
    }

    public void backupPhotos(List<FileBase> photos) {
        photoTask.invokePICBackupTask(photos,false);
    }

    public void backupVideo(List<FileBase> videos) {
    }

    public void backupSoft(boolean isMobile, List<FileBase> softs) {
    }

    /**
     * Reconciles the node list with the sync settings on the pool: every photo or video node whose
     * sync flag is on is started with true, and every other node, including application nodes, is
     * deleted in a single batch.
     */
    protected void checkTasks() {
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    // The first ID gates photo nodes and the second video nodes; resume and pause
                    // read the same two IDs.
                    boolean isAutoSyncPhoto = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
                    boolean isAutoSyncVideo = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000044");
                    TransNode[] nodes = BackupTransManager.getInstance().list();
                    List<String> removes = new ArrayList<String>();
                    for (TransNode node : nodes) {
                        // Example: photo sync on, video off, nodes P1, V1, A1 gives startTask(P1,
                        // true) and deleteTask of [V1, A1].
                        if (isAutoSyncVideo && node.fileType == Type.video) {
                            BackupTransManager.getInstance().startTask(node.id, true);
                        } else if (isAutoSyncPhoto && node.fileType == Type.photo) {
                            BackupTransManager.getInstance().startTask(node.id, true);
                        } else {
                            removes.add(node.id);
                        }
                    }
                    // Skipped when every node was started, so deleteTask never gets an empty array
                    // here.
                    if (removes.size() > 0) {
                        BackupTransManager.getInstance().deleteTask(removes.toArray(new String[removes.size()]));
                    }

                } catch (Exception e) {
                    // A failure in list or startTask is printed and ends the job before
                    // deleteTask, so nodes already started stay started and none are deleted.
                    e.printStackTrace();
                }
            }
        });

    }

    public ExecutorService getExeutorRunable() {
        return excutorPool;
    }

    /**
     * Maps 1 to photoTask.isRunning; 3 and every other value give false.
     */
    public boolean isRunning(int filetype) {
        if (filetype == 3) {
            return false;
        } else if (filetype == 1) {
            return photoTask.isRunning();
        }
        return false;
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /**
     * Restarts listed nodes whose sync flag is on, and does nothing when both flags are off;
     * unlike checkTasks, it never deletes.
     */
    public void resume() {

        excutorPool.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    boolean isAutoSyncVideo = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000044");
                    boolean isAutoSyncPhoto = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");
                    if (isAutoSyncPhoto || isAutoSyncVideo) {
                        try {
                            TransNode[] nodes = BackupTransManager.getInstance().list();
                            // Only the first matching node of each type gets true; e.g. photos P1,
                            // P2 and video V1 give startTask(P1, true), (P2, false), (V1, true).
                            boolean isFristPic = true;
                            boolean isFristVideo = true;
                            for (TransNode node : nodes) {
                                if ((isAutoSyncPhoto && node.fileType == Type.photo) || (isAutoSyncVideo && node.fileType == Type.video)) {

                                    if(node.fileType == Type.video){
                                        BackupTransManager.getInstance().startTask(node.id, isFristVideo);
                                        isFristVideo = false;
                                    } else {
                                        BackupTransManager.getInstance().startTask(node.id, isFristPic);
                                        isFristPic = false;
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // A failure stops the loop; nodes already started stay started.
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //重置所有正在执行的任务的pendding
    public void updateTaskPenddingAll() {
        isRunning(12);
        // Only photo tasks are reset, and only while photoTask reports running.
        if (isRunning(1)) {
            photoTask.updataTaskPeddingAll();
        }
        isRunning(3);
    }


    /**
     * Returns without forwarding when the node carries a non-empty failResult.mcsCode, so such a
     * node never reaches updateTaskSubStart; only photo nodes are forwarded.
     */
    public void updateTaskStart(TransNode node) {
        if (node == null) return;
        if (node.failResult != null && !com.huawei.mcs.cloud.trans.util.TransStringUtil.isEmpty(node.failResult.mcsCode)) {
            TransLogger.i(TAG, "task failed error code: " + node.failResult.mcsCode);
            return;
        }

        if (node.fileType == Type.photo) {
            photoTask.updateTaskSubStart(node);
        }
    }

    /**
     * Like updateTaskFinish, forwards only photo nodes; null and other types are dropped without
     * logging.
     */
    protected void updateTaskProgress(TransNode node, com.huawei.mcs.base.constant.McsCallbackParam progress) {
        if (node == null) return;
        if (node.fileType == Type.photo) {
            photoTask.updateTaskProgress(node, progress);
        }
    }

    /**
     * Unlike updateTaskStart, the error code is only logged and the photo node is still forwarded
     * to photoTask.updateTaskFail.
     */
    protected void updateTaskFail(TransNode node) {
        if (node == null) return;
        if (node.failResult != null && !com.huawei.mcs.cloud.trans.util.TransStringUtil.isEmpty(node.failResult.mcsCode)) {
            TransLogger.i(TAG, "task failed error code: " + node.failResult.mcsCode);
        }

        if (node.fileType == Type.photo) {
            photoTask.updateTaskFail(node);
        }
    }

    protected void updateTaskFinish(TransNode node) {
        if (node == null) return;
        if (node.fileType == Type.photo) {
            photoTask.updateTaskFinish(node);
        }
    }

    /**
     * Only logs the error code; nothing is forwarded to photoTask for a pause.
     */
    public void updateTaskPause(TransNode node) {
        if (node == null) return;
        if (node.failResult != null && !com.huawei.mcs.cloud.trans.util.TransStringUtil.isEmpty(node.failResult.mcsCode)) {
            TransLogger.i(TAG, "task failed error code: " + node.failResult.mcsCode);
        }
    }

    /**
     * Posts the same what to each registered handler in the order they were added.
     */
    public void sendEmptyMesage(int what) {
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(what);
        }
    }

    public void sendMessage(Message msg) {
        for (Handler handler : handlers) {
            // Each handler gets its own copy from Message.obtain, since one Message object cannot
            // be queued on more than one handler; msg itself is never sent.
            handler.sendMessage(Message.obtain(msg));
        }
    }

    /**
     * Runs as a single pool job: load the list, delete every node, then exec.
     */
    public void start(){

        // deleteAllSync is called directly, not through deleteAll, so deletion finishes inside
        // this job before exec; deleteAll would queue a separate job that could run after exec.
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {
                BackupTransManager.getInstance().load();
                deleteAllSync();
                BackupTransManager.getInstance().exec();
            }
        });

    }

    /**
     * Pauses auto-synced photo and video nodes. If TextUtil.isBlank returns true for a paused node's id, the
     * job ends at once: later nodes stay unpaused and the network branch is skipped.
     */
    public void pause(boolean isNetWork) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {

                boolean isAutoSyncVideo = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000044");
                boolean isAutoSyncPhoto = AutoSyncSetting.getInstance().isSyncEnabledByID("00019700101000000043");

                if (isAutoSyncPhoto || isAutoSyncVideo) {
                    try {
                        TransLogger.i(TAG, "pause 暂停自动备份isNetWork：" + isNetWork);
                        TransNode[] nodes = BackupTransManager.getInstance().list();
                        // Set once any photo node has been paused; the network branch reads it.
                        boolean isPic = false;
                        // a failure while pausing still falls through to the running item check below
                        try {
                            for (TransNode node : nodes) {
                                if ((isAutoSyncPhoto && node.fileType == Type.photo) ||
                                        (isAutoSyncVideo && node.fileType == Type.video)) {
                                    BackupTransManager.getInstance().pauseTask(node.id);
                                    if (TextUtil.isBlank(node.id)) {
                                        return;
                                    }
                                    if (node.fileType == Type.photo) {
                                        isPic = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (isNetWork) {
                            ITasksManagerLogic taskManager = (ITasksManagerLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass
                                    (ITasksManagerLogic.class);
                            if (taskManager.getRuningItem(TaskEnum.TaskActionType.PICS) == null || !isAutoSyncPhoto || !isPic) {
                                taskManager.getRuningItem(TaskEnum.TaskActionType.VIDEO);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread: lists every node regardless of type or settings and deletes
     * them in one call, skipped when the list is empty; failures are logged, not thrown.
     */
    private void deleteAllSync() {
        List<String> ris = new ArrayList<String>();
        try {
            TransNode[] nodes = BackupTransManager.getInstance().list();
            for (TransNode node : nodes) {
                ris.add(node.id);
            }
            if (ris.size() > 0) {
                BackupTransManager.getInstance().deleteTask(ris.toArray(new String[ris.size()]));
            }
        } catch (Exception e) {
            TransLogger.e(TAG, e.toString(), e);
        }
    }

    /**
     * Queues deleteAllSync on the pool and returns at once.
     */
    public void deleteAll() {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                deleteAllSync();
            }
        });

    }


    /**
     * Codes match node types as 1 to photo, 3 to video and 12 to application; any other value
     * pauses nothing. Pausing here ignores the sync settings.
     */
    public void pause(final int filetype) {
        TransLogger.i(TAG, "backup pause");
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransNode[] nodes = BackupTransManager.getInstance().list();
                    for (TransNode node : nodes) {
                        if ((filetype == 1 && node.fileType == Type.photo)
                                || (filetype == 3 && node.fileType == Type.video)
                                || (filetype == 12 && node.fileType == Type.application)) {
                            BackupTransManager.getInstance().pauseTask(node.id);
                        }
                    }
                } catch (Exception e) {
                    TransLogger.e(TAG, e.toString(), e);
                }
            }
        });
    }

    /**
     * Same codes as pause(int). Nodes already running or waitting are left alone but still clear
     * the first flag, so if the first photo node is running, every photo node this job starts gets
     * false.
     */
    public void resume(final int filetype) {
        TransLogger.i(TAG, "backup resume");
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    TransNode[] nodes = BackupTransManager.getInstance().list();
                    boolean isFristPic = true;
                    boolean isFristVideo = true;
                    for (TransNode node : nodes) {
                        if ((filetype == 1 && node.fileType == Type.photo)
                                || (filetype == 3 && node.fileType == Type.video)
                                || (filetype == 12 && node.fileType == Type.application)) {
                            // Application nodes match for code 12 but fall through both branches,
                            // so nothing is started for them.
                            if (filetype == 3) {
                                if (node.status != McsStatus.running && node.status != McsStatus.waitting) {
                                    BackupTransManager.getInstance().startTask(node.id, isFristVideo);
                                }
                                isFristVideo = false;
                            } else if (filetype == 1) {
                                if (node.status != McsStatus.running && node.status != McsStatus.waitting) {
                                    BackupTransManager.getInstance().startTask(node.id, isFristPic);
                                }
                                isFristPic = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    TransLogger.e(TAG, e.toString(), e);
                }
            }
        });
    }

    public void clearImageIntercept() {
        photoTask.clearMigrateIntercept();
    }

    public void clearVideoIntercept() {

    }

    public void clearIntercept() {
        clearImageIntercept();
        clearVideoIntercept();
    }

    /**
     * Queues clearTaskSync on the pool; the caller does not wait for it.
     */
    public void clearTask(final int rootCatalogId) {
        excutorPool.execute(new Runnable() {
            @Override
            public void run() {
                clearTaskSync(rootCatalogId);
            }
        });

    }

    /**
     * Uses the same codes as pause(int): deletes every node of the matching type with both the id
     * array and a quoted id string, then for code 1 also clears photoTask. Failures are logged,
     * and an exception before photoTask.clear skips it.
     */
    public void clearTaskSync(int rootCatalogId) {
        try {
            TransLogger.i(TAG, "clearLastTasks: rootCatalogId:" + rootCatalogId);
            TransNode[] nodes = BackupTransManager.getInstance().list();
            List<String> ris = new ArrayList<String>();
            StringBuilder taskIds = new StringBuilder();
            for (TransNode node : nodes) {
                if ((node.fileType == Type.video && rootCatalogId == 3) || (node.fileType == Type.photo && rootCatalogId == 1) || (node.fileType == Type.application && rootCatalogId == 12)) {
                    ris.add(node.id);
                    // Example: ids a and b append to 'a','b', (trailing comma included), and the
                    // step below removes that last comma.
                    taskIds.append("'" + node.id + "',");
                }
            }
            if (taskIds.length() > 0) {
                taskIds.deleteCharAt(taskIds.lastIndexOf(","));
            }

            // Skipped when nothing matched, so deleteTasks never gets an empty array.
            if (ris.size() > 0)
                BackupTransManager.getInstance().deleteTasks(ris.toArray(new String[ris.size()]), taskIds.toString());
            if (rootCatalogId == 1) {
                photoTask.clear();
            }
        } catch (Exception e) {
            TransLogger.e(TAG, "清空任务异常了" + e.toString(), e);
        }
    }

    /**
     * photoTask.clear runs inside this job, but pause(false) and deleteAll each queue a further
     * job, so the pause and delete can run in either order and after quit returns.
     */
    public void quit() {
        excutorPool.execute(new Runnable() {

            @Override
            public void run() {
                photoTask.clear();
                pause(false);
                deleteAll();

            }
        });
    }

    /**
     * 还原照片
     *
     * @param data
     */
    public void restorePhotos(List<FileBase> data) {
        // Forwards the list to photoTask.invokeRestoreTask on the caller's thread, not the pool.
        photoTask.invokeRestoreTask(data);
    }

    public void restoreVideo(List<FileBase> data) {
    }

    public void restoreSoft(boolean isSkipSameNameCatelog, List<FileBase> data) {
    }
}

/*
 * Keeps process-wide static maps of live transfer tasks keyed by node id and drives their
 * lifecycle. runTask hands a node to a thread pool, which routes it by node type to a run method.
 * That method either restarts the task already in taskMap or, when the matching task store reports
 * the id, builds a new task with the callback registered through init and records it before
 * starting it. The pending and stop methods pick tasks by type, and also by cellular permission in
 * the Except4g variants, act on each one, then drop it from its map, so a later runTask creates a
 * new instance if the store still reports the id. init must register the callbacks before runTask,
 * because task creation reads them from callbackMap.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.text.TextUtils;

import com.huawei.mcs.core.config.SdkSettings;
import com.huawei.mcs.cloud.trans.record.UploadRecord;
import com.huawei.mcs.cloud.trans.store.UrlTaskStore;
import com.huawei.mcs.cloud.trans.task.TransTask;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;
import com.huawei.tep.utils.TransLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry of running transfer tasks, keyed by node id (node.id). Safe box types live only
 * in safeBoxTaskMap and every other type in taskMap. unfinishedTaskMap also holds the tasks
 * created for download, upload, backup and restore, but never URL tasks.
 */
public class TransTaskDispatcher {
    private static final String TAG = "TransTaskDispatcher";

    /**
     * Callback keys read by the run methods: KEY_FILE_TASK for download and upload tasks,
     * KEY_BAK_TASK for backup and restore tasks, and KEY_URL_TASK for URL downloads.
     */
    public static final String KEY_FILE_TASK = "fileTask";
    public static final String KEY_BAK_TASK = "bakTask";
    public static final String KEY_SAFEBOX_TASK = "safeBoxTask";
    public static final String KEY_URL_TASK = "urlTask";


    /**
     * Holds every non-safe-box task created by the run methods, and its size is the running count
     * compared against the configured maximum. It is a ConcurrentHashMap, so iterating its key set
     * while other threads put entries does not throw.
     */
    private static volatile Map<String, TransTask> taskMap = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, so removing entries from it while iterating its key set would throw
     * ConcurrentModificationException.
     */
    private static Map<String, TransTask> safeBoxTaskMap = new HashMap<>();
    /**
     * Holds the tasks that removeTask and removeTaskInMemory may cancel. Entries outlive stopTask
     * and the pending methods, which only clear taskMap or safeBoxTaskMap, and a rerun replaces
     * the entry with the new instance.
     */
    private static Map<String, TransTask> unfinishedTaskMap = new HashMap<>();
    /**
     * Holds one callback per key, filled by init. A key that was never registered yields null, and
     * that null is then passed to the task constructor.
     */
    private static Map<String, com.huawei.mcs.cloud.trans.TransCallback> callbackMap = new HashMap<>();

    /**
     * Returns true once taskMap has reached the configured maximum, and safe box tasks are not
     * counted. With a maximum of 5, four entries give false and five give true. The setting is
     * parsed on every call, and a value that is not a decimal integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static boolean checkTotalTaskNum() {
        TransLogger.d(TAG, "transTask, checkTotalTaskNum, curRunningTaskNum = " + taskMap.size());
        return taskMap.size() >= Integer.valueOf(SdkSettings.get("HiCloud_TransTask_MaxTotal")).intValue();
    }

    public static synchronized int getCurRunningTaskNum() {
        return taskMap.size();
    }

    public static int getSafeBoxCurRunningTaskNum() {
        return safeBoxTaskMap.size();
    }

    /**
     * Replaces any callback already stored under the same key. Tasks created earlier keep the
     * callback they were constructed with.
     */
    public static void init(String type, com.huawei.mcs.cloud.trans.TransCallback cb) {
        callbackMap.put(type, cb);
    }

    /**
     * Defines the download family used by the batch methods. Restore and downloadURL tasks are not
     * part of it.
     */
    private static boolean isDownloadTask(Type type) {
        return type == Type.download || type == Type.groupShareDownload
                || type == Type.downloadThumbnail;
    }

    private static boolean isSafeBoxTask(Type type) {
        return type == Type.safeBoxUpload || type == Type.safeBoxDownload
                || type == Type.safeBoxShoot;
    }

    /**
     * Defines the upload family used by the batch methods. Backup tasks are not in it, although
     * removeTask treats backup as an upload for its stored-record lookup.
     */
    private static boolean isUploadTask(Type type) {
        return type == Type.upload || type == Type.groupShareUpload || type == Type.shoot;
    }

    /**
     * Marks matching tasks pending and drops them from their map, leaving unfinishedTaskMap
     * unchanged. An upload, shoot or group-share upload argument selects every task of those three
     * types. Any other non-safe-box argument, including backup and restore, selects download,
     * group-share download and thumbnail tasks. A safe box argument selects only tasks of exactly
     * that type whose node disallows cellular.
     */
    public static void pendingAllTask(Type type) {
        Iterator<String> it;
        TransTask t;
        switch (type) {
            case download:
            case upload:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload:
                it = taskMap.keySet().iterator();
                List<String> trashTaskList = new ArrayList<>();
                while (it.hasNext()) {
                    String id = it.next();
                    t = taskMap.get(id);
                    // The argument picks the family, and each entry's own node type decides
                    // membership. Example: with argument restore and entries of types download and
                    // backup, only the download entry is marked.
                    if (isUploadTask(type)) {
                        if (isUploadTask(t.node.type)) {
                            trashTaskList.add(id);
                            t.setPending();
                        }
                    } else if (isDownloadTask(t.node.type)) {
                        trashTaskList.add(id);
                        t.setPending();
                    }
                }
                // Removal runs only after the loop, once every selected task has been marked.
                for (String id : trashTaskList) {
                    taskMap.remove(id);
                }
                return;
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot:
                it = safeBoxTaskMap.keySet().iterator();
                List<String> safeBoxTrashTaskList = new ArrayList<>();
                while (it.hasNext()) {
                    String id = it.next();
                    t = safeBoxTaskMap.get(id);
                    if (type == t.node.type && !t.node.allowCellular) {
                        safeBoxTrashTaskList.add(id);
                        t.setPending();
                    }
                }
                // The collected ids are removed after iteration ends, because removing from this
                // HashMap inside the loop would throw.
                for (String id22 : safeBoxTrashTaskList) {
                    safeBoxTaskMap.remove(id22);
                }
                return;
            default:
                return;
        }
    }

    /**
     * Uses the same selection as pendingAllTask, narrowed to nodes whose allowCellular is false.
     * Tasks allowed on cellular keep running and stay in taskMap. The safe box branch matches
     * pendingAllTask's, which already filters on allowCellular.
     */
    public static void pendingAllTaskExcept4g(Type type) {
        Iterator<String> it;
        TransTask t;
        switch (type) {
            case download:
            case upload:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload:
                it = taskMap.keySet().iterator();
                List<String> trashTaskList = new ArrayList<>();
                while (it.hasNext()) {
                    String id = it.next();
                    t = taskMap.get(id);
                    if (isUploadTask(type)) {
                        if (isUploadTask(t.node.type) && !t.node.allowCellular) {
                            trashTaskList.add(id);
                            t.setPending();
                        }
                    } else if (isDownloadTask(t.node.type) && !t.node.allowCellular) {
                        trashTaskList.add(id);
                        t.setPending();
                    }
                }
                for (String id : trashTaskList) {
                    taskMap.remove(id);
                }
                return;
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot:
                it = safeBoxTaskMap.keySet().iterator();
                List<String> safeBoxTrashTaskList = new ArrayList<>();
                while (it.hasNext()) {
                    String id = it.next();
                    t = safeBoxTaskMap.get(id);
                    if (type == t.node.type && !t.node.allowCellular) {
                        safeBoxTrashTaskList.add(id);
                        t.setPending();
                    }
                }
                for (String id22 : safeBoxTrashTaskList) {
                    safeBoxTaskMap.remove(id22);
                }
                return;
            default:
                return;
        }
    }

    /**
     * A task known in memory gets cancelTask() and is dropped from both maps, and the stored-record step is
     * skipped. Otherwise only upload, backup, shoot and group-share upload nodes reach the stored
     * lookup by node.file.parentCatalogId and node.localPath. Any other type returns with nothing done, and safeBoxTaskMap
     * is never touched here.
     */
    public static void removeTask(final TransNode node) {
        if (unfinishedTaskMap.containsKey(node.id)) {
            unfinishedTaskMap.get(node.id).cancelTask();
            unfinishedTaskMap.remove(node.id);
            // taskMap may no longer hold the id if stopTask or a pending method has already
            // dropped it. unfinishedTaskMap is cleared either way.
            if (taskMap.containsKey(node.id)) {
                taskMap.remove(node.id);
                return;
            }
            return;
        }
        Type type = node.type;
        if (type == Type.upload || type == Type.backup || type == Type.shoot || type == Type.groupShareUpload) {
            // node.file must be non-null here, because its parentCatalogId is read directly.
            UploadRecord task = com.huawei.mcs.cloud.trans.record.UploadRecords.find(com.huawei.mcs.core.AppContext.getContext(), node.file.parentCatalogId, node.localPath);
            if (task != null) {
                com.huawei.mcs.cloud.trans.record.UploadRecords.remove(com.huawei.mcs.core.AppContext.getContext(), task.taskId, task.localPath, 10000);
            }
        }
    }

    /**
     * Forgets the task without stopping or cancelling it and keeps its unfinishedTaskMap entry. A
     * later runTask then creates a new instance if the store still reports the id.
     */
    public static void removeTaskInMap(TransNode node) {
        if (isSafeBoxTask(node.type)) {
            if (safeBoxTaskMap.containsKey(node.id)) {
                safeBoxTaskMap.remove(node.id);
            }
        } else if (taskMap.containsKey(node.id)) {
            taskMap.remove(node.id);
        }
    }

    /**
     * Performs the same in-memory step as removeTask, but returns whether a task was found and
     * never touches stored upload records. URL tasks always give false, because they are never put
     * into unfinishedTaskMap.
     */
    public static boolean removeTaskInMemory(TransNode node) {
        if (unfinishedTaskMap.containsKey(node.id)) {
            unfinishedTaskMap.get(node.id).cancelTask();
            unfinishedTaskMap.remove(node.id);
            if (taskMap.containsKey(node.id)) {
                taskMap.remove(node.id);
            }
            return true;
        }
        return false;
    }

    /**
     * Drops the entry without calling cancelTask(). taskMap still holds the task, so it is still
     * counted and is reused by runTask.
     */
    public static void removeTaskInUnfinishedMap(TransNode node) {
        if (unfinishedTaskMap.containsKey(node.id)) {
            unfinishedTaskMap.remove(node.id);
        }
    }

    /**
     * An existing entry is reused with startTask(). A new task is created only if the backing store
     * reports the id, and it is registered in both maps before startTask() so later calls by id can reach
     * it.
     */
    private static void runBackupTask(TransNode node) {
        if (taskMap.containsKey(node.id)) {
            ((com.huawei.mcs.cloud.trans.task.UploadTask) taskMap.get(node.id)).startTask();
        } else if (com.huawei.mcs.cloud.trans.store.BackupTaskStore.getInstance().isTaskExist(node.id)) {
            // Backup tasks are UploadTasks built with the backup callback, while restore tasks use
            // DownloadTask with the same callback.
            com.huawei.mcs.cloud.trans.task.UploadTask bTask = new com.huawei.mcs.cloud.trans.task.UploadTask(node, callbackMap.get(KEY_BAK_TASK));
            taskMap.put(node.id, bTask);
            unfinishedTaskMap.put(node.id, bTask);
            bTask.startTask();
        } else {
            TransLogger.d(TAG, "transTask, runBackupTask, task not exist, id = " + node.id);
        }
    }

    /**
     * Restarts the task already in taskMap. Otherwise, when FileTaskStore reports the id, it
     * creates a DownloadTask with the file callback and registers it in both maps before starting
     * it. If neither holds, it only logs.
     */
    private static void runDownloadTask(TransNode node) {
        TransLogger.d(TAG, "start run runDownloadTask");
        if (taskMap.containsKey(node.id)) {
            ((com.huawei.mcs.cloud.trans.task.DownloadTask) taskMap.get(node.id)).startTask();
        } else if (com.huawei.mcs.cloud.trans.store.FileTaskStore.getInstance().isTaskExist(node.id)) {
            com.huawei.mcs.cloud.trans.task.DownloadTask dTask = new com.huawei.mcs.cloud.trans.task.DownloadTask(node, callbackMap.get(KEY_FILE_TASK));
            taskMap.put(node.id, dTask);
            unfinishedTaskMap.put(node.id, dTask);
            dTask.startTask();
        } else {
            TransLogger.d(TAG, "transTask, runDownloadTask, task not exist, id = " + node.id);
        }
    }

    /**
     * Unlike the other creators, this one does not add to unfinishedTaskMap, so removeTask never
     * calls cancelTask() on a URL task.
     */
    private static void runDownloadUrlTask(TransNode node) {
        if (taskMap.containsKey(node.id)) {
            ((com.huawei.mcs.cloud.trans.task.UrlDownloadTask) taskMap.get(node.id)).startTask();
        } else if (UrlTaskStore.getInstance().isTaskExist(node.id)) {
            com.huawei.mcs.cloud.trans.task.UrlDownloadTask urlTask = new com.huawei.mcs.cloud.trans.task.UrlDownloadTask(node, callbackMap.get(KEY_URL_TASK));
            taskMap.put(node.id, urlTask);
            urlTask.startTask();
        } else {
            TransLogger.d(TAG, "transTask, runDownloadUrlTask, task not exist, id = " + node.id);
        }
    }

    private static void runGroupShareDownloadTask(TransNode node) {
        TransLogger.d(TAG, "start run runDownloadTask");
        if (taskMap.containsKey(node.id)) {
        }
    }

    private static void runGroupShareUploadTask(TransNode node) {
        if (taskMap.containsKey(node.id)) {
        }
    }

    /**
     * Works like runBackupTask, checking BackupTaskStore and using the backup callback, but builds
     * a DownloadTask.
     */
    private static void runRestoreTask(TransNode node) {
        if (taskMap.containsKey(node.id)) {
            ((com.huawei.mcs.cloud.trans.task.DownloadTask) taskMap.get(node.id)).startTask();
        } else if (com.huawei.mcs.cloud.trans.store.BackupTaskStore.getInstance().isTaskExist(node.id)) {
            com.huawei.mcs.cloud.trans.task.DownloadTask rTask = new com.huawei.mcs.cloud.trans.task.DownloadTask(node, callbackMap.get(KEY_BAK_TASK));
            taskMap.put(node.id, rTask);
            unfinishedTaskMap.put(node.id, rTask);
            rTask.startTask();
        } else {
            TransLogger.d(TAG, "transTask, runRestoreTask, task not exist, id = " + node.id);
        }
    }

    private static void runSafeBoxDownloadTask(TransNode node) {
        TransLogger.d(TAG, "start run runSafeBoxDownloadTask");
        if (safeBoxTaskMap.containsKey(node.id)) {
        }
    }

    private static void runSafeBoxUploadTask(TransNode node) {
        if (safeBoxTaskMap.containsKey(node.id)) {
        }
    }

    /**
     * Returns at once, because routing and any task creation happen later on a pool thread, so a
     * caller cannot assume the task is in taskMap when this returns. Upload and shoot share
     * runUploadTask, while safeBoxShoot and downloadThumbnail reach the default branch and nothing
     * runs.
     */
    public static void runTask(final TransNode transNode) {
        com.huawei.mcs.common.thread.ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                switch (transNode.type) {
                    case download:
                        TransTaskDispatcher.runDownloadTask(transNode);
                        return;
                    case upload:
                    case shoot:
                        TransTaskDispatcher.runUploadTask(transNode);
                        return;
                    case backup:
                        TransTaskDispatcher.runBackupTask(transNode);
                        return;
                    case restore:
                        TransTaskDispatcher.runRestoreTask(transNode);
                        return;
                    case downloadURL:
                        TransTaskDispatcher.runDownloadUrlTask(transNode);
                        return;
                    case safeBoxUpload:
                        TransTaskDispatcher.runSafeBoxUploadTask(transNode);
                        return;
                    case safeBoxDownload:
                        TransTaskDispatcher.runSafeBoxDownloadTask(transNode);
                        return;
                    case groupShareUpload:
                        TransTaskDispatcher.runGroupShareUploadTask(transNode);
                        return;
                    case groupShareDownload:
                        TransTaskDispatcher.runGroupShareDownloadTask(transNode);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Reused and new tasks take the same branch: startTask() when the network value equals 3 or node.allowCellular or
     * node.manual is set, otherwise stopTask(). A new task is registered in both maps whichever branch runs.
     */
    private static void runUploadTask(TransNode node) {
        if (taskMap.containsKey(node.id)) {
            com.huawei.mcs.cloud.trans.task.UploadTask uTask = (com.huawei.mcs.cloud.trans.task.UploadTask) taskMap.get(node.id);
            if (com.huawei.mcs.cloud.trans.util.NetTypeUtil.getNetType(com.huawei.mcs.core.AppContext.getContext()) == 3 || node.allowCellular || node.manual) {
                uTask.startTask();
            } else {
                uTask.stopTask();
            }
        } else if (com.huawei.mcs.cloud.trans.store.FileTaskStore.getInstance().isTaskExist(node.id)) {
            com.huawei.mcs.cloud.trans.task.UploadTask uTask = new com.huawei.mcs.cloud.trans.task.UploadTask(node, callbackMap.get(KEY_FILE_TASK));
            // Registering before the start-or-stop decision keeps a stopped task reachable. A
            // later runTask with the condition met then calls startTask() on this same instance.
            taskMap.put(node.id, uTask);
            unfinishedTaskMap.put(node.id, uTask);
            if (com.huawei.mcs.cloud.trans.util.NetTypeUtil.getNetType(com.huawei.mcs.core.AppContext.getContext()) == 3 || node.allowCellular || node.manual) {
                uTask.startTask();
            } else {
                uTask.stopTask();
            }
        } else {
            TransLogger.d(TAG, "transTask, runUploadTask, task not exist, id = " + node.id);
        }
    }

    /**
     * Calls stopTask() then drops the map entry. unfinishedTaskMap keeps its entry.
     */
    public static void stopTask(TransNode node) {
        // The node's type chooses the map, so a safe box node is never looked up in taskMap.
        if (isSafeBoxTask(node.type)) {
            if (safeBoxTaskMap.containsKey(node.id)) {
                safeBoxTaskMap.get(node.id).stopTask();
                safeBoxTaskMap.remove(node.id);
            }
        } else if (taskMap.containsKey(node.id)) {
            taskMap.get(node.id).stopTask();
            taskMap.remove(node.id);
        }
    }

    /**
     * Same selection as pendingAllTaskExcept4g, but stopTask() is called on each matching task instead of
     * setPending().
     */
    public static void stopTaskExcept4g(Type type) {
        Iterator<String> it;
        TransTask t;
        switch (type) {
            case download:
            case upload:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload:
                it = taskMap.keySet().iterator();
                List<String> trashTaskList = new ArrayList<>();
                while (it.hasNext()) {
                    String id = it.next();
                    t = taskMap.get(id);
                    if (isUploadTask(type)) {
                        if (isUploadTask(t.node.type) && !t.node.allowCellular) {
                            trashTaskList.add(id);
                            t.stopTask();
                        }
                    } else if (isDownloadTask(t.node.type) && !t.node.allowCellular) {
                        trashTaskList.add(id);
                        t.stopTask();
                    }
                }
                // Stopped tasks leave taskMap but not unfinishedTaskMap, so removeTask can still
                // cancel them.
                for (String id : trashTaskList) {
                    taskMap.remove(id);
                }
                return;
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot:
                it = safeBoxTaskMap.keySet().iterator();
                List<String> safeBoxTrashTaskList = new ArrayList<>();
                while (it.hasNext()) {
                    String id = it.next();
                    t = safeBoxTaskMap.get(id);
                    if (type == t.node.type && !t.node.allowCellular) {
                        safeBoxTrashTaskList.add(id);
                        t.stopTask();
                    }
                }
                for (String id22 : safeBoxTrashTaskList) {
                    safeBoxTaskMap.remove(id22);
                }
                return;
            default:
                return;
        }
    }

    /**
     * The entry is kept, so a later runTask for this id reuses the same instance through startTask().
     */
    public static void stopTaskWithoutRemove(TransNode node) {
        if (isSafeBoxTask(node.type)) {
            if (safeBoxTaskMap.containsKey(node.id)) {
                safeBoxTaskMap.get(node.id).stopTask();
            }
        } else if (taskMap.containsKey(node.id)) {
            taskMap.get(node.id).stopTask();
        }
    }

    /**
     * Returns 0 without touching storage when either id is null or empty, and otherwise returns
     * what UploadRecords.rename reports.
     */
    public static int updateTaskInDB(String taskId, String newTaskId) {
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(newTaskId)) {
            return 0;
        }
        return com.huawei.mcs.cloud.trans.record.UploadRecords.rename(com.huawei.mcs.core.AppContext.getContext(), taskId, newTaskId, 10000);
    }

    /**
     * Same selection as pendingAllTask but calls stopTask(). In the safe box branch every task of the
     * exact type is matched, regardless of a_4.s.
     */
    public static void stopTask(Type type) {
        Iterator<String> it;
        TransTask t;
        switch (type) {
            case download:
            case upload:
            case shoot:
            case backup:
            case restore:
            case downloadThumbnail:
            case downloadURL:
            case groupShareUpload:
            case groupShareDownload:
                it = taskMap.keySet().iterator();
                List<String> trashTaskList = new ArrayList<>();
                while (it.hasNext()) {
                    String id = it.next();
                    t = taskMap.get(id);
                    if (isUploadTask(type)) {
                        if (isUploadTask(t.node.type)) {
                            trashTaskList.add(id);
                            t.stopTask();
                        }
                    } else if (isDownloadTask(t.node.type)) {
                        trashTaskList.add(id);
                        t.stopTask();
                    }
                }
                for (String id : trashTaskList) {
                    taskMap.remove(id);
                }
                return;
            case safeBoxUpload:
            case safeBoxDownload:
            case safeBoxShoot:
                it = safeBoxTaskMap.keySet().iterator();
                List<String> safeBoxTrashTaskList = new ArrayList<>();
                while (it.hasNext()) {
                    String id = it.next();
                    t = safeBoxTaskMap.get(id);
                    // Unlike the matching branch in pendingAllTask, nodes that allow cellular are
                    // stopped too.
                    if (type == t.node.type) {
                        safeBoxTrashTaskList.add(id);
                        t.stopTask();
                    }
                }
                for (String id22 : safeBoxTrashTaskList) {
                    safeBoxTaskMap.remove(id22);
                }
                return;
            default:
                return;
        }
    }
}

/*
 * Queues, starts, pauses and deletes URL downloads through the UrlTransManager singleton, and
 * keeps local bookkeeping for them. One lazily created instance holds the application context, the
 * registered Handlers that receive broadcast what-codes, a TransferTaskInfo cache keyed by node
 * URL, and maps of per-URL item status and success time. Most public operations hand their work to
 * a shared five-thread pool, so their effects show up later. The add paths build FileNodes,
 * register them with UrlTransManager, fill the cache, and then either exec or hang up all tasks
 * depending on canExec. getInstance must run first, because it wires the instance and the callback
 * into UrlTransManager.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.mcloud.sdk.backup.comm.GlobalConfig;
import com.chinamobile.mcloud.sdk.backup.transfer.HDTaskDao;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.util.MessageCenter;
import com.chinamobile.mcloud.sdk.backup.util.RecordPackageUtils;
import com.huawei.mcs.api.patch.util.FileUtil;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.trans.manager.UrlTransManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

public class UrlTaskManager {

    private static final String TAG = "UrlTaskManager";
    /**
     * Default count for execAll: the first two eligible nodes in list order are started with a
     * true flag, and every later one with false.
     */
    private static final int TASK_MAX_CONCURRENT = 2;
    /**
     * The values below are stored in downloadItems; getItemsResult counts only SUCCESS and FAILED,
     * so DEFAULT entries are in neither count.
     */
    public static final int STATE_DOWNLOAD_ITEM_DEFAULT = 0;
    public static final int STATE_DOWNLOAD_ITEM_SUCCESS = 1;
    public static final int STATE_DOWNLOAD_ITEM_FAILED = 2;
    private static UrlTaskManager manager;
    /**
     * Every asynchronous Runnable in the class runs on this one static pool, so several operations
     * can run at the same time; only addUrlTask and addUrlTasks take the instance lock.
     */
    private static ExecutorService excutorPool = Executors.newFixedThreadPool(5);
    private Context context;
    /**
     * Receives every broadcast from sendEmptyMesage and sendMessage; addHandler skips duplicates,
     * so each handler gets each code once.
     */
    private List<Handler> handlers = new ArrayList<Handler>();
    /**
     * Keyed by TransNode.url, not node.id; every lookup in the class uses the URL, while
     * UrlTransManager calls use the id.
     */
    private Map<String, TransferTaskInfo> taskCache = Collections.synchronizedMap(new HashMap<String, TransferTaskInfo>());

    /**
     * 下载总完成列表
     */
    private Map<String, Long> sucessItems = new HashMap<String, Long>();

    /**
     * 下载列表每条任务的完成状态
     */
    private Map<String, Integer> downloadItems = new HashMap<String, Integer>();

    private List<TransferTaskInfo> taskDoingCache = new ArrayList<TransferTaskInfo>();

    /**
     * Set to true by checkLogin before start is scheduled, and set again at the end of start, so
     * checkLogin schedules start only while it is false.
     */
    private boolean isLogin = false;

    /**
     * Created once with the first instance and shared by deleteTask and pauseTask to report
     * changes directly.
     */
    private static UrlTaskCallback callback;

    private UrlTaskManager(Context context) {
        this.context = context;
    }

    /**
     * Builds one FileNode; a null result sends a single empty MessageCenter code and queues
     * nothing. Otherwise it notifies MessageCenter, registers the download by URL and local path,
     * marks the item DEFAULT, caches any new nodes, and then execs or pauses all. The method is
     * synchronized, so Runnables from concurrent addTask calls register one at a time.
     */
    private synchronized void addUrlTask(Base task) {
        FileNode fileNode = null;
        try {
            fileNode = TransferUtils.buildDownloadUrlTask(context, task);
            if (fileNode != null) {
                MessageCenter.getInstance().sendMessage(1073741885, 1);
                MessageCenter.getInstance().sendMessage(1073741881, 4);
                sendUIMessage(isAdd(task, new FileNode[]{fileNode}));
                UrlTransManager.getInstance().addDownload(fileNode.url, fileNode.localPath);
                addDownloadItems(task.getDownUrl(), STATE_DOWNLOAD_ITEM_DEFAULT);
                refershTasksCache();
                if (canExec()) {
                    UrlTransManager.getInstance().exec();
                } else {
                    hangupAll();
                }
            } else {
                MessageCenter.getInstance().sendEmptyMessage(1073741883);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "addUrlTask error:" + e.getMessage());
        }
        // Runs after the catch as well, so a null node or an exception leaves the argument false
        // and the handlers get a refresh code.
        sendUIMessage(fileNode != null && isAdd(task, new FileNode[]{fileNode}));
    }

    /**
     * Returns quickly: it only builds the nodes and hands registration to the pool, so the
     * instance lock is released before the downloads are added. A null or empty node array sends a
     * different MessageCenter code and queues nothing.
     */
    private synchronized void addUrlTasks(List<Base> tasks) {
        FileNode[] fileNodes = null;
        boolean isLegal = false;
        try {
            fileNodes = TransferUtils.buildDownloadUrlTasks(context, tasks);
            if (fileNodes == null || fileNodes.length <= 0){
                isLegal = false;
            } else {
                isLegal = true;
            }
            if (isLegal) {
                MessageCenter.getInstance().sendMessage(1073741885, 1);
                MessageCenter.getInstance().sendMessage(1073741881, 4);
                // The anonymous Runnable needs a final reference to the array.
                final FileNode[] nodesCopy = fileNodes;
                excutorPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The registration loop is bracketed by two handler codes, and a third
                            // is sent once exec or hang-up has been scheduled.
                            UrlTaskManager.getInstance(context).sendEmptyMesage(1073741886);
                            for (int i = 0; i < nodesCopy.length; i++) {
                                UrlTransManager.getInstance().addDownload(nodesCopy[i].url, nodesCopy[i].localPath);
                            }
                            sendEmptyMesage(1073741888);
                            refershTasksCache();
                            if (canExec()) {
                                UrlTransManager.getInstance().exec();
                            } else {
                                hangupAll();
                            }
                            UrlTaskManager.getInstance(context).sendEmptyMesage(1073741887);
                        }
                    });
            } else {
                MessageCenter.getInstance().sendEmptyMessage(1073741863);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "addUrlTasks error:" + e.getMessage());
        }
        // The && short-circuits, so an illegal batch passes false without touching the node array
        // and the handlers get a refresh.
        sendUIMessage(isLegal && isAdd(tasks, fileNodes));
    }

    /**
     * Synchronized lazy creation; later calls ignore their context argument. An Activity is
     * swapped for its application context so the long-lived singleton does not hold an Activity.
     */
    public static synchronized UrlTaskManager getInstance(Context context) {
        if (manager == null) {
            if (context instanceof Activity) {
                context = context.getApplicationContext();
            }
            manager = new UrlTaskManager(context);
            callback = new UrlTaskCallback(context);
            UrlTransManager.getInstance().init(manager, callback);
        }
        return manager;
    }

    private void innerStartAll() {
        try {
            TransNode[] datas = UrlTransManager.getInstance().list();
            if (datas != null) {
                // Walks the list from the last node to the first, starting each one with a true
                // flag; the first exception ends the loop and is only logged.
                for (int i = datas.length - 1; i >= 0; i--) {
                    UrlTransManager.getInstance().startTask(datas[i].id, true);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "innerStartAll error:" + e.getMessage());
        }
    }

    /**
     * 将所有任务以默认状态加入下载列表
     */
    private void startAndAllItems() {
        // Resets every listed node's URL to DEFAULT, which overwrites any SUCCESS or FAILED status
        // recorded earlier.
        TransNode[] datas = UrlTransManager.getInstance().list();
        if (datas != null) {
            for (TransNode node : datas) {
                addDownloadItems(node.url, STATE_DOWNLOAD_ITEM_DEFAULT);
            }
        }
    }

    /**
     * A later put for the same taskId replaces the earlier status.
     */
    public void addDownloadItems(String taskId, int status) {
        downloadItems.put(taskId, status);
    }

    public void addHandler(Handler obj) {
        if (!handlers.contains(obj)) {
            handlers.add(obj);
        }
    }

    /**
     * Only the presence of a time matters to isSucessTask; the value is kept but not read here.
     */
    public void addSucessTask(String taskId, long successTime) {
        sucessItems.put(taskId, successTime);
    }

    /**
     * Returns at once; addUrlTask runs later on the pool under the instance lock.
     */
    public void addTask(final Base base) {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    addUrlTask(base);
                }
            });
    }

    public void addTaskLists(final List<Base> lists) {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    // A null or empty list is silently ignored on the worker thread.
                    if (lists != null && lists.size() > 0) {
                        LogUtil.d(TAG, "url transfer task add");
                        addUrlTasks(lists);
                    }
                }
            });
    }

    protected boolean canExec() {
        // Returns false only when the fully qualified NetworkUtil reports Wi-Fi connected and the
        // unqualified NetworkUtil class reports not Wi-Fi; in every other case tasks may run.
        // handleNetChange repeats the same test.
        if (com.chinamobile.mcloud.sdk.base.util.NetworkUtil.isWifiConnected(context) && !NetworkUtil.isWifi(context)) {
            return false;
        }
        return true;
    }

    public void checkLogin() {
        if (isLogin == false) {
            isLogin = GlobalConfig.getInstance().isLogined(context);
            if (isLogin) {
                start();
            }
        }
    }

    /**
     * 检查是否有WAP端高速下载的任务
     */
    public void checkWapHdownloadTasks(final boolean isPop) {
        // Not logged in means nothing is scanned and nothing is queued.
        if (!GlobalConfig.getInstance().isLogined(context)) {
            return;
        }
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<Base> queryHDTasks = HDTaskDao.getInstance(context).queryTasks();

                    if (queryHDTasks != null && queryHDTasks.size() != 0) {
                        List<Base> tasks = new ArrayList<Base>();
                        List<String> allFileNames = new ArrayList<String>();
                        Base task = null;
                        int queryHDTasksSize = queryHDTasks.size();
                        for (int i = 0; i < queryHDTasksSize; i++) {
                            task = queryHDTasks.get(i);
                            // All stored tasks are placed in the same fixed download directory.
                            String localPath = GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH;
                            // allFileNames holds the names already accepted in this loop, so two
                            // stored tasks with the same name get different file names.
                            String fileName = TransferUtils
                                .checkDownloadFileName(context, task.getName(),
                                        localPath, allFileNames);
                            LogUtil.d("fileName", "name:" + fileName);
                            task.setName(fileName);
                            if (!FileUtil.exists(localPath)) {
                                if (StringUtils
                                    .isNotEmpty(localPath)) {
                                    new File(localPath).mkdir();
                                }
                            }
                            task.setLocalPath(localPath);
                            // Only tasks that pass the filter are queued and removed from the DAO;
                            // rejected ones stay stored for a later scan.
                            if (TransferUtils.fliterDownloadUrlTask(context, task) == true) {
                                tasks.add(task);
                                HDTaskDao.getInstance(context).deleteTask(task);
                                allFileNames.add(fileName);
                            }
                        }

                        if (tasks.size() > 0) {
                            // addTaskLists schedules another pool job, so the downloads are
                            // registered after this Runnable ends; the optional 500 ms delayed
                            // MessageCenter code is sent only when something was queued.
                            addTaskLists(tasks);
                            if (isPop) {
                                MessageCenter.getInstance().sendEmptyMessageDelayed(1073741889, 500);
                            }
                        }
                    }
                }
            });
    }

    /**
     * Clears only the success times; downloadItems is cleared separately by removeDownAll.
     */
    public void clear() {
        if (sucessItems != null) {
            sucessItems.clear();
        }
    }

    public void deleteTask(final TransNode node) {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (node != null) {
                        // The cache is looked up by URL while the manager deletes by id; the
                        // callback gets null when the URL was never cached.
                        String taskId = node.url;
                        UrlTransManager
                            .getInstance().deleteTask(new String[]{node.id});
                        callback.onTaskDelete(taskCache.get(taskId),
                                true,
                                false);
                        // Records a usage statistic after each delete.
                        RecordPackageUtils.getInstance().get("30300053").finishSimple(context, true);
                    }
                }
            });
    }

    public void execAll() {
        execAll(TASK_MAX_CONCURRENT);
    }

    /**
     * Returns the live HashMap, not a copy, so callers see and can change the status map directly.
     */
    public Map<String, Integer> getDownloadItems() {
        return downloadItems;
    }

    /**
     * Index 0 stays zero, index 1 counts SUCCESS and index 2 counts FAILED. For {a:1, b:2, c:0,
     * d:1} the result is [0, 2, 1]; a null map gives [0, 0, 0].
     */
    public int[] getItemsResult(Map<String, Integer> map) {
        int sussNum = 0;
        int failNum = 0;
        int[] result = new int[3];

        if (map != null) {
            LogUtil.d(TAG, "Items Map size: " + map.size());
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                if (entry.getValue() == STATE_DOWNLOAD_ITEM_SUCCESS) {
                    sussNum += 1;
                } else if (entry.getValue() == STATE_DOWNLOAD_ITEM_FAILED) {
                    failNum += 1;
                }
            }
            result[1] = sussNum;
            result[2] = failNum;

            LogUtil.d(TAG, "result sussNum : " + sussNum);
            LogUtil.d(TAG, "result failNum : " + failNum);
        }
        return result;
    }

    public List<TransferTaskInfo> getTaskDoingCache() {
        return taskDoingCache;
    }

    /**
     * Reattaches the given node to the cached info so it carries the current status; it returns
     * null when the URL is not cached, and a null node is caught and also gives null.
     */
    public TransferTaskInfo getTaskInfo(TransNode node) {
        TransferTaskInfo transferTask = null;
        try {
            String taskId = node.url;
            transferTask = taskCache.get(taskId);
            if (transferTask != null) {
                transferTask.setNode(node);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getTaskInfo error:" + e.getMessage());
        }
        return transferTask;
    }


    /**
     * Produces one entry per listed node in manager order, and an entry is null when its URL is
     * not cached; handleNetChange relies only on the size.
     */
    public List<TransferTaskInfo> getTaskList() {
        List<TransferTaskInfo> transferTasks = new ArrayList<TransferTaskInfo>();
        try {
            TransNode[] taskArray = UrlTransManager.getInstance().list();
            if (taskArray != null) {
                for (TransNode task : taskArray) {
                    TransferTaskInfo transferTask = getTaskInfo(task);
                    transferTasks.add(transferTask);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getTaskList error:" + e.getMessage());
        }
        return transferTasks;
    }

    public TransferTaskInfo getTransferTask(String key) {
        return taskCache.get(key);
    }

    /**
     * With no tasks nothing happens. With tasks, the canExec condition pauses everything;
     * otherwise an available network resumes with up to two true-flagged starts, and no network
     * calls execAll(0), where success >= 0 at once gives false for every node.
     */
    public void handleNetChange() {
        try {
            int taskSize = getTaskList().size();
            if (taskSize == 0) {
                //什么都不做
            } else {
                if (com.chinamobile.mcloud.sdk.base.util.NetworkUtil.isWifiConnected(context) && !NetworkUtil.isWifi(context)) {
                    hangupAll();
                } else if (NetworkUtil.checkNetwork(context)) {
                    execAll(TASK_MAX_CONCURRENT);
                } else {
                    execAll(0);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "handleNetChange error:" + e.getMessage());
        }

    }

    /**
     * Pauses only running, waiting and pending nodes and marks them searchByExt; execAll later
     * treats that mark as an automatic pause and resumes them. The refresh in finally is sent even
     * when listing fails.
     */
    public void hangupAll() {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TransNode[] transNodes = UrlTransManager
                            .getInstance().list();
                        if (transNodes != null) {
                            for (TransNode node : transNodes) {
                                if (node.status == McsStatus.running
                                    || node.status == McsStatus.waitting
                                    || node.status == McsStatus.pendding) {
                                    node.fileType = FileNode.Type.searchByExt;
                                    UrlTransManager.getInstance().pauseTask(node.id);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "hangupAllExceptAllow4g error:" + e.getMessage());
                    } finally {
                        refersh();
                    }
                }
            });

    }

    /**
     * True only for a non-null, non-empty list; a failure while listing gives false.
     */
    public boolean hasTask() {
        boolean hasTask = false;
        try {
            TransNode[] tasks = UrlTransManager
                .getInstance().list();
            if (tasks != null && tasks.length > 0) {
                hasTask = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "hasTask error:" + e.getMessage());
        }
        return hasTask;
    }

    /**
     * Returns true when there are no tasks or when every task is paused or failed, and false at
     * the first task in any other state: [paused, failed] gives true, and [paused, running] gives
     * false.
     */
    public boolean hasTaskAndNoPause() {
        TransNode[] tasks = UrlTransManager.getInstance().list();
        if (tasks != null && tasks.length > 0) {
            for (TransNode task : tasks) {
                if (task.status == McsStatus.paused) {
                    continue;
                } else if (task.status == McsStatus.failed) {
                    continue;
                }
                return false;
            }
        } else {
            return true;
        }
        return true;
    }

    protected void initTasksCache() {
        try {
            // Rebuilds the cache from scratch; a null list throws inside the try and leaves the
            // cache empty.
            taskCache.clear();
            TransNode[] array = UrlTransManager.getInstance().list();
            for (TransNode node : array) {
                String taskId = node.url;
                TransferTaskInfo transferTask = new TransferTaskInfo(node, context);
                taskCache.put(taskId, transferTask);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "initTasksCache error:" + e.getMessage());
        }
    }

    /**
     * Ignores the task and returns true when any node has a non-null localPath; a null array is
     * caught and gives false.
     */
    protected boolean isAdd(Base task, FileNode[] fileNodes) {
        try {
            for (FileNode fn : fileNodes) {
                if (fn.localPath != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isAdd error:" + e.getMessage());
        }
        return false;
    }

    public boolean isSucessTask(String url) {
        try {
            Long successTime = sucessItems.get(url);
            if (successTime != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isSucessUploadTask error:" + e.getMessage());
        }

        return false;
    }

    public void pauseAll() {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Resetting every fileType to all first means execAll will not treat these
                    // pauses as automatic ones and restart them.
                    tempStartAll();
                    try {
                        TransNode[] transNodes = UrlTransManager.getInstance().list();
                        if (transNodes != null) {
                            for (TransNode node : transNodes) {
                                UrlTransManager.getInstance().pauseTask(node.id);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "pauseAll error:" + e.getMessage());
                    }
                    sendEmptyMesage(1073741882);
                    RecordPackageUtils.getInstance().get("30300206").finishSimple(context, true);
                }
            });

    }

    /**
     * Marks the node all so that execAll never resumes a pause the user asked for; a cached
     * pending task is reported through the callback, and any other task only triggers a handler
     * refresh.
     */
    public void pauseTask(final TransNode node) {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (node != null) {
                        String taskId = node.url;
                        TransferTaskInfo task = taskCache.get(taskId);
                        node.fileType = FileNode.Type.all;
                        if (task != null && task.getMcsStatus() == McsStatus.pendding) {
                            UrlTransManager.getInstance().pauseTask(node.id);
                            callback.onTaskPause(task);
                        } else {
                            UrlTransManager.getInstance().pauseTask(node.id);
                            singleRefersh();
                        }

                        RecordPackageUtils.getInstance().get("30300051").finishSimple(context, true);
                    }
                }
            });

    }

    /**
     * Sends the same code as singleRefersh.
     */
    protected void refersh() {
        sendEmptyMesage(1073741880);
    }

    /**
     * Adds entries only for URLs not yet cached and keeps the existing ones; the inner try means
     * one bad node does not stop the rest.
     */
    protected void refershTasksCache() {
        try {
            TransNode[] array = UrlTransManager.getInstance().list();
            if (array != null) {
                for (TransNode node : array) {
                    try {
                        String taskId = node.url;
                        TransferTaskInfo transferTask = taskCache
                            .get(taskId);
                        if (transferTask == null) {
                            transferTask = new TransferTaskInfo(node, context);
                            taskCache.put(taskId, transferTask);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "refershTasksCache error:" + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "refershTasksCache error:" + e.getMessage());
        }
    }

    protected void refreshTask(int index) {
        // The index travels boxed in Message.obj.
        sendMessage(1073741847, Integer.valueOf(index));
    }

    protected void removeCache(TransNode node) {
        try {
            String taskId = node.url;
            // Removing the key from the keySet view also removes its mapping from the map.
            taskCache.keySet().remove(taskId);
        } catch (Exception e) {
            LogUtil.e(TAG, "removeCache error:" + e.getMessage());
        }
    }

    public void removeDownAll() {
        downloadItems.clear();
    }

    public void removeDownloadItem(String taskId) {
        downloadItems.keySet().remove(taskId);
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void removeTaskCache(String key) {
        taskCache.keySet().remove(key);
    }

    /**
     * Returns false only when the URL cannot be parsed. The DAO insert runs on the pool, so true
     * comes back before the row is stored; the statistic records the task name either way.
     */
    public boolean saveWapHdownloadTaskToDB(String url) {
        final Base hdTask = TransferUtils.parseWapHdownloadUrl(url);
        if (hdTask == null) {
            return false;
        } else {
            excutorPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        HDTaskDao.getInstance(context).inserTask(hdTask);
                    }
                });
            RecordPackage rp = RecordPackageUtils.getInstance().get("OUT_LINK_DOWNLOAD");
            rp.builder().setDefault(context).setOther("linkFrom:1;objectName:" + hdTask.getName());
            rp.finish(true);
            LogUtil.d(TAG, "wap launchs client high speed download");
            return true;
        }
    }

    public void sendEmptyMesage(int what) {
        // Iterates the list without a lock, and this is called from pool threads.
        for (Handler handler : handlers) {
            handler.sendEmptyMessage(what);
        }
    }

    public void sendMessage(int what, Object object) {
        // Forwards with the arguments swapped to the (Object, int) overload.
        sendMessage(object, what);
    }

    protected void sendUIMessage(boolean isSuccess) {
        // Only a failed add triggers a refresh here; a successful add leaves updates to later
        // codes.
        if (!isSuccess) {
            refersh();
        }
    }

    public void singleRefersh() {
        sendEmptyMesage(1073741880);
    }

    /**
     * The order matters: load persisted tasks, rebuild the cache from the loaded list, mark every
     * item DEFAULT, start them all, and only then apply the canExec gate, refresh, and record the
     * login state.
     */
    public void start() {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG, "excute start method to reload the transfer tasks");
                    UrlTransManager.getInstance().load();
                    initTasksCache();
                    startAndAllItems();
                    innerStartAll();
                    MessageCenter.getInstance().sendMessage(1073741884, 1);
                    if (canExec()) {
                        UrlTransManager.getInstance().exec();
                    } else {
                        hangupAll();
                    }
                    refersh();
                    isLogin = GlobalConfig.getInstance().isLogined(context);
                }
            });

    }

    public void startAll() {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    // When allowed, pause marks are cleared before starting, so execAll will not
                    // restart these tasks a second time. Otherwise every task is paused with the
                    // searchByExt mark so a later network change can resume it.
                    if (canExec()) {
                        tempStartAll();
                        innerStartAll();
                        startAndAllItems();
                    } else {
                        try {
                            TransNode[] datas = UrlTransManager.getInstance().list();
                            if (datas != null) {
                                for (int i = 0; i < datas.length; i++) {
                                    datas[i].fileType = FileNode.Type.searchByExt;
                                    UrlTransManager.getInstance().pauseTask(datas[i].id);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "startAll error:" + e.getMessage());
                        }
                    }
                    sendEmptyMesage(1073741879);
                }
            });

    }

    /**
     * Applies the canExec gate to one node; a blocked node gets the automatic-pause mark, and the
     * refresh is sent even for a null node.
     */
    public void startTask(final TransNode node) {
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (node != null) {
                        if (canExec()) {
                            UrlTransManager.getInstance().startTask(node.id, true);
                        } else {
                            node.fileType = FileNode.Type.searchByExt;
                            UrlTransManager.getInstance().pauseTask(node.id);
                        }

                        RecordPackageUtils.getInstance().get("30300052").finishSimple(context, true);
                    }
                    singleRefersh();
                }
            });

    }

    protected void tempStartAll() {
        try {
            // A null list throws at datas.length and is caught, so nothing is reset.
            TransNode[] datas = UrlTransManager.getInstance().list();
            int size = datas.length;
            for (int i = 0; i < size; i++) {
                datas[i].fileType = FileNode.Type.all;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "tempStartAll error:" + e.getMessage());
        }
    }

    /**
     * 在子线程中启动可执行的任务
     *
     * @param count 最大可开启任务数
     */
    protected void execAll(final int count) {
        // A node qualifies if it is not paused, or if it is paused with the searchByExt mark;
        // failed nodes are skipped. Once count nodes have started, the flag turns false and stays
        // false. With count 2 and [running, paused/all, paused/searchByExt, waiting], the flags
        // are true, skipped, true, false. Every started node is marked all.
        excutorPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TransNode[] array = UrlTransManager.getInstance().list();
                        if (array != null) {
                            boolean flight = true;
                            int length = array.length;
                            TransNode node = null;
                            boolean canAdd = false;
                            int success = 0;
                            for (int i = 0; i < length; i++) {
                                node = array[i];
                                canAdd = false;
                                if ((node.status == McsStatus.paused && node.fileType == FileNode.Type.searchByExt) || node.status != McsStatus.paused) {
                                    canAdd = true;
                                }
                                if (!canAdd) {
                                    continue;
                                }
                                if (node.status == McsStatus.failed) {
                                    continue;
                                }

                                if (flight && success >= count) {
                                    flight = false;
                                }
                                node.fileType = FileNode.Type.all;

                                UrlTransManager.getInstance().startTask(node.id, flight);
                                success += 1;
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "execAll error:" + e.getMessage());
                    } finally {
                        refersh();
                    }
                }
            });

    }

    public void sendMessage(Object object, int what) {
        // Builds one template Message and fans it out through sendMessage(Message).
        Message msg = new Message();
        msg.obj = object;
        msg.what = what;
        sendMessage(msg);
    }

    /**
     * Because the single-task check looks only at the nodes, any non-empty list gives the same
     * answer as one check of the nodes; an empty list gives false.
     */
    protected boolean isAdd(List<Base> tasks, FileNode[] fileNodes) {
        for (Base task : tasks) {
            if (isAdd(task, fileNodes)) {
                return true;
            }
        }
        return false;
    }

    public void sendMessage(Message msg) {
        for (Handler handler : handlers) {
            // Each handler gets its own copy from Message.obtain, because one Message instance can
            // be queued only once.
            handler.sendMessage(Message.obtain(msg));
        }
    }
}

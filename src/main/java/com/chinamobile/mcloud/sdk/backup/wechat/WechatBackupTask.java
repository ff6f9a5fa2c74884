/*
 * Runs a queue of file-upload tasks. The nodes, with their status and priority, live in
 * WechatTaskCenter; this singleton keeps only a static map from node id to the WechatUploadTask
 * worker that uploads it. addTasks builds nodes and queues them as waitting. exec, startTask and
 * autoRunAllTask start them through runTask, which reuses or creates a worker. Each worker reports
 * through mTransCallback to doCallback, which updates the node, drops the worker on finish,
 * failure or pending, refills free slots and forwards the event to callbackToInvoker. init must
 * run first, because until callbackToInvoker is set no event reaches the caller.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.core.request.McsBaseRequest;
import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.task.WechatUploadTask;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.TransLogger;
import com.huawei.tep.utils.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class WechatBackupTask extends McsOperation {
	private static final int limitpage = 500;
	/**
	 * Keys are node ids and values are their workers. Entries are added only in runTask. They are
	 * removed by stopTask, cancelTask, removeTaskInMap and filterTaskByTypes. startTask compares
	 * the map's size with maxUploadTaskNum, so workers that pause() or cancel() kept here still
	 * count as taken slots.
	 */
	private static volatile Map<String, WechatUploadTask> taskMap = new ConcurrentHashMap<>();
	private static WechatBackupTask mInstance = new WechatBackupTask();


	/**
	 * Set by init. While it is null, both callback methods forward nothing.
	 */
	private TransCallback callbackToInvoker;
	/**
	 * Lock for isAutoRunTask, so only one autoRunAllTask loop runs at a time. A nested call on the
	 * same thread re-enters the monitor, sees the flag set and returns at once.
	 */
	private Object autoRunTaskObject = new Object();
	private boolean isAutoRunTask = false;

	protected String getTAG() {
		return "McsOperation";
	}

	@Override
	protected void callback(McsEvent mcsEvent, McsError mcsError, String message, com.huawei.mcs.base.constant.McsCallbackParam aVar) {
		TransLogger.d(getTAG(), "wechat backup transTask, callback, mcsEvent = " + mcsEvent + ", mcsError = " + mcsError);
		// An error of kind stateError ends here: it is not recorded in result and not forwarded.
		if (mcsEvent == McsEvent.error && mcsError == McsError.stateError) {
			return;
		}
		if (mcsEvent == McsEvent.error) {
			// Other errors are stored in the inherited result, so result holds the last error's
			// kind and message.
			com.huawei.mcs.base.constant.McsResult result = this.result;
			result.mcsError = mcsError;
			result.description = message;
		}
		TransCallback callbackToInvoker = this.callbackToInvoker;
		if (callbackToInvoker != null) {
			// Forwarded with null snapshots and the caller's param left as it is, unlike the
			// three-argument callback, which fills in status counts.
			callbackToInvoker.transCallback(mInvoker, this, mcsEvent, aVar, null);
		}
	}

	@Override
	public int mcsCallback(Object o, McsBaseRequest mcsRequest, McsEvent mcsEvent, com.huawei.mcs.base.constant.McsCallbackParam aVar) {
		return 0;
	}

	public TransNode taskCallback(TransNode transNode) {
		return transNode;
	}
	/**
	 * Passed to every worker that runTask creates. The invoker is cast to String, so it must be
	 * the node id. Events return -1 and are dropped when the invoker is null or the center no
	 * longer knows the id, as happens after a delete.
	 */
	private TransCallback mTransCallback = new TransCallback() {
		@Override
		public int transCallback(Object invoker, McsOperation operation, McsEvent event,
                                 com.huawei.mcs.base.constant.McsCallbackParam extraData, TransNode[] snapshots) {
			if (null == invoker) {
				TransLogger.e(getTAG(), "wechat transTask, transCallback, invoker is null");
				return -1;
			}

			String transID = (String) invoker;
			TransLogger.d(getTAG(), "wechat transTask, transCallback, transID = " + transID + ", event = " + event);

			TransNode transNode = getTransNodeByID(transID);
			if (null == transNode) {
				TransLogger.e(getTAG(), "wechat transTask, transCallback, getTransNodeByID return null, transID = " + transID + ", event = " + event);
				return -1;
			}

			doCallback(operation, event, extraData, snapshots, transNode, transID);
			return 0;
		}

	};
	/**
	 * Marks the node pendding, stops and removes its worker, then refills free slots through
	 * autoRunAllTask.
	 */
	public void hungupTask(String transID) {
		TransLogger.i(getTAG(), "wechat backup transTask, hungupTask, transID = " + transID);
		hungupTask(transID, true);
	}
	/**
	 * 暂停所有正在运行的任务
	 */
	@Override
	public void pause() {
		if (!prePause()) {
			return;
		}
		// Only nodes the center lists as running are stopped. Their status is not changed here, so
		// exec() later restarts them through startRunningTasks.
		TransNode[] tasks = this.getTaskLstByStatus(McsStatus.running);
		if (tasks != null && tasks.length > 0) {
			for (TransNode task : tasks) {
				// Unlike stopTask, the entry stays in taskMap, so a later runTask resumes it with
				// startTask() instead of creating a new one.
				stopTaskWithoutRemove(task);
			}
		}
	}

	private void stopTask(TransNode task) {
		if (taskMap.containsKey(task.id)) {
			// The entry is removed after stopTask(), so the next runTask for this id builds a new entry.
			taskMap.get(task.id).stopTask();
			taskMap.remove(task.id);
		}
	}
	private void stopTaskWithoutRemove(TransNode task) {
		if (taskMap.containsKey(task.id)) {
			taskMap.get(task.id).stopTask();
		}
	}

	/**
	 * 取消正在执行的任务，暂停线程
	 */
	@Override
	public void cancel() {
		// Works like pause(): workers are stopped but kept in taskMap, and the nodes stay running,
		// so the next exec() resumes them with startTask().
		if (!preCancel()) {
			return;
		}
		TransNode[] tasks = this.getTaskLstByStatus(McsStatus.running);
		if (tasks != null && tasks.length > 0) {
			for (TransNode task : tasks) {
				stopTaskWithoutRemove(task);
			}
		}
	}
	/**
	 * Uses the worker's cancelTask() rather than stopTask(), and then drops the map entry.
	 */
	public void cancelTask(TransNode task) {
		if (taskMap.containsKey(task.id)) {
			taskMap.get(task.id).cancelTask();
			taskMap.remove(task.id);
		}
	}
	/**
	 * 根据当前正在运行的任务列表，修正传入任务的运行/等待状态
	 */
	protected void isRunningChange(TransNode[] tfList) {
		// If nothing is running, every running entry in tfList becomes waitting. Otherwise running
		// entries missing from the current list become waitting, and waitting entries found in it
		// become running. Entries for which TextUtil.isBlank(id) is true are skipped.
		TransNode[] curTaskLst = getTaskLstByStatus(McsStatus.running);
		if (null != tfList && tfList.length != 0) {
			if (null == curTaskLst || curTaskLst.length == 0) {
				TransLogger.d(getTAG(), "get tr null");
				for (int i = 0; i < tfList.length; i++) {
					if (McsStatus.running == tfList[i].status) {
						tfList[i].status = McsStatus.waitting;
					}
				}
			} else {
				for (int i = 0; i < tfList.length; i++) {
					String tfid = tfList[i].id;
					if (TextUtil.isBlank(tfid)) {
						continue;
					}
					if (McsStatus.running == tfList[i].status) {
						// finditdb stays true while the id is not in the running list. Example:
						// tfList [A running, B waitting] with running list [B] turns A into
						// waitting and B into running.
						boolean finditdb = true;
						for (int index = 0; index < curTaskLst.length; index++) {
							if (tfid.equals(curTaskLst[index].id)) {
								finditdb = false;
								break;
							}
						}

						if (finditdb) {
							tfList[i].status = McsStatus.waitting;
						}
					} else if (McsStatus.waitting == tfList[i].status) {
						boolean finditdb = true;
						for (int index = 0; index < curTaskLst.length; index++) {
							if (tfid.equals(curTaskLst[index].id)) {
								finditdb = false;
								break;
							}
						}
						if (!finditdb) {
							tfList[i].status = McsStatus.running;
						}
					}
				}
			}
		} else {
			TransLogger.d(getTAG(), "get curTaskLst null");
		}
	}


	/**
	 * Both load() and list() return the center's current node array.
	 */
	public TransNode[] load() {
		return getCurTaskLst();
	}

	public TransNode[] list() {
		return getCurTaskLst();
	}

	/**
	 * 暂停某个任务
	 * @param transID 任务 id
	 */
	public void pauseTask(String transID) {
		TransLogger.i(getTAG(), "wechat backup transTask, pauseTask, transID = " + transID);
		pauseTask(transID, false);
	}
	/**
	 * @param transID
	 * 开始某个任务
	 */
	public void startTask(String transID, boolean isImmediately) {
		TransLogger.i(getTAG(), "transTask, startTask, transID = " + transID + ", forceStart = " + isImmediately);
		if (TextUtil.isBlank(transID)) {
			return;
		}

		TransNode runTask = getTransNodeByID(transID);
		if (null == runTask) {
			TransLogger.e(getTAG(), "wechat backup transTask, startTask, getTransNodeByID in mem return null");
			return;
		}
		// Set before any branch, so even a node that is only requeued as waitting is allowed on
		// cellular.
		runTask.allowCellular = true;
		if (isImmediately) {
			// Marks the whole operation running, so later autoRunAllTask calls start launching
			// nodes again.
			status = McsStatus.running;
			// When the center returns a lower-priority running node, that node is paused and set
			// back to waitting to free its slot. Otherwise the node runs only while taskMap holds
			// fewer workers than maxUploadTaskNum. Example: with a limit of 3 and three workers in
			// the map, paused ones included, the node is requeued as waitting.
			TransNode lowPriorityTaskNode = getLowPriorityRunTask(runTask);
			if (null == lowPriorityTaskNode) {
				if(taskMap.size()< WechatTaskCenter.getInstance().maxUploadTaskNum){
					runTask(runTask);
				}else{
					TransLogger.d(getTAG(), "wechat backup transTask, startTask, curRunningTaskNum over MaxNum");
					updateTaskStatusAndPriority(runTask.id,McsStatus.waitting);
				}
			} else {
				// 暂停优先级最低的运行任务，让出位置
				pauseTask(lowPriorityTaskNode.id, false);
				updateTaskStatus(lowPriorityTaskNode.id, McsStatus.waitting);
				updateTransTaskDBState(lowPriorityTaskNode.id, 0);
				runTask(runTask);
			}
		} else {
			// Without isImmediately the node is only requeued as waitting, with the priority the
			// center assigns.
			updateTaskStatusAndPriority(runTask.id, McsStatus.waitting);
		}
	}

	public void refresh() {
		// Sends a progress event with no snapshots, so the caller receives only the fresh status
		// counts.
		callback(McsEvent.progress, null, null);
	}

	/*
	 * 删除多个任务，并继续运行剩余任务
	 */
	public void deleteTask(String[] transIDList) {
		TransLogger.i(getTAG(), "wechat backup transTask, deleteTask");
		if (com.huawei.mcs.util.ArrayUtil.isEmpty(transIDList)) {
			return;
		}
		// autoRunAllTask fills the slots that were freed. It does nothing unless the operation's
		// status is running.
		deleteTasks(transIDList);
		autoRunAllTask();
	}

	/*
	 * 添加上传任务
	 */

	public TransNode[] addTasks(FileNode[] files, String[] destPath, TransNode.Type type, FileNode.Type fileNodeType,String sourceName) {
		// sourceName is passed on and reaches createTask as its remotePath, so it becomes each
		// node's batchId. With throughData null, no EventID entry is added.
		return addTasks(files, destPath, type, fileNodeType,sourceName,null);
	}
	/**
	 * 初始化
	 *
	 * @param mInvoker           操作的调用者, 接受回调
	 * @param callbackToInvoker  回调接口
	 */
	public void init(Object mInvoker, TransCallback callbackToInvoker) {
		// Returns early when preInit() reports false. Otherwise it stores the invoker and callback
		// and registers this operation with OperationRegistry.
		if (!preInit()) {
			return;
		}

		this.mInvoker = mInvoker;
		this.callbackToInvoker = callbackToInvoker;
		com.huawei.mcs.core.OperationRegistry.add(this);

	}
	 /**
	 * 执行队列
	 */
	@Override
	public void exec() {
		TransLogger.d(getTAG(), "wechat backup transTask, exec");
		// Status must be running first, because autoRunAllTask returns without work otherwise.
		// Nodes already marked running are resumed before waitting ones are pulled from
		// getTaskToRun.
		status = McsStatus.running;
		startRunningTasks();
		autoRunAllTask();
	}
	protected boolean checkInput(String[] remotePathList, String[] localPathList) {
		// Both arrays must be non-empty and of equal length. Example: lengths 2 and 3 give false.
		if ((null == remotePathList || remotePathList.length == 0)
				|| (null == localPathList || localPathList.length == 0)) {
			TransLogger.e(getTAG(), "wechat backup transTask, checkInput, remotePathOrIDs or localPaths is null or empty");
			return false;
		}

		if (remotePathList.length != localPathList.length) {
			TransLogger.e(getTAG(), "wechat backup transTask, checkInput, remotePathOrIDs's length is not equal localPaths's length");
			return false;
		}

		return true;
	}



	//===================================== inner function begin ===================================
	public static String filterString(String tempString) throws PatternSyntaxException {
        String cleanedString = null;
        // Removes every '/' and then trims: "a/b /" becomes "ab". A null argument makes matcher
        // throw.
        Pattern p = Pattern.compile("[/]");
        Matcher m = p.matcher(tempString);
        cleanedString = m.replaceAll("");
        return cleanedString.trim();
    }
	private TransNode createTask(FileNode localFile, String remotePath, TransNode.Type transType, FileNode.Type fileNodeType ,String sourceName) {
		TransNode task = new TransNode();
		// Each call gets a random UUID, so adding the same file twice makes two independent nodes.
		task.id = UUID.randomUUID().toString();
		task.batchId = remotePath;
		task.localPath = localFile.localPath;
		task.status = McsStatus.waitting;
		// The center supplies a new low priority, so new nodes queue behind existing ones by its
		// ordering.
		task.priority = getNewLowPriority();


		task.type = transType;
		task.fileType = localFile.type;
		task.file = localFile;

		// extras is the same map object as localFile.extras, so adding EventID also changes the FileNode's
		// map.
		task.extras = localFile.extras;
		task.allowCellular = localFile.allowCellular;
		if(!TextUtil.isBlank(sourceName)){
			if (null == task.extras) {

				task.extras = new HashMap<>();

			}
			task.extras.put("EventID",sourceName);
		}
		if (!TextUtil.isBlank(localFile.name)) {
			// task.file is the caller's FileNode itself, so this rewrites the caller's file name
			// as well.
			task.file.name = filterString(localFile.name);
		}
		task.catalogId = localFile.parentCatalogId;
		// The remote folder depends only on fileType, not on remotePath.
		task.remotePath = getRemotePath(task);

		return task;
	}

	private String getRemotePath(TransNode task) {
		String name = null;
		// Photo, video and document each map to their own fixed folder. Any other type, null
		// included, falls to the last one.
		FileNode.Type type = task.fileType;
        if (type == FileNode.Type.photo) {
            name = "来自微信备份/图片";
        } else if (type == FileNode.Type.video) {
            name = "来自微信备份/视频";
        } else if (type == FileNode.Type.document) {
            name = "来自微信备份/文档";
        }else{
            name = "来自微信备份/其他";
        }

		return name;
	}
	protected TransNode[] addTasks(FileNode[] localFiles, String[] remotePaths, TransNode.Type transType, FileNode.Type fileNodeType,String sourceName,
			String throughData) {
		TransLogger.i(getTAG(), "wechat backup transTask, addUploadTasks, start");
		List<TransNode> taskList = new ArrayList<TransNode>();

		// Empty or null input returns an empty array, not null.
		if (null == localFiles || localFiles.length == 0) {
			TransLogger.e(getTAG(), "wechat backup transTask, addUploadTasks, files is null or empty");
			return taskList.toArray(new TransNode[taskList.size()]);
		}
		for (FileNode localFile : localFiles) {

			// Each node goes into the center's wait queue at once, but nothing is started here;
			// exec or autoRunAllTask must follow.
			TransNode task = createTask(localFile, sourceName, transType, fileNodeType ,throughData);
			addTaskToMemory(task, transType);
			taskList.add(task);
		}

		TransLogger.i(getTAG(), "wechat backup transTask, addUploadTasks, end");
		return taskList.toArray(new TransNode[taskList.size()]);
	}

	protected void addTaskToMemory(TransNode task, TransNode.Type transType) {
		addTaskToMem(task, transType);

	}
	protected void autoRunAllTask() {
		TransLogger.i(getTAG(), "wechat backup transTask, autoRunAllTask, status is " + status);
		if(status != McsStatus.running){
			TransLogger.i(getTAG(), "wechat backup transTask, autoRunAllTask, no need to autoRunAllTask, status = " + status);
			return;
		}
		synchronized (autoRunTaskObject) {
			if(isAutoRunTask){
				TransLogger.i(getTAG(), "transTask, autoRunAllTask, no need to autoRunAllTask, isAutoRunTask = " + isAutoRunTask);
				return;
			}
			isAutoRunTask = true;
			// Repeats until getTaskToRun returns null or an empty list, or the status leaves
			// running. runTask marks each node running before its worker starts.
			List<TransNode> tasksToRun = getTaskToRun();
			while (tasksToRun != null && !tasksToRun.isEmpty() && status == McsStatus.running) {
				for (TransNode taskInfo : tasksToRun) {
					runTask(taskInfo);
				}
				tasksToRun = getTaskToRun();
			}
			TransLogger.i(getTAG(), "wechat backup transTask, autoRunAllTask end, no task need to run, status = " + status);
			// Cleared only on a normal exit of the loop, so it can be set again by the next call.
			isAutoRunTask = false;
		}
	}
	/*
	 * 从内存队列和任务表中删除多个任务
	 */
	protected void deleteTasks(String[] transIDs) {
		TransLogger.i(getTAG(), "wechat backup transTask, transfer deleteTask, transID = " +(transIDs == null?0:transIDs.length));
		if (com.huawei.mcs.util.ArrayUtil.isEmpty(transIDs)) {
			return;
		}

		for (int i = 0; i < transIDs.length; i++) {
			// Ids not found in memory leave taskMap untouched. Found entries are stopped with cancelTask()
			// and dropped from taskMap.
			TransNode task = removeTaskInMem(transIDs[i]);
			if (null == task) {
				TransLogger.d(getTAG(), "wechat backup transTask, deleteTask, removeTaskInMem return null");
			} else {
				cancelTask(task);
			}
		}
		// Unlike deleteTask(String[]), this does not call autoRunAllTask, so freed slots stay
		// empty.
		TransLogger.d("McsOperation", "wechat backup transfer deleteTransTaskByIDs start");
		TransLogger.d("McsOperation", "transfer deleteTransTaskByIDs end");
	}
	private void removeTaskInMap(TransNode task) {
		// Drops the worker without stopping it. Its callers run after the worker has itself
		// reported pending, failure or an end.
		taskMap.remove(task.id);
	}
	protected void startRunningTasks() {
		TransLogger.d(getTAG(), "wechat backup transTask, startRunningTasks, status is " + status);
		// Restarts nodes still marked running, for example after pause() or cancel() kept their
		// workers in taskMap.
		TransNode[] tasks = this.getTaskLstByStatus(McsStatus.running);
		if (tasks != null && tasks.length > 0) {
			for(TransNode task : tasks) {
				runTask(task);
			}
		}
	}

	private synchronized void doTaskResumed(String transID) {
		// Does nothing when the center does not know the id.
		TransNode task = updateTaskStatusAndPriority(transID, McsStatus.running);
		if (task == null) {
			return;
		}
		updateTransTaskDBState(transID, 2);
	}
	private synchronized void doTaskPendding(String transID) {
		// Switches the whole operation to pendding, so autoRunAllTask stops launching nodes until
		// exec or startTask(id, true) sets running again.
		status = McsStatus.pendding;
		TransNode task = updateTaskStatusAndPriority(transID, McsStatus.pendding);
		if (task == null) {
			return;
		}
		updateTransTaskDBState(transID, 5);
		removeTaskInMap(task);
	}
	private synchronized void doTaskFailed(String transID, McsOperation operation) {
		TransLogger.i(getTAG(), "wechat backup transTask, doTaskFailed, transID = " + transID);
		TransNode taskInfo = updateTaskStatusAndPriority(transID, McsStatus.failed);
		if (null == taskInfo) {
			return;
		}
		// Copies the worker operation's result into the node, so the caller can read why it
		// failed.
		taskInfo.failResult = new com.huawei.mcs.base.constant.TransResult(operation.result);
		updateTransTaskDBState(transID, 4);
		removeTaskInMap(taskInfo);
		// Called while holding this object's monitor, so the refill loop runs with both this
		// monitor and autoRunTaskObject held.
		autoRunAllTask();
	}

	protected synchronized void doTaskFinish(String transID, String dateTime) {
		TransLogger.d(getTAG(), "wechat backup transTask, doTaskFinish, transID = " + transID);
		// Used for both success and canceled. The node leaves the center entirely, so it no longer
		// appears in any status count.
		TransNode task = removeTaskInMem(transID);
		if (null == task) {
			TransLogger.e(getTAG(), "wechat backup transTask, doTaskFinish, removeTaskInMem return null, transID = " + transID);
			return;
		}
		removeTaskInMap(task);
		autoRunAllTask();
	}
	protected void doTaskProgress(TransNode task, long[] progress) {
		// At least two entries are required, although only progress[0], the completed size, is
		// read.
		if (null == progress || progress.length < 2) {
			TransLogger.e(getTAG(), "wechat backup transTask, doTaskProgress, progress is null or length < 2, transID = " + task.id);
			return;
		}
		if (task.status == McsStatus.paused) {
			return;
		}

		long newComplete = progress[0];
		TransLogger.d(getTAG(), "wechat backup transTask, doTaskProgress, completeSize = " + task.progress + ", progress = " + newComplete
				+ ", progress[] = " + Arrays.toString(progress));

		// Progress only moves forward. Example: stored 400 with progress [300, 1000] keeps 400,
		// while [600, 1000] stores 600.
		if (task.progress < newComplete) {
			updateTaskProgress(task.id, newComplete);
		}
	}
	private void doCallback(McsOperation operation, McsEvent event, com.huawei.mcs.base.constant.McsCallbackParam extraData, TransNode[] snapshots,
                              TransNode task, String transID) {
        String imgName = null;
        // The content id from the worker's snapshot is copied onto the center's node before the
        // status handling below.
        if (task.type == TransNode.Type.weChatUpload && null != snapshots && snapshots.length>0) {
            if (null != snapshots[0].file) {
                task.file.contentId = snapshots[0].file.contentId;
                imgName = snapshots[0].file.contentId;
            }

        }
		switch (event) {
		case started:
		case sub_started:
			LogUtil.i("McsOperation", "wechat backup start transId:" + transID + " path:" + (task != null ? task.localPath: ""));
			break;
		case progress:
			if (extraData != null){
				doTaskProgress(task, extraData.longParam);
			}
			break;
		case pendding:
			doTaskPendding(transID);
			break;
		case resumed:
			doTaskResumed(transID);
			break;

        // A canceled upload is removed from the queue the same way as a finished one.
        case canceled:
		case success:
			doTaskFinish(transID, imgName);
			break;

        // Marks the node failed, drops its worker and refills the freed slot.
        case error:
			LogUtil.i("McsOperation", "wechat backup error:" + (task != null ? task.localPath: ""));
			doTaskFailed(transID, operation);

			break;
		default:
			break;
		}


		if (task.type == TransNode.Type.weChatUpload && null != snapshots && snapshots.length>0) {
            if (null != snapshots[0].file) {
                task.file.contentId = snapshots[0].file.contentId;
            }

        }

		TransLogger.d(getTAG(), "transTask, transCallback, transNode = " + task);


		// When a snapshot is present, failResult is written on the snapshot node instead of the
		// center's node.
		if(snapshots != null && snapshots.length > 0 && snapshots[0] != null){
			task = snapshots[0];
		}
		task.failResult = new com.huawei.mcs.base.constant.TransResult(operation.result);


		// Status counts are computed after the switch above, so they already reflect this event.
		callback(event, extraData, snapshots);
		TransLogger.d(getTAG(), "transTask, transCallback end, transNode = " + task);
	}

	private void updateTransTaskDBState(String transID, int state) {
	}
	/**
	 * From here on, these methods forward to the WechatTaskCenter singleton, which holds the
	 * nodes, their status and priority.
	 */
	public TransNode[] getCurTaskLst() {
		return WechatTaskCenter.getInstance().getCurTaskLst();
	}
	protected TransNode getTransNodeByID(String transID) {
		return WechatTaskCenter.getInstance().getTransNodeByID(transID);
	}
	protected List<TransNode> getTaskToRun() {
		return WechatTaskCenter.getInstance().getTaskToRun();
	}
	protected TransNode getLowPriorityRunTask(TransNode transNode) {
		return WechatTaskCenter.getInstance().getLowPriorityRunTask(transNode.type);
	}
	protected TransNode updateTaskStatus(String transID, McsStatus status) {
		return WechatTaskCenter.getInstance().updateTaskStatus(transID, status);
	}
	protected TransNode updateTaskStatusAndPriority(String transID, McsStatus status) {
		return WechatTaskCenter.getInstance().updateTaskStatusAndPriority(transID, status);
	}
	protected void updateTaskProgress(String transID, long progress) {
		WechatTaskCenter.getInstance().updateTaskProgress(transID, progress);
	}
	protected int getTaskNumByStatus(McsStatus status) {
		return WechatTaskCenter.getInstance().getTaskNumByStatus(status);
	}
	protected TransNode[] getTaskLstByStatus(McsStatus status) {
		return WechatTaskCenter.getInstance().getCurTaskLstByStatus(status);
	}
	protected void addTaskToMem(TransNode task, TransNode.Type transType) {
		WechatTaskCenter.getInstance().addTaskToWaitQueue(task);
	}
	public TransNode removeTaskInMem(String transID) {
		return WechatTaskCenter.getInstance().removeTaskFromQueue(transID);
	}
	/**
	 * 提高任务优先级
	 */
	protected TransNode increaseTaskPriority(String transID) {
		return WechatTaskCenter.getInstance().increaseTaskPriority(transID);
	}
	protected TransNode hungupTaskInMem(String transID) {
		// Hung-up nodes are marked pendding, while stopTaskInMem marks them paused.
		return WechatTaskCenter.getInstance().updateTaskStatusAndPriority(transID, McsStatus.pendding);
	}
	protected TransNode stopTaskInMem(String transID) {
		return WechatTaskCenter.getInstance().updateTaskStatusAndPriority(transID, McsStatus.paused);
	}
	protected Long getNewLowPriority() {
		return WechatTaskCenter.getInstance().getNewLowPriority();
	}
	protected Long getNewHighPriority() {
		return WechatTaskCenter.getInstance().getNewHighPriority();
	}
	public static synchronized WechatBackupTask getInstance(){
		// Returns the instance created when the class loads, so every caller shares one taskMap
		// and one set of callbacks.
		return mInstance;
	}
	protected void runTask(TransNode runTaskInfo) {
		TransLogger.i(getTAG(), "wechat backup transTask, runTask, runTaskInfo.id = " + runTaskInfo.id);
		TransNode[] curTaskLst = new TransNode[1];
		curTaskLst[0] = runTaskInfo;

		// The node's status is set directly, and a sub_started event with this single node is sent
		// before the worker starts.
		runTaskInfo.status = McsStatus.running;
		updateTransTaskDBState(runTaskInfo.id, 2);
		callback(McsEvent.sub_started, null, curTaskLst);

		// An entry that pause() or cancel() kept in taskMap is reused with startTask(). A new entry is
		// made only while WechatTaskCenter still holds the task, so a task deleted in the meantime
		// is not started.
		if(taskMap.containsKey(runTaskInfo.id)){
			taskMap.get(runTaskInfo.id).startTask();
		}else{
			if (!WechatTaskCenter.getInstance().isTaskExist(runTaskInfo.id)) {
				TransLogger.d("McsOperation", "wechat backup transTask, runBackupTask, task not exist, id = " + runTaskInfo.id );
				return;
			}
			WechatUploadTask task = new WechatUploadTask(runTaskInfo, mTransCallback);
			taskMap.put(runTaskInfo.id, task);
			task.startTask();
		}
	}

	public void hungupTask(String transID, boolean isAutoRunAnother) {
		if (TextUtil.isBlank(transID)) {
			return;
		}

		// Returns early when the center does not know the id. Otherwise the node is marked
		// pendding and its worker is stopped and removed.
		TransNode stopTask = hungupTaskInMem(transID);
		if (null == stopTask) {
			return;
		}

		stopTask(stopTask);
		updateTransTaskDBState(transID, 5);
		if (isAutoRunAnother) {
			autoRunAllTask();
		}
	}
	protected void pauseTask(String transID, boolean isAutoRunAnother) {
		if (TextUtil.isBlank(transID)) {
			return;
		}

		// Same as hungupTask, but the node is marked paused, and the refill runs only when
		// isAutoRunAnother is true.
		TransNode stopTask = stopTaskInMem(transID);
		if (null == stopTask) {
			return;
		}

		stopTask(stopTask);
		updateTransTaskDBState(transID, 1);

		if (isAutoRunAnother) {
			autoRunAllTask();
		}
	}

	protected void deleteTask(String transID) {
		TransLogger.i(getTAG(), "wechat backup transTask, deleteTask, transID = " + transID);
		// Removes only the node from the center. The worker in taskMap is neither canceled nor
		// removed here.
		TransNode task = removeTaskInMem(transID);
		if (null == task) {
			TransLogger.d(getTAG(), "wechat backup transTask, deleteTask, removeTaskInMem return null");
		}
	}
	protected void callback(McsEvent event, com.huawei.mcs.base.constant.McsCallbackParam data, TransNode[] snapshots) {
		// Nothing is sent while callbackToInvoker is null. Example counts: 2 waitting and 1
		// running give intParam [2, 1, 0, 0].
		if (null != callbackToInvoker) {
			data = data == null ? new com.huawei.mcs.base.constant.McsCallbackParam() : data;
			// data.intParam is always replaced with four counts in this order: waitting, running, paused,
			// failed. Any array the caller passed is lost.
			data.intParam = new int[4];
			data.intParam[0] = getTaskNumByStatus(McsStatus.waitting);
			data.intParam[1] = getTaskNumByStatus(McsStatus.running);
			data.intParam[2] = getTaskNumByStatus(McsStatus.paused);
			data.intParam[3] = getTaskNumByStatus(McsStatus.failed);
			callbackToInvoker.transCallback(mInvoker, this, event, data, snapshots);
		}
	}

	/**
	 * 停止并移除指定文件类型的任务
	 */
	public void filterTaskByTypes(List<FileNode.Type> types){
		// Cancels and removes each worker whose node's fileType is in types; the ConcurrentHashMap
		// iterator supports remove(). The center then drops queued nodes of those types. An empty
		// types list matches no worker in taskMap.
		if(taskMap!=null &&!taskMap.isEmpty()){
			Set<Entry<String, WechatUploadTask>> entries = taskMap.entrySet();
			Iterator<Entry<String, WechatUploadTask>> it = entries.iterator();
			for(;(it != null && it.hasNext());){
				Entry<String, WechatUploadTask> entry = it.next();
				WechatUploadTask taskthread = entry.getValue();
				if(taskthread!=null && taskthread.node !=null){
					TransNode transNodetemp = taskthread.node;
					if(types.contains(transNodetemp.fileType)){
						//停止线程
						taskthread.cancelTask();
						//移除HashMap
						it.remove();
					}
				}
			}
		}

		//移除LIST里等待的任务
		WechatTaskCenter.getInstance().filterTaskByTypes(types);
	}

}

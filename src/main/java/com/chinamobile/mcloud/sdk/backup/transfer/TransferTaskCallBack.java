/*
 * Receives transfer-engine events and routes each one to download or upload handling for the
 * matching task record. transCallback looks up the task for the first node and fills in a missing
 * file size. It then switches on the event and calls one of the onTask methods. Those methods
 * refresh the task manager's list (1 for downloads, 2 for uploads) and pass the task to an
 * ITaskCallBack. A single instance keeps the pending flag, the MD5 progress counters and the last
 * broadcast group id across calls for all tasks.
 */
package com.chinamobile.mcloud.sdk.backup.transfer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.TransferTaskInfo;
import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.trans.manager.FileTransManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TransferTaskCallBack implements TransCallback
{
    private static final String TAG = "TransferTaskCallBack";
    
    private ITaskCallBack uploadCallback;
    
    private ITaskCallBack downloadCallback;
    
    private Context context;
    
    /**
     * Set by getTansferTask on each event: true when no task is found or the node is pending.
     * onTaskPending runs its storage check only while this is false.
     */
    private boolean isPendding = false;
    
    /**
     * Last MD5 progress value seen. It is shared by all tasks and reset to 0 only when a task
     * succeeds.
     */
    private long preMD5Complete = 0;
    
    private long curMD5Complete = 0;

	/**
	 * Group id of the last dissolution broadcast, so consecutive failures for the same group
	 * broadcast once.
	 */
	private String lastGroupId;
    
    /**
     * One download handler and one upload handler are built here and reused for every task this
     * instance sees.
     */
    public TransferTaskCallBack(Context context)
    {
        this.context = context;
        uploadCallback = new UploadCallBack(context);
        downloadCallback = new DownloadCallBack(context);
    }
    
    private boolean isDownloadTask(TransferTaskInfo info)
    {
        // Task types 1 and 7 count as downloads; any other type, such as 2, is handled as an
        // upload.
        return info.getTaskType() == 1 || info.getTaskType() == 7;
    }
    
    /**
     * Only nodes[0] is used. Any exception is logged, and the task found so far, possibly null, is
     * returned.
     */
    protected TransferTaskInfo getTansferTask(TransNode[] nodes, McsOperation operation)
    {
        TransferTaskInfo task = null;
        try
        {
            if (nodes != null)
            {
                task = TransferTaskManager.getInstance(context).getTaskInfo(nodes[0]);
                // Evaluated before the event switch, so a pending event for a pending node sets
                // this to true before onTaskPending reads it.
                isPendding = task == null || task.getNode().status == McsStatus.pendding;
                // Copies the engine's failure code onto the task only when it is non-empty,
                // leaving an earlier code in place otherwise.
                if (task != null && !StringUtils.isEmpty(nodes[0].failResult.mcsCode))
                {
                	task.setErrorCode(nodes[0].failResult.mcsCode);
                }
            }
            return task;
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "error:" + e.getMessage());
        }
        return task;
    }
    
    /**
     * Looks only at the first download node in the engine's list. Example: a 5000-byte file with
     * 4000 bytes free returns true. Having no download node, or hitting an error, returns false.
     */
    protected boolean isNoSdcardSpace()
    {
        try
        {
            TransNode[] list = FileTransManager.getInstance().list();
            long length = 0;
            boolean found = false;
            for (TransNode check : list)
            {
                if (check.type == TransNode.Type.download)
                {
                    found = true;
                    length = check.file.size;
                    break;
                }
            }
            if (found && length > FileUtil.getAvailableExternalMemorySize())
            {
                return true;
            }
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "error:" + e.getMessage());
        }
        return false;
    }
    
    /**
     * Always returns 0. Events whose first node maps to no task record are dropped after the
     * lookup.
     */
    @Override
    public int transCallback(Object owner, McsOperation acOper, McsEvent eEvent, com.huawei.mcs.base.constant.McsCallbackParam param, TransNode[] nodes)
    {
        LogUtil.d(TAG, "Event : " + eEvent + " nodes.status: " +(nodes != null?nodes[0].status:""));
        TransferTaskInfo task = getTansferTask(nodes, acOper);
        if (task == null)
        {
            return 0;
        }
        //没有保存文件大小信息，这里保存一次。
        long fileSize = task.getFileSize();
        // The file size is filled in only while it is still 0 and param.longParam has at least two
        // entries. Index 1 becomes the size and index 0 goes into the node, so {x, 2048} gives a
        // size of 2048.
        if (fileSize == 0)
        {
            long[] info = param.longParam;
            if (info != null && info.length >= 2)
            {
                task.setFileSize(info[1]);
                task.getNode().progress = param.longParam[0];
                
            }
        }
        try
        {
            switch (eEvent)
            {
                case pendding:
                    onTaskPending();
                    break;
                case paused: // 任务暂停
                    onTaskPause(task);
                    break;
                // Resumed and started events both go through onTaskPause. That method refreshes
                // the list but notifies a handler only under its own conditions.
                case resumed:
                    onTaskPause(task);
                    break;
                case progress: // 任务操作执行进度、状态改变
                    // The task is already known to be non-null here. Progress is skipped for
                    // paused or cancelled nodes, but the refresh below still runs.
                    if (task != null && task.getNode().status != McsStatus.paused && task.getNode().status != McsStatus.canceled)
                    {
                    	task.updateProgress();
						if (param.longParam != null && param.longParam.length >= 3) {
							// The third entry of param.longParam is taken as an absolute value, so -40
							// becomes 40. It is stored on the task only when it exceeds the
							// previous report, so a smaller value never lowers it, but the
							// previous value is overwritten either way.
							curMD5Complete = Math.abs(param.longParam[2]);


							LogUtil.d(TAG, "md5 complete:" + curMD5Complete);
							if ( curMD5Complete > preMD5Complete) {
								task.setMd5Complete(curMD5Complete);
							}

							preMD5Complete = curMD5Complete;

							task.setCalMD5(true);
						} else {
							task.setCalMD5(false);
						}
                    }
                    // Refreshes the list even when the progress update above was skipped.
                    TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
                    break;
                case sub_started: // 子任务开始
                    onTaskStart(task);
                    break;
                case started: // 任务开始
                    onTaskPause(task);
                    break;
                case success: // 任务成功
                    onTaskSucess(task);
                    // Clears the counters so the next task's MD5 values are not compared against
                    // this task's last value.
                    preMD5Complete = 0;
                    curMD5Complete = 0;
                    break;
                case error: // 任务失败
                    onTaskFial(task);
                    break;
                case canceled: // 任务取消
                    TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            LogUtil.d(TAG, "error:" + e.getMessage());
        }
        return 0;
    }
    
    /**
     * Refreshes the list first, then may broadcast a group dissolution, and finally hands the task
     * to the matching handler's failTask.
     */
    protected void onTaskFial(TransferTaskInfo task)
    {
        if (task != null)
        {
            TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);

            LogUtil.i(TAG, "task failed error code: " + task.getErrorCode());

            //群组解散
            if ("1909011503".equals(task.getErrorCode())) {
                String groupOwnerCloudId = task.getNode().file.shareGroupId;
                // Example: failures for group g1, then g1 again, broadcast once. The sequence g1,
                // g2, g1 broadcasts three times, because only the last id is remembered.
                if (!TextUtils.isEmpty(groupOwnerCloudId) && !groupOwnerCloudId.equals(lastGroupId)) {
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent message = new Intent("action_group_dissolution");
                    message.putExtra("action_group_dissolution_data", groupOwnerCloudId);
                    localBroadcastManager.sendBroadcast(message);
                    lastGroupId = groupOwnerCloudId;
                }
            }
            if (isDownloadTask(task))
            {
                downloadCallback.failTask(task);
            }
            else
            {
                uploadCallback.failTask(task);
            }
        }
    }
    
    /**
     * Always refreshes the list. The handler's pauseScuess is called only when the task status is
     * 2, the node is pending, or the file type is searchByExt.
     */
    public void onTaskPause(TransferTaskInfo task)
    {
        if (task != null)
        {
            TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
            if (task.getStatus() == 2 || task.getNode().status == McsStatus.pendding || task.getNode().fileType == FileNode.Type.searchByExt)
            {
                if (isDownloadTask(task))
                {
                    downloadCallback.pauseScuess(task);
                }
                else
                {
                    uploadCallback.pauseScuess(task);
                }
            }
        }
    }
    
    /**
     * Reloads the manager and passes each pending or paused task through onTaskPause. The storage
     * check then runs at most once until isPendding is reset by a later lookup.
     */
    protected void onTaskPending()
    {
        TransferTaskManager.getInstance(context).refersh();
        penddingAllTask();
        if (!isPendding && TransferTaskManager.getInstance(context).getTaskList().size() > 0)
        {
            isPendding = true;
            
            // 检测SD卡空间是否不足
            boolean enough = NetworkUtil.isActiveNetworkConnected(context) ? isNoSdcardSpace() : false;
            if (enough)
            {
                ToastUtil.showDefaultToast(context, R.string.transfer_download_task_fail_no_space);
                // 如果空间不够，则暂停所有任务
                TransferTaskManager.getInstance(context).pauseAll(3);
            }
        }
    }
    
    /**
     * Refreshes the list, then lets the download or upload handler mark the task as started.
     */
    protected void onTaskStart(TransferTaskInfo task)
    {
        if (task != null)
        {
            TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
            
            if (isDownloadTask(task))
            {
                downloadCallback.startTask(task);
            }
            else
            {
                uploadCallback.startTask(task);
            }
        }
    }
    
    /**
     * Refresh, handler notification and cache removal run in that order. The node is dropped from
     * the manager's cache only after finishTask has run.
     */
    protected void onTaskSucess(TransferTaskInfo task)
    {
        if (task != null)
        {
            TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);

			if (isDownloadTask(task))
            {
                downloadCallback.finishTask(task);
            }
			else
            {
                uploadCallback.finishTask(task);
            }
            TransferTaskManager.getInstance(context).removeCache(task.getNode());
        }
    }
    
    /**
     * The list refresh is optional, but handler deletion and cache removal always run.
     * isDeleteFile is passed through to the handler unchanged.
     */
    public void onTaskDelete(TransferTaskInfo task, boolean refersh, boolean isDeleteFile)
    {
        if (task != null)
        {
            if (refersh)
            {
                TransferTaskManager.getInstance(context).refreshTask(isDownloadTask(task) ? 1 : 2);
            }
            if (isDownloadTask(task))
            {
                downloadCallback.delete(task, isDeleteFile);
                //删除缓存中的downItem
				TransferTaskManager.getInstance(context).removeDownloadItem(task.getNode().type, task.getContentId());
				// Download entries are keyed by node type and content id.
				LogUtil.d("downloadItems", "onTaskDelete remove from downItes contentid: " + task.getContentId());
            }
            else
            {
                // Upload entries are keyed by node type plus the local path joined directly to the
                // share group id.
                uploadCallback.delete(task, isDeleteFile);
                //上传任务缓存中删除uploadItem
                TransferTaskManager.getInstance(context).removeUploadItem(task.getNode().type, task.getBase().getLocalPath()+ task.getNode().file.shareGroupId);
            }
            TransferTaskManager.getInstance(context).removeCache(task.getNode());
        }
    }
    
    /**
     * 等待所有任务
     */
    protected void penddingAllTask()
    {
        
        // A null or empty list does nothing. Other statuses are left untouched, since only pending
        // or paused nodes reach onTaskPause.
        List<TransferTaskInfo> list = TransferTaskManager.getInstance(context).getTaskList();
        if (list != null && list.size() > 0)
        {
            for (TransferTaskInfo t : list)
            {
                if (t.getNode().status == McsStatus.pendding || t.getNode().status == McsStatus.paused)
                {
                    onTaskPause(t);
                }
            }
        }
        
    }
    
}

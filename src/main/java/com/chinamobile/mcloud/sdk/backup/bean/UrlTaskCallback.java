/*
 * Turns transfer events for URL download tasks into updates on the shared task manager and calls
 * on a download callback. For each event, the matching task is first looked up from the first
 * node; its size and error code are filled in, and the pending flag is cleared when the task is no
 * longer pending. The event type then picks a handler. Most handlers refresh the manager singleton
 * and pass the task to the callback; finished and deleted tasks are also dropped from the
 * manager's cache. A pending event pauses queued tasks and, while the flag is unset, compares free
 * storage with the first queued transfer, pausing everything if it will not fit.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.transfer.DownloadUrlCallBack;
import com.chinamobile.mcloud.sdk.backup.transfer.ITaskCallBack;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.util.ToastUtil;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.List;

public class UrlTaskCallback implements TransCallback{
    private static final String TAG = "UrlTaskCallback";
    private Context context;
    private ITaskCallBack downloadUrlCallback;
    /**
     * Set once a pending event has run the storage check, and cleared by getTansferTask when a
     * task arrives whose node is not pending, so the check and its toast run at most once until
     * some task leaves the pending state.
     */
    private boolean isPending = false;

    public UrlTaskCallback(Context context) {
        this.context = context;
        this.downloadUrlCallback = new DownloadUrlCallBack(context);
    }

    @Override
    public int transCallback(Object caller, McsOperation operation, McsEvent event, com.huawei.mcs.base.constant.McsCallbackParam params,
            TransNode[] nodes) {
        // When nodes is non-null, nodes[0] is read here, outside the try, so an empty array would
        // throw from this line.
        LogUtil.d(TAG,"Event : " + event + " nodes.status: " + (nodes == null ? "" : nodes[0].status));
        // The task is resolved before the switch and may be null; every handler that uses it
        // checks for null first.
        TransferTaskInfo task = getTansferTask(nodes, params);
        try {
            switch (event) {
                case progress: {
                    if (null != task) {
                        task.updateProgress();
                    }
                    break;
                }
                case pendding: {
                    onTaskPending();
                    break;
                }
                case success: {
                    onTaskSucess(task);
                    break;
                }
                case canceled: {
                    // A cancel only refreshes the manager; the download callback is not told.
                    UrlTaskManager.getInstance(this.context).refersh();
                    break;
                }
                case error: {
                    onTaskFail(task);
                    break;
                }
                // Started, paused and resumed share one handler, which refreshes by task type and
                // reports a pause only when one of its conditions holds.
                case started:
                case paused:
                case resumed: {
                    onTaskPause(task);
                    break;
                }
                case sub_started: {
                    onTaskStart(task);
                    break;
                }
                default: {
                    break;
                }
            }
        }catch (Exception e){
            LogUtil.e(TAG,"transCallback error:"+e.getMessage());
        }
        // The result is 0 whatever the event, including when a handler threw and was logged.
        return 0;
    }

    protected void onTaskStart(TransferTaskInfo task) {
        UrlTaskManager.getInstance(this.context).refersh();
        if (task != null) {
            downloadUrlCallback.startTask(task);
        }
    }

    protected void onTaskSucess(TransferTaskInfo task) {
        UrlTaskManager.getInstance(this.context).refersh();
        if (task != null) {
            this.downloadUrlCallback.finishTask(task);
            // The cache entry is removed only after the callback has been told of the finish.
            UrlTaskManager.getInstance(this.context).removeCache(task.getNode());
        }
    }

    protected void onTaskPause(TransferTaskInfo task) {
        if (task != null) {
            UrlTaskManager.getInstance(this.context).refreshTask(task.getTaskType());
            // A pause is reported when the task status equals 2, the node is pending, or the
            // node's file type is searchByExt; otherwise only the type refresh happens.
            if (task.getStatus() == 2
                    || task.getNode().status == McsStatus.pendding
                    || task.getNode().fileType == FileNode.Type.searchByExt) {
                this.downloadUrlCallback.pauseScuess(task);
            }
        }
    }

    protected void onTaskFail(TransferTaskInfo task) {
        if (task != null) {
            UrlTaskManager.getInstance(this.context).refreshTask(task.getTaskType());
            LogUtil.i(TAG,"task failed error code: " + task.getErrorCode());
            downloadUrlCallback.failTask(task);
        }
    }

    protected void onTaskDelete(TransferTaskInfo task, boolean all, boolean deleteLocalSucess) {
        if (all) {
            UrlTaskManager.getInstance(this.context).refersh();
        }
        if (task != null) {
            this.downloadUrlCallback.delete(task, deleteLocalSucess);
            // Download items are removed by node url, while the cache is cleared by node.
            UrlTaskManager.getInstance(this.context).removeDownloadItem(task.getNode().url);
            LogUtil.d("downloadItems","onTaskDelete remove from downItes url: " + task.getNode().url);
            UrlTaskManager.getInstance(this.context).removeCache(task.getNode());
        } 
    }

    protected void onTaskPending() {
        UrlTaskManager.getInstance(this.context).refersh();
        this.penddingAllTask();
        // The space check runs only when the flag is unset and the manager still lists tasks,
        // after the refresh and the pause pass above.
        if (!isPending && UrlTaskManager.getInstance(this.context).getTaskList().size() > 0) {
            this.isPending = true;
            boolean isNoSpace = false;
            // Without a network per NetworkUtil.checkNetwork, isNoSpace stays false and nothing is
            // paused, though the flag is still set, so the check waits until a non-pending task
            // clears it.
            if (NetworkUtil.checkNetwork(this.context)) {
                isNoSpace = this.isNoSdcardSpace();
            }
            if (isNoSpace) {
                ToastUtil.showDefaultToast(this.context, R.string.transfer_download_task_fail_no_space);
                UrlTaskManager.getInstance(this.context).pauseAll();
            }
        }
    }
    
    // Checks whether the first queued transfer is larger than the free external storage
    protected boolean isNoSdcardSpace() {
        long fileSize = 0;
        boolean hasTask = false;
        boolean result = false;
        try{
            TransNode[] node = com.huawei.mcs.trans.manager.FileTransManager.getInstance().list();
            // Only the first node's size is compared: a first node of 500 bytes against 400 free
            // gives true, an empty list gives false, and any exception also leaves false.
            if (node.length > 0) {
                hasTask = true;
                fileSize = node[0].file.size;
            }
            if (hasTask && fileSize > FileUtil.getAvailableExternalMemorySize()) {
                result = true;
            }
        }catch (Exception e){
            LogUtil.e(TAG,"isNoSdcardSpace error:"+e.getMessage());
        }
       
        return result;
    }

    protected void penddingAllTask() {
        List<TransferTaskInfo> taskList = UrlTaskManager.getInstance(this.context).getTaskList();
        if (taskList != null && taskList.size() > 0) {
            // Each listed task whose node is pending or paused goes through onTaskPause.
            for (TransferTaskInfo task : taskList) {
                if (task.getNode().status == McsStatus.pendding
                        || task.getNode().status == McsStatus.paused) {
                    onTaskPause(task);
                }
            }
        }
    }

    protected TransferTaskInfo getTansferTask(TransNode[] nodes, com.huawei.mcs.base.constant.McsCallbackParam params) {
        TransferTaskInfo task = null;
        if (nodes != null) {
            try{
                // Only the first node is looked up; any further nodes in the array are ignored.
                task = UrlTaskManager.getInstance(this.context).getTaskInfo(nodes[0]);
                // The size is filled in only when it is still 0 and params.longParam holds at least two
                // values; index 1 is used.
                if (task != null && task.getFileSize() == 0 && params.longParam != null && params.longParam.length >= 2) {
                    task.setFileSize(params.longParam[1]);
                }
                if (task != null && task.getNode().status != McsStatus.pendding) {
                    this.isPending = false;
                }
                // The error code is copied only when TransStringUtil.isEmpty returns false for it.
                if (task != null && !TransStringUtil.isEmpty(nodes[0].failResult.mcsCode)) {
                    task.setErrorCode(nodes[0].failResult.mcsCode);
                }
            }catch (Exception e){
                LogUtil.e(TAG,"getTansferTask error:"+ e.getMessage());
            }
        }
        return task;
    }

}

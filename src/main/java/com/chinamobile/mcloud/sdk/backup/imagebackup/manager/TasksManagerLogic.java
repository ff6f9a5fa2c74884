package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker.ITaskInvoker;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker.TaskImagesInvoker;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.logic.BasicLogic;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.msg.operation.MsgBackupOperation;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The backup SDK's task queue. Tasks of one kind (pictures, videos, messages) run one at a time
 * in the order they were added; a task limited to Wi-Fi waits until Wi-Fi is there; a task that
 * stopped on a bad network is recorded as pending and runs again when the network changes.
 * Each kind's tasks are carried out by its invoker.
 * It serves both task interfaces of the SDK (the photo backup's and the message backup's).
 */
public class TasksManagerLogic extends BasicLogic implements ITasksManagerLogic,
        com.chinamobile.mcloud.sdk.backup.manager.ITasksManagerLogic {

    private static final String TAG = "TasksManagerLogic";

    /** Queued tasks of each kind; the first one is the one that runs. */
    private final Map<TaskEnum.TaskActionType, List<TaskItem>> queues = new EnumMap<>(TaskEnum.TaskActionType.class);

    private final Map<TaskEnum.TaskActionType, ITaskInvoker> invokers = new EnumMap<>(TaskEnum.TaskActionType.class);

    /** Kinds whose message task (the message backup's own queue) waits for the network. */
    private final List<com.chinamobile.mcloud.sdk.backup.manager.TaskEnum.TaskActionType> penddingMessageTasks = new ArrayList<>();

    @Override
    public void init(Context context) {
        super.init(context);
        for (TaskEnum.TaskActionType type : TaskEnum.TaskActionType.values()) {
            queues.put(type, new ArrayList<TaskItem>());
        }
    }

    private synchronized ITaskInvoker invoker(TaskEnum.TaskActionType type) {
        ITaskInvoker invoker = invokers.get(type);
        if (invoker == null && type == TaskEnum.TaskActionType.PICS) {
            invoker = new TaskImagesInvoker(mContext);
            invokers.put(type, invoker);
        }
        return invoker;
    }

    @Override
    public synchronized void addTask(TaskItem task) {
        if (task == null) {
            return;
        }
        List<TaskItem> queue = queues.get(task.getType());
        queue.add(task);
        Logger.i(TAG, "addTask " + task.getType() + " " + task.getAction() + ", queued " + queue.size());
        if (queue.size() == 1) {
            startFirst(task.getType());
        }
    }

    /** Runs the first task of the kind, unless it must wait for Wi-Fi or already runs. */
    private synchronized void startFirst(TaskEnum.TaskActionType type) {
        List<TaskItem> queue = queues.get(type);
        if (queue.isEmpty()) {
            return;
        }
        TaskItem task = queue.get(0);
        if (task.getStatus() == TaskEnum.TaskStatus.RUNNING && !task.isPendding()) {
            return;
        }
        if (task.isWifiLimit() && !NetworkUtil.isWifi(mContext)) {
            task.setStatus(TaskEnum.TaskStatus.WIFIWAITING);
            return;
        }
        ITaskInvoker invoker = invoker(type);
        if (invoker == null) {
            Logger.w(TAG, "no invoker for " + type);
            return;
        }
        boolean resume = task.isInvokered();
        task.setStatus(TaskEnum.TaskStatus.RUNNING);
        task.setPendding(false);
        task.setInvokered(true);
        if (resume) {
            invoker.resumeTask(task);
            return;
        }
        switch (task.getAction()) {
            case BACKUP:
                invoker.invokeBackup(task);
                break;
            case BACKUP_AUTO:
                invoker.invokeBackupAuto(task);
                break;
            case RESTORE:
                invoker.invokeRestore(task);
                break;
            default:
                break;
        }
    }

    @Override
    public synchronized void deleteTask(String taskId) {
        if (taskId == null) {
            return;
        }
        for (Map.Entry<TaskEnum.TaskActionType, List<TaskItem>> entry : queues.entrySet()) {
            List<TaskItem> queue = entry.getValue();
            for (int i = 0; i < queue.size(); i++) {
                TaskItem task = queue.get(i);
                if (taskId.equals(task.getTaskId())) {
                    queue.remove(i);
                    ITaskInvoker invoker = invoker(entry.getKey());
                    if (task.isInvokered() && invoker != null) {
                        invoker.deleteInvoke(task);
                    }
                    if (i == 0) {
                        startFirst(entry.getKey());
                    }
                    return;
                }
            }
        }
    }

    @Override
    public synchronized TaskItem hasTask(TaskEnum.TaskActionType type) {
        List<TaskItem> queue = queues.get(type);
        return queue == null || queue.isEmpty() ? null : queue.get(0);
    }

    @Override
    public synchronized TaskItem getRuningItem(TaskEnum.TaskActionType type) {
        TaskItem task = hasTask(type);
        return task != null && task.getStatus() == TaskEnum.TaskStatus.RUNNING ? task : null;
    }

    @Override
    public synchronized void finishTask(TaskEnum.TaskActionType type) {
        List<TaskItem> queue = queues.get(type);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        queue.remove(0);
        startFirst(type);
    }

    @Override
    public synchronized void pauseTask(TaskEnum.TaskActionType type) {
        TaskItem task = hasTask(type);
        if (task == null) {
            return;
        }
        ITaskInvoker invoker = invoker(type);
        if (task.getStatus() == TaskEnum.TaskStatus.RUNNING && invoker != null) {
            invoker.pauseTask(task);
        }
        task.setStatus(task.isWifiLimit() ? TaskEnum.TaskStatus.WIFIWAITING : TaskEnum.TaskStatus.UNSTART);
    }

    @Override
    public synchronized void resumeTask(TaskEnum.TaskActionType type) {
        startFirst(type);
    }

    @Override
    public synchronized void recordPendding(TaskEnum.TaskActionType type) {
        TaskItem task = hasTask(type);
        if (task != null) {
            task.setPendding(true);
        }
    }

    @Override
    public synchronized void recordPendding(com.chinamobile.mcloud.sdk.backup.manager.TaskEnum.TaskActionType type) {
        if (!penddingMessageTasks.contains(type)) {
            penddingMessageTasks.add(type);
        }
    }

    /**
     * Follows the automatic backup switch: when it is on, queues an automatic task of the kind
     * unless one is there; when it is off, removes the kind's automatic tasks.
     */
    @Override
    public synchronized void handlePICAutoSetting(TaskEnum.TaskActionType type, TaskEnum.TaskAction action) {
        if (ConfigUtil.getAutoBackupSyncSet(mContext)) {
            for (TaskItem task : queues.get(type)) {
                if (task.getAction() == action) {
                    return;
                }
            }
            addTask(new TaskItem(type, action, null, ConfigUtil.getAutoBackupWifiSet(mContext)
                    ? TaskEnum.TaskNetLimit.WIFI_LIMIT : TaskEnum.TaskNetLimit.NO_LIMIT));
        } else {
            cancelAutoTask(type, action);
        }
    }

    /** Removes the kind's tasks of this action, stopping the one that runs. */
    @Override
    public synchronized void cancelAutoTask(TaskEnum.TaskActionType type, TaskEnum.TaskAction action) {
        List<String> ids = new ArrayList<>();
        for (TaskItem task : queues.get(type)) {
            if (task.getAction() == action) {
                ids.add(task.getTaskId());
            }
        }
        for (String id : ids) {
            deleteTask(id);
        }
    }

    /** Starts what waited for Wi-Fi or was recorded as pending, when the network allows it. */
    @Override
    public synchronized void handleNetworkChange() {
        if (!NetworkUtil.isNet(mContext)) {
            return;
        }
        for (TaskEnum.TaskActionType type : TaskEnum.TaskActionType.values()) {
            TaskItem task = hasTask(type);
            if (task != null && (task.isPendding() || task.getStatus() != TaskEnum.TaskStatus.RUNNING)) {
                startFirst(type);
            }
        }
        MsgBackupOperation msgBackup = MsgBackupOperation.getInstance();
        if (penddingMessageTasks.contains(com.chinamobile.mcloud.sdk.backup.manager.TaskEnum.TaskActionType.SMS)
                && msgBackup.status == McsStatus.pendding) {
            msgBackup.exec();
        }
        penddingMessageTasks.clear();
    }

    /** Stops every task and empties the queues (sign-out). */
    @Override
    public synchronized void quit() {
        for (Map.Entry<TaskEnum.TaskActionType, List<TaskItem>> entry : queues.entrySet()) {
            ITaskInvoker invoker = invokers.get(entry.getKey());
            Iterator<TaskItem> it = entry.getValue().iterator();
            while (it.hasNext()) {
                TaskItem task = it.next();
                if (task.isInvokered() && invoker != null) {
                    invoker.deleteInvoke(task);
                }
                it.remove();
            }
        }
        penddingMessageTasks.clear();
    }
}

/*
 * Base for restore jobs: subclasses supply the task action type and an intercept built from the
 * caller's callback, and this class turns a file list into a RESTORE task in the shared task
 * manager. recover only stores the callback, and recoverInternal reads it to build the intercept.
 * recoverInternal also removes any task of the same type before adding the new one. Failed files
 * collected through addFailFileBase are replayed by retry and cleared after each submission. stop,
 * pause and changeSetting act on the existing task of this type, and the only-Wi-Fi setting
 * decides both the task's network limit and the pause reason reported.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;
import android.support.annotation.NonNull;

import com.chinamobile.mcloud.sdk.backup.bean.NetworkUtil;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto.BackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.recover.BaseMigrateIntercept;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 恢复抽象
 */
public abstract class BaseRecover implements IRecover {

    /**
     * Uses BackupTask's simple name, so log lines from this class appear under that tag.
     */
    private static final String TAG = BackupTask.class.getSimpleName();

    protected Context context;

    private ITasksManagerLogic taskLogic;

    private List<String> folderIds;//恢复内容的文件夹Id

    public String downloadPath;//恢复保存的本地文件夹路径

    private RecoverCallback callback;

    private BaseMigrateIntercept intercept;

    /**
     * 操作失败时，保存一下数据，可以进行恢复
     */
    private List<FileBase> failLists = new ArrayList<FileBase>();

    /**
     * 不需要重试的数量，即之前已经完成的数量
     */
    private int noNeedToRetryCount;

    /**
     * 保存当前恢复的资源条数
     */
    private int initCount;

    /**
     * 暂停原因Flag
     */
    private int pauseReason;

    public BaseRecover(Context context, String downloadPath, List<String> folderIds) {
        this.context = context;
        this.downloadPath = downloadPath;
        this.folderIds = folderIds;
        // The task manager is fetched once from the LogicBuilder singleton and used for every add,
        // delete, pause and resume below.
        taskLogic = (ITasksManagerLogic) LogicBuilder.getInstance(context).getLogicByInterfaceClass(ITasksManagerLogic.class);
    }

    public abstract TaskEnum.TaskActionType getTaskActionType();

    /**
     * 添加拦截对象
     */
    public abstract BaseMigrateIntercept addIntercept(RecoverCallback callback);

    @NonNull
    private TaskEnum.TaskNetLimit getNetLimit() {
        Logger.d(TAG, "getNetLimit: " + ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context));
        if (ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context)) {
            return TaskEnum.TaskNetLimit.WIFI_LIMIT;
        } else {
            return TaskEnum.TaskNetLimit.NO_LIMIT;
        }
    }

    /**
     * 获取总的大小
     */
    private long getTotalSize(List<FileBase> list) {
        // Adds each file's size; an empty list gives 0.
        long totalSize = 0L;
        for (FileBase fileBase : list) {
            totalSize = totalSize + fileBase.getSize();
        }
        return totalSize;
    }

    private void recoverInternal(List<FileBase> list) {
        // Built from the callback stored by recover, so recover must have been called first or the
        // intercept receives a null callback.
        intercept = addIntercept(callback);
        // The task gets a copy because retry passes failLists itself, which is cleared at the end
        // of this method; without the copy the new task's list would be emptied.
        List<FileBase> downloadFiles = new ArrayList<FileBase>(list);
        if (downloadFiles.isEmpty()) {
            Logger.i(TAG, "recover: 数据列表为空");
        } else {
            // 获取总的大小
            long totalSize = getTotalSize(list);
            Logger.i(TAG, "recover totalSize: " + totalSize);

            // Removing the old task first keeps at most one task of this action type in the
            // manager.
            stopOldRunningTask();

            //创建新的下载任务
            TaskItem taskItem = new TaskItem(getTaskActionType(), TaskEnum.TaskAction.RESTORE, downloadFiles, getNetLimit());
            taskLogic.addTask(taskItem);
        }
        // 最后检测一下网络
        checkIsNetNotAllow();
        failLists.clear();
    }

    /**
     * 新开任务之前，把之前同类型的任务移除
     */
    private void stopOldRunningTask() {
        // Unlike stop, this deletes the existing task of the same type whatever its action is.
        TaskItem hasTask = taskLogic.hasTask(getTaskActionType());
        if (hasTask != null) {
            taskLogic.deleteTask(hasTask.getTaskId());// 停止待处理的任务
        }
    }

    /**
     * 把失败的保存到列表里面
     */
    public void addFailFileBase(FileBase fileBase) {
        Logger.d(TAG, "addFailFileBase: " + fileBase.getName());
        failLists.add(fileBase);
    }

    @Override
    public void handleNetworkChange() {

    }

    /**
     * 保存恢复回调
     */
    @Override
    public void recover(RecoverCallback callback) {
        Logger.d(TAG, "recover");
        this.callback = callback;
    }

    @Override
    public void stop() {
        Logger.d(TAG, "stop: " + getTaskActionType());
        TaskItem hasTask = taskLogic.hasTask(getTaskActionType());
        // Only a RESTORE task is deleted, so a backup task sharing the same action type is left
        // running.
        if (hasTask != null && hasTask.getAction() == TaskEnum.TaskAction.RESTORE) {
            taskLogic.deleteTask(hasTask.getTaskId());// 停止待处理的任务
        }
    }

    @Override
    public void pause(int pauseReason) {
        Logger.d(TAG, "pause: " + getTaskActionType());
        setPauseReason(pauseReason);
        taskLogic.pauseTask(getTaskActionType());
    }


    @Override
    public void retry() {
        Logger.d(TAG, "retry");
        //已下载的数量，可以那这个数量，判断下载文件夹，跳过这个数量的文件。
        noNeedToRetryCount = initCount - failLists.size();
        recoverInternal(failLists);
    }

    @Override
    public void changeSetting() {
        boolean isOnlyWifi = ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context);
        TaskItem hasTask = taskLogic.hasTask(getTaskActionType());
        Logger.i(TAG, "当前是移动网络：" + NetworkUtil.isMobileNet(context));
        // Only acts on a mobile network with an existing task: the limit is updated, then a
        // running task is paused and any other task is resumed.
        if (hasTask != null && NetworkUtil.isMobileNet(context)) {
            if (isOnlyWifi) {
                hasTask.setNetLimit(TaskEnum.TaskNetLimit.WIFI_LIMIT);
            } else {
                hasTask.setNetLimit(TaskEnum.TaskNetLimit.NO_LIMIT);
            }
            if (hasTask.getStatus() == TaskEnum.TaskStatus.RUNNING) {
                taskLogic.pauseTask(getTaskActionType());
            } else {
                taskLogic.resumeTask(getTaskActionType());
            }
        }
    }

    /**
     * 仅WiFi恢复且当前为移动网络时，记录暂停原因
     */
    protected void checkIsNetNotAllow() {
        if (intercept != null) {
            boolean isOnlyWifi = ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context);
            Logger.i(TAG, "checkIsNetNotAllow : isOnlyWifi " + isOnlyWifi + "当前是移动网络：" + NetworkUtil.isMobileNet(context));
            // Records reason 1 only when the only-Wi-Fi setting is on and the device is on a
            // mobile network, and only after an intercept has been created.
            if (isOnlyWifi && NetworkUtil.isMobileNet(context)) {
                setPauseReason(1);
            }
        }
    }

    public int getNoNeedToRetryCount() {
        return noNeedToRetryCount;
    }

    public int getPauseReason() {
        // Values 2 and 3 are returned unchanged; any other stored value, including 0 and 1,
        // becomes 4 when only-Wi-Fi restore is on and 1 otherwise.
        if (pauseReason != 2 && pauseReason != 3) {
            if (ConfigUtil.getCloudMigrateRecoveOnlyWifiSet(context)) {
                return 4;
            } else {
                return 1;
            }
        }
        return pauseReason;
    }

    public void setPauseReason(int pauseReason) {
        this.pauseReason = pauseReason;
    }
}

package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

/**
 * Queue of the backup and restore tasks: one task per kind of content runs at a time, the others
 * wait, and tasks limited to Wi-Fi wait for it.
 */
public interface ITasksManagerLogic extends ILogic {

    void addTask(TaskItem task);

    void deleteTask(String taskId);

    /** The queued or running task of this kind, or null. */
    TaskItem hasTask(TaskEnum.TaskActionType type);

    /** The running task of this kind, or null. */
    TaskItem getRuningItem(TaskEnum.TaskActionType type);

    void finishTask(TaskEnum.TaskActionType type);

    void pauseTask(TaskEnum.TaskActionType type);

    void resumeTask(TaskEnum.TaskActionType type);

    /** Marks the task of this kind as waiting to be run again. */
    void recordPendding(TaskEnum.TaskActionType type);

    void handlePICAutoSetting(TaskEnum.TaskActionType type, TaskEnum.TaskAction action);

    void cancelAutoTask(TaskEnum.TaskActionType type, TaskEnum.TaskAction action);

    void handleNetworkChange();

    void quit();
}

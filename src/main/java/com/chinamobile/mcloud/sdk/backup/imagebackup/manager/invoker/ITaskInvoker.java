package com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
/**
 * Carries out the tasks of one kind of content for the task manager.
 */
public interface ITaskInvoker {

    void invokeBackup(TaskItem task);

    void invokeBackupAkey(TaskItem task);

    void invokeBackupAuto(TaskItem task);

    void invokeRestore(TaskItem task);

    void invokeRestoreAkey(TaskItem task);

    void pauseTask(TaskItem task);

    void resumeTask(TaskItem task);

    void deleteInvoke(TaskItem task);
}

/*
 * Routes task-queue commands for a calendar task to the ICalendarLogic obtained from LogicBuilder.
 * Every backup and restore variant ends in reqFromTask, passing true only when the task's action
 * is BACKUP_AUTO. deleteInvoke maps to cancel and resumeTask to resume.
 */
package com.chinamobile.mcloud.sdk.backup.manager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ICalendarLogic;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;

public class TaskCalenderInvoker implements ITaskInvoker {

    private ICalendarLogic logic;

    public TaskCalenderInvoker(Context gContext) {

        // The logic is resolved once, when the invoker is built, and reused by every call.
        logic = (ICalendarLogic) LogicBuilder.getInstance(gContext).getLogicByInterfaceClass(ICalendarLogic.class);
    }

    @Override
    public void deleteInvoke(TaskItem task) {
        logic.cancel();

    }

    @Override
    public void invokeBackup(TaskItem task) {
        logic.reqFromTask(task.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);

    }

    @Override
    public void invokeBackupAkey(TaskItem task) {
        invokeBackup(task);

    }

    @Override
    public void invokeBackupAuto(TaskItem task) {
        invokeBackup(task);

    }

    @Override
    public void invokeRestore(TaskItem task) {
        // Passes the same BACKUP_AUTO test as invokeBackup, so a restore task gives false unless
        // its action is BACKUP_AUTO.
        logic.reqFromTask(task.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);

    }

    @Override
    public void invokeRestoreAkey(TaskItem task) {
        invokeRestore(task);

    }

    @Override
    public void pauseTask(TaskItem task) {

    }

    @Override
    public void resumeTask(TaskItem task) {
        logic.resume();

    }
}

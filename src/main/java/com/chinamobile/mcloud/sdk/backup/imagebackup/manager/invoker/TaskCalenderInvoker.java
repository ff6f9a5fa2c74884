/*
 * Routes task-manager actions for a calendar task to one ICalendarLogic instance, which is fetched
 * from LogicBuilder when the invoker is constructed. All four backup and restore entry points end
 * in reqFromTask. Resume maps to resume, delete maps to cancel, and pause does nothing.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.manager.invoker;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ICalendarLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;

public class TaskCalenderInvoker implements  ITaskInvoker{


    private ICalendarLogic logic;

    public TaskCalenderInvoker(Context context){
        logic = (ICalendarLogic)LogicBuilder.getInstance(context).getLogicByInterfaceClass(ICalendarLogic.class);
    }


    @Override
    public void invokeBackupAuto(TaskItem item) {
        invokeBackup(item);
    }

    @Override
    public void invokeRestore(TaskItem item) {

        // Restore and backup make the identical call. The only thing passed is whether the task's
        // action is BACKUP_AUTO, so a restore item never yields true unless its action is
        // BACKUP_AUTO.
        logic.reqFromTask(item.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);
    }

    @Override
    public void invokeRestoreAkey(TaskItem item) {
        invokeRestore(item);
    }

    @Override
    public void invokeBackup(TaskItem item) {

        logic.reqFromTask(item.getAction() == TaskEnum.TaskAction.BACKUP_AUTO);
    }

    @Override
    public void invokeBackupAkey(TaskItem item) {
        invokeBackup(item);
    }

    @Override
    public void pauseTask(TaskItem item) {

    }

    @Override
    public void resumeTask(TaskItem item) {

        logic.resume();
    }

    @Override
    public void deleteInvoke(TaskItem item) {
        logic.cancel();
    }
}

package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskItem;
import com.chinamobile.mcloud.sdk.backup.logic.LogicBuilder;

/**
 * Restores of backed-up photos and videos: whether a restore polled from the cloud (a sync
 * restore) is under way, and stopping every restore.
 */
public class RecoverManager {

    private static RecoverManager instance;

    private final Context mContext;

    private volatile boolean syncRecover;

    private RecoverManager(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static synchronized RecoverManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecoverManager(context);
        }
        return instance;
    }

    /** Marks whether a restore polled from the cloud is under way. */
    public void setSyncRecover(boolean syncRecover) {
        this.syncRecover = syncRecover;
    }

    /** Ends the sync restore and removes the queued or running restore tasks. */
    public void stop() {
        syncRecover = false;
        ITasksManagerLogic taskLogic = (ITasksManagerLogic) LogicBuilder.getInstance(mContext)
                .getLogicByInterfaceClass(ITasksManagerLogic.class);
        if (taskLogic == null) {
            return;
        }
        for (TaskEnum.TaskActionType type : new TaskEnum.TaskActionType[]{TaskEnum.TaskActionType.PICS, TaskEnum.TaskActionType.VIDEO}) {
            TaskItem task = taskLogic.hasTask(type);
            if (task != null && task.getAction() == TaskEnum.TaskAction.RESTORE) {
                taskLogic.deleteTask(task.getTaskId());
            }
        }
    }
}

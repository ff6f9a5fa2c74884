package com.chinamobile.mcloud.sdk.backup.manager;

import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

/**
 * Queue of the message backup tasks.
 */
public interface ITasksManagerLogic extends ILogic {

    /** Marks the task of this kind as waiting to be run again. */
    void recordPendding(TaskEnum.TaskActionType type);

    void quit();
}

package com.chinamobile.mcloud.sdk.backup.imagebackup.manager;

import com.chinamobile.mcloud.sdk.backup.logic.ILogic;

/**
 * Backup and restore of the calendar.
 */
public interface ICalendarLogic extends ILogic {

    /** Runs a calendar backup or restore for a task; auto tells whether the task is automatic. */
    void reqFromTask(boolean auto);

    void resume();

    void cancel();

    void notifyNetworkUpdated();

    void release();
}

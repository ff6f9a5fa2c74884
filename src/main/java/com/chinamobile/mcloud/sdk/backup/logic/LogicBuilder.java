/*
 * Builds one process-wide set of backup logics. The first getInstance call constructs the builder,
 * which creates each logic, initialises it with the application context and registers it under its
 * interface. Every later call returns that same builder, whatever context it passes.
 */
package com.chinamobile.mcloud.sdk.backup.logic;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.ImageBackupLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.AutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.IAutoSyncLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.IImageBackupLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.ITasksManagerLogic;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TasksManagerLogic;

/**
 * The backup SDK's logics: the task queue (under both task interfaces), image backup and auto
 * sync. One builder serves the whole process.
 */
public class LogicBuilder extends BaseLogicBuilder {

    private static LogicBuilder instance;

    private LogicBuilder(Context context) {
        super(context);
        // One object serves both task-queue interfaces, so callers using either interface share
        // the same queue state.
        TasksManagerLogic tasks = new TasksManagerLogic();
        registerLogic(ITasksManagerLogic.class, tasks);
        // registerLogic calls init again on the object already registered just above.
        registerLogic(com.chinamobile.mcloud.sdk.backup.manager.ITasksManagerLogic.class, tasks);
        registerLogic(IImageBackupLogic.class, new ImageBackupLogic());
        registerLogic(IAutoSyncLogic.class, new AutoSyncLogic());
        registerLogic(com.chinamobile.mcloud.sdk.backup.comm.sms.IBackupLogic.class,
                new com.chinamobile.mcloud.sdk.backup.comm.sms.BackupLogic());
        registerLogic(com.chinamobile.mcloud.sdk.backup.contacts.IContactsLogic.class,
                new com.chinamobile.mcloud.sdk.backup.contacts.ContactsLogic());
    }

    /**
     * Synchronized, so two racing first calls build only one builder; the context is read only on
     * the first call.
     */
    public static synchronized LogicBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new LogicBuilder(context);
        }
        return instance;
    }
}

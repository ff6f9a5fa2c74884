package com.chinamobile.mcloud.sdk.backup.manager;

/**
 * Kinds, actions, states and network limits of the backup tasks.
 */
public class TaskEnum {

    /** What a task backs up or restores. */
    public enum TaskActionType {
        PICS, VIDEO, SMS
    }

    /** What a task does: a backup the user started, an automatic backup, or a restore. */
    public enum TaskAction {
        BACKUP, BACKUP_AUTO, RESTORE
    }

    public enum TaskStatus {
        UNSTART, RUNNING, WIFIWAITING
    }

    /** Whether a task may use the mobile network. */
    public enum TaskNetLimit {
        NO_LIMIT, WIFI_LIMIT
    }
}

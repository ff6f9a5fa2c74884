package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.syncPolling;

import java.io.Serializable;

/**
 * A cloud change task as qryCloudChangTask returns it.
 */
public class Task implements Serializable {

    /** The task's id on the cloud backup side. */
    public String taskID;
    /** The task's state on the cloud backup side. */
    public String status;
}

package com.chinamobile.mcloud.sdk.backup.imagebackup.image.util;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TaskEnum;

/**
 * State of the running picture backup, shared by the task and the screens showing it: how many
 * files it holds, how many are done, its progress, and the task it waits behind.
 */
public final class PhotoProgressManager {

    private static final PhotoProgressManager INSTANCE = new PhotoProgressManager();

    private volatile int count;
    private volatile int totalCount;
    private volatile int sucessCount;
    private volatile int progress;
    private volatile int taskType = -1;
    private volatile boolean autoBackTaskDeleteing;

    private volatile boolean wait;
    private volatile String waitTitle;
    private volatile String waitCount;
    private volatile TaskEnum.TaskAction waitAction;

    private PhotoProgressManager() {
    }

    public static PhotoProgressManager getInstance() {
        return INSTANCE;
    }

    /** Files still to back up in the running task. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSucessCount() {
        return sucessCount;
    }

    public void setSucessCount(int sucessCount) {
        this.sucessCount = sucessCount;
    }

    /** Progress of the running task, 0 to 100. */
    public int getPorgress() {
        return progress;
    }

    public void setPhotoBackupProgress(int progress) {
        this.progress = progress;
    }

    /** Kind of the running task, -1 when none runs. */
    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public boolean isAutoBackTaskDeleteing() {
        return autoBackTaskDeleteing;
    }

    public void setAutoBackTaskDeleteing(boolean deleteing) {
        this.autoBackTaskDeleteing = deleteing;
    }

    /** Whether the backup waits behind another task. */
    public boolean isWait() {
        return wait;
    }

    public String getWaitTitle() {
        return waitTitle;
    }

    public String getWaitCount() {
        return waitCount;
    }

    public TaskEnum.TaskAction getWaitAction() {
        return waitAction;
    }

    public void clearWaitStatus() {
        wait = false;
        waitTitle = null;
        waitCount = null;
        waitAction = null;
    }
}

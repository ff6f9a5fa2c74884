/*
 * Holds the shared WeChat backup state as one process-wide instance: the current status code, the
 * count of items not yet backed up, and the pause and success messages. The holder class creates
 * the instance lazily on the first getInstance call. reSet returns every field to its idle values.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

public class WeChatBackupStatusManager {

    /**
     * A plain annotation with no members, so the compiler does not limit which ints are passed
     * where it is applied.
     */
    public @interface WeChatBackupStatus{};

    public static final int SCANNING_FILE = 1;
    public static final int BACK_UP_TASK_RUNNING = 2;
    public static final int BACKUP_TASK_PAUSE = 3;
    public static final int BACKUP_TASK_STOP = 4;

    private static class SingletonHolder{
        private static final WeChatBackupStatusManager INSTANCE = new WeChatBackupStatusManager();
    }

    public static WeChatBackupStatusManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    @WeChatBackupStatus
    private volatile int backupStatus = BACKUP_TASK_STOP;

    /**
     * Starts at 0 and changes only through setRemainUnBackupCount or reSet.
     */
    private volatile int remainUnBackupCount = 0;

    private volatile String pauseInfo;
    private String succeedInfo;

    private WeChatBackupStatusManager(){

    }

    public String getBackupPauseInfo() {
        return pauseInfo;
    }

    @WeChatBackupStatus
    public int getBackupStatus() {
        return backupStatus;
    }

    public String getBackupSucceedInfo() {
        return succeedInfo;
    }

    public int getRemainUnBackupCount() {
        return remainUnBackupCount;
    }

    public void putBackupSucceedInfo(String succeedInfo){
        this.succeedInfo = succeedInfo;
    }

    /**
     * The initial state leaves both messages null, whereas this sets them to empty strings.
     */
    public void reSet(){
        remainUnBackupCount = 0;
        backupStatus = BACKUP_TASK_STOP;
        pauseInfo = "";
        succeedInfo = "";
    }

    public void setBackupPauseInfo(String pauseInfo) {
        this.pauseInfo = pauseInfo;
    }

    public void setBackupStatus(@WeChatBackupStatus int backupStatus) {
        this.backupStatus = backupStatus;
    }

    public void setRemainUnBackupCount(int remainUnBackupCount) {
        this.remainUnBackupCount = remainUnBackupCount;
    }
}

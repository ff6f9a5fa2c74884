/*
 * Describes one synced folder as a bean: a cloud catalog id and name, one or two local paths, a
 * start time, a sync token and an enabled flag. Accessors store and return values as given. Unset
 * fields keep Java's defaults: null paths, 0 for the token and time, and false for enabled.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean;

/**
 * A local folder synced to a cloud catalog, with the sync token of its last run.
 */
public class SyncDirInfo {

    /**
     * Has a setter but no getter in this class.
     */
    private long id;
    private String catalogID;
    private String catalogName;
    private String localPath;
    private String localSecondPath;
    /**
     * A long, like the syncToken argument of IAutoSyncLogic.insertSyncDir; it is 0 until
     * setSyncToken is called.
     */
    private long syncToken;
    private long startTime;
    /**
     * Defaults to false, so a new SyncDirInfo counts as disabled until setEnabled(true) is called.
     */
    private boolean enabled;

    /** A second local folder of the same kind (the camera folder on a second storage). */
    public String getlocalSecondPath() {
        return localSecondPath;
    }

    /**
     * The lower-case l in the accessor names differs from the other accessors, so callers must
     * spell them as written.
     */
    public void setlocalSecondPath(String localSecondPath) {
        this.localSecondPath = localSecondPath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCatalogID() {
        return catalogID;
    }

    public void setCatalogID(String catalogID) {
        this.catalogID = catalogID;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getSyncToken() {
        return syncToken;
    }

    public void setSyncToken(long syncToken) {
        this.syncToken = syncToken;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

/*
 * Holds one upload mark as a bean whose six fields match, one to one, the columns of the
 * UploadMarkDao and GroupShareUploadMark tables in DBStoreHelper. Unset fields keep Java's
 * defaults: null for strings and 0 for modifytime and taskType.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image;

import java.io.Serializable;

/**
 * Upload mark of one local file: the cloud id it was uploaded as, and the file's modify time then.
 */
public class UploadFile implements Serializable {

    private String id;
    private String path;
    /**
     * Stored as INTEGER in the modifytime column, so the long fits without loss.
     */
    private long modifytime;
    private String digest;
    private String parentId;
    private int taskType;

    /**
     * Fixed, so serialized objects still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getModifytime() {
        return modifytime;
    }

    public void setModifytime(long modifytime) {
        this.modifytime = modifytime;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }
}

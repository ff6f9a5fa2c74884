/*
 * Holds one watched local file as a bean with accessors for path, modify time, digest, root
 * catalog id, status, state and shot date. Nothing is checked or converted, so an unset field
 * keeps Java's default: null for strings, 0 for numbers.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean;

/**
 * A local picture or video the auto sync watches: its path, modify time, shot date and sync state.
 */
public class LocalFileInfo {

    /**
     * Has a setter but no getter in this class.
     */
    private long id;
    private String path;
    private long modifyTime;
    private String digest;
    private String rootCatalogId;
    /**
     * Has a getter but no setter in this class, so it reads 0 unless assigned from inside the
     * class.
     */
    private int fileType;
    /**
     * fileStatus and fileState are separate ints, each set and read only through its own
     * accessors.
     */
    private int fileStatus;
    private int fileState;
    /**
     * Kept as a String rather than a number, unlike modifyTime.
     */
    private String shotDate;

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getRootCatalogId() {
        return rootCatalogId;
    }

    public void setRootCatalogId(String rootCatalogId) {
        this.rootCatalogId = rootCatalogId;
    }

    public int getFileType() {
        return fileType;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public int getFileState() {
        return fileState;
    }

    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public String getShotDate() {
        return shotDate;
    }

    public void setShotDate(String shotDate) {
        this.shotDate = shotDate;
    }
}

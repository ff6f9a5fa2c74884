/*
 * Mutable holder for one local file's record. Each field keeps Java's default value (0 or null)
 * until its setter runs, and nothing here checks or converts a value.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.bean;

/**
 * A local file the WeChat backup watches: its path, modify time and backup state.
 */
public class LocalFileInfo {

    /**
     * The id can only be set here and has no getter.
     */
    private long id;
    private String path;
    private long modifyTime;
    private String digest;
    private String rootCatalogId;
    private int fileType;
    /**
     * fileStatus and fileState are two separate ints with separate accessors. Writing one leaves
     * the other unchanged, so callers must pick the one they mean.
     */
    private int fileStatus;
    private int fileState;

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
}

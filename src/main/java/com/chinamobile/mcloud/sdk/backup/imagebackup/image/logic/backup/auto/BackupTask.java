/*
 * A plain mutable record of one backup file's state: no field is checked or derived from another,
 * so callers that update completeSize, progress, finish or sucess must keep them in step
 * themselves.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto;

/**
 * One file of a picture or video backup: its local path, the cloud content it became, and how far it got.
 */
public class BackupTask {

    /**
     * Until set, the String fields are null, the numeric fields 0 and the flags false, so a fresh
     * task reads as unfinished and not successful.
     */
    private String fileBaseID;
    private String name;
    private String locatPath;
    private String contentId;
    private String digest;
    private long size;
    private long completeSize;
    private float progress;
    private int type;
    private boolean auto;
    private boolean finish;
    private boolean sucess;

    public String getFileBaseID() {
        return fileBaseID;
    }

    public void setFileBaseID(String fileBaseID) {
        this.fileBaseID = fileBaseID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocatPath() {
        return locatPath;
    }

    public void setLocatPath(String locatPath) {
        this.locatPath = locatPath;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Stored as given with no range check, and never recomputed from completeSize and size, so
     * setting only those two leaves getProgress unchanged.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAuto() {
        return auto;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public boolean isFinish() {
        return finish;
    }

    /**
     * Finish and sucess are independent flags, so a task can be marked finished while isSucess
     * stays false.
     */
    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    public boolean isSucess() {
        return sucess;
    }

    public void setSucess(boolean sucess) {
        this.sucess = sucess;
    }
}

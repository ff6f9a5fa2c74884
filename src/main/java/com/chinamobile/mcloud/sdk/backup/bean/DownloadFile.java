/*
 * A plain record of one downloaded cloud file: content id, local download and preview paths,
 * digest, parent id and task type. toString prints every field.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

/**
 * A downloaded cloud file: where its copy and its preview were saved locally.
 */
public class DownloadFile {

    private String contentId;
    private String downloadPath;
    private String previewPath;
    private String digest;
    private String parentId;
    private int taskType;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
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

    @Override
    public String toString() {
        // Null fields print as "null", and every field is printed as it is, with nothing shortened
        // or left out.
        return "DownloadFile{contentId=" + contentId + ", downloadPath=" + downloadPath + ", previewPath="
                + previewPath + ", digest=" + digest + ", parentId=" + parentId + ", taskType=" + taskType + "}";
    }
}

/*
 * Holds one cloud picture or video for the viewers: its ids and paths in the cloud, the local and
 * download paths, three present URLs, a thumbnail URL, size, update time, safe state and sharing
 * details. It has no logic. Each field is read and written through plain accessors, with two
 * exceptions: downloadPath has only a setter, and isAllowCellular is a public field with no
 * accessors.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

/**
 * A cloud picture or video as the viewers show it, with the local copy to show when there is one.
 */
public class CloudMedia {

    private String fileId;
    private String fileName;
    private int contentType;
    private String digest;
    private String idPath;
    private String fullPathName;
    private String localPath;
    /**
     * Written only by setDownloadPath. No getter is declared, so the value cannot be read back
     * through this class.
     */
    private String downloadPath;
    private String parentCatalogID;
    private String presentURL;
    private String presentHURL;
    private String presentLURL;
    private int shareType;
    private long size;
    private String thumbnailURL;
    private long updateTime;
    private int safeState;
    /**
     * recShare and sentShare are separate flags, and nothing here stops both from being true at
     * once.
     */
    private boolean recShare;
    private boolean sentShare;
    private String sharer;
    /**
     * Public field read and written directly, false until set.
     */
    public boolean isAllowCellular;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getIdPath() {
        return idPath;
    }

    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    public String getFullPathName() {
        return fullPathName;
    }

    public void setFullPathName(String fullPathName) {
        this.fullPathName = fullPathName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getParentCatalogID() {
        return parentCatalogID;
    }

    public void setParentCatalogID(String parentCatalogID) {
        this.parentCatalogID = parentCatalogID;
    }

    public String getPresentURL() {
        return presentURL;
    }

    public void setPresentURL(String presentURL) {
        this.presentURL = presentURL;
    }

    public String getPresentHURL() {
        return presentHURL;
    }

    public void setPresentHURL(String presentHURL) {
        this.presentHURL = presentHURL;
    }

    public String getPresentLURL() {
        return presentLURL;
    }

    public void setPresentLURL(String presentLURL) {
        this.presentLURL = presentLURL;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSafeState() {
        return safeState;
    }

    public void setSafeState(int safeState) {
        this.safeState = safeState;
    }

    public boolean isRecShare() {
        return recShare;
    }

    public void setRecShare(boolean recShare) {
        this.recShare = recShare;
    }

    public boolean isSentShare() {
        return sentShare;
    }

    public void setSentShare(boolean sentShare) {
        this.sentShare = sentShare;
    }

    public String getSharer() {
        return sharer;
    }

    public void setSharer(String sharer) {
        this.sharer = sharer;
    }
}

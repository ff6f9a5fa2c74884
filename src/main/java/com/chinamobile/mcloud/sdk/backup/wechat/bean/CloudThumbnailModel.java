/*
 * Holds the fields of one cached cloud thumbnail and does nothing else. Only contentID and
 * fileVersion have getters; the other fields can be set but not read through this class.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.bean;

/**
 * Cached thumbnail of a cloud content in the WeChat backup list.
 */
public class CloudThumbnailModel {

    private String contentID;
    private String digest;
    /**
     * This is a primitive long, so it reads 0 until setFileVersion is called, never null.
     */
    private long fileVersion;
    private String rootCatalogId;
    private String updateTime;
    private String bigPicUrl;
    private String name;

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public long getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(long fileVersion) {
        this.fileVersion = fileVersion;
    }

    public void setRootCatalogId(String rootCatalogId) {
        this.rootCatalogId = rootCatalogId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setBigPicUrl(String bigPicUrl) {
        this.bigPicUrl = bigPicUrl;
    }

    public void setName(String name) {
        this.name = name;
    }
}

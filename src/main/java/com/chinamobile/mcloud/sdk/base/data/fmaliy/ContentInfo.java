/*
 * Holds one item of a family album as the service returns it, with its size and type, three
 * thumbnail and three preview URLs, and its times.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * A content of a family album.
 */
public class ContentInfo implements Serializable {
    public String contentID;
    public String contentName;
    public String contentSuffix;
    public long contentSize;
    public int contentType;
    public String parentCatalogId;
    public String thumbnailURL;
    public String midthumbnailURL;
    public String bigthumbnailURL;
    public String presentURL;
    public String presentLURL;
    public String presentHURL;
    public String extInfo;
    public int ETagOprType;
    public String createTime;
    public String updateTime;
    public String uploadTime;

    /**
     * This is the only field with a getter; every other field is read directly.
     */
    public String getBigthumbnailURL() {
        return bigthumbnailURL;
    }
}

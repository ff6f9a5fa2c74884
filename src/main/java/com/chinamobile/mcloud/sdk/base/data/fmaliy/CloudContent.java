/*
 * Holds one family-cloud file as the service returns it: identity and name, a numeric size and
 * type, its parent catalog, three thumbnail sizes and two preview URLs, extra info, and creation
 * and change times.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * A content of a family cloud.
 */
public class CloudContent implements Serializable {
    public String contentID;
    public String contentName;
    public String contentSuffix;
    public long contentSize;
    public long contentType;
    public String parentCatalogID;
    public String thumbnailURL;
    public String midthumbnailURL;
    public String bigthumbnailURL;
    public String presentURL;
    public String presentHURL;
    public String extInfo;
    public int ETagOprType;
    public String createTime;
    public String lastUpdateTime;
    /**
     * The member who uploaded the content.
     */
    public CommonAccountInfo commonAccountInfo;
}

package com.chinamobile.mcloud.sdk.base.data;

import java.io.Serializable;

/**
 * A content or catalog named in a share-group news entry.
 */
public class McsDynamicContentInfo implements Serializable {
    public String contentType;
    public String contentID;
    public String contentName;
    public String contentSize;
    public long userContentType;
    public String thumbnailURL;
    public String bigthumbnailURL;
    public String presentURL;
}

/*
 * Maps one mcsContentInfo XML element onto a personal-cloud file: its ids and name, size, parent
 * catalog, picture and preview URLs, and times. Strict is false, so elements the class lacks are
 * skipped. Every field is optional, so a missing element leaves the field null, or 0 for the
 * numeric type.
 */
package com.chinamobile.mcloud.sdk.base.data;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A content (file) of the personal cloud.
 */
@Root(name = "mcsContentInfo", strict = false)
public class McsContentInfo implements Serializable {
    @Element(name = "contentID", required = false)
    public String contentID;
    @Element(name = "contentName", required = false)
    public String contentName;
    @Element(name = "contentSuffix", required = false)
    public String contentSuffix;
    /**
     * The size arrives as text, unlike the long sizes of the family-cloud content types, so parse
     * it before doing arithmetic.
     */
    @Element(name = "contentSize", required = false)
    public String contentSize;
    @Element(name = "contentType", required = false)
    public long contentType;
    @Element(name = "parentCatalogId", required = false)
    public String parentCatalogId;
    @Element(name = "thumbnailURL", required = false)
    public String thumbnailURL;
    @Element(name = "bigthumbnailURL", required = false)
    public String bigthumbnailURL;
    @Element(name = "presentURL", required = false)
    public String presentURL;
    @Element(name = "presentLURL", required = false)
    public String presentLURL;
    @Element(name = "presentHURL", required = false)
    public String presentHURL;
    @Element(name = "updateTime", required = false)
    public String updateTime;
    @Element(name = "uploadTime", required = false)
    public String uploadTime;
}

/*
 * Holds one row of the family-cloud list as either a catalog or a content. The list screen sets
 * one part per row and checks the catalog first when a row is tapped, so a row with both parts set
 * acts as a catalog.
 */
package com.chinamobile.mcloud.sdk.common.data;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import java.io.Serializable;

/**
 * One row of a family-cloud file list: a catalog or a content.
 */
public class CloudSdkFamilyFileInfoModel implements Serializable {
    private CloudCatalogInfo catalogInfo;
    private CloudContent contentInfo;

    public CloudCatalogInfo getCatalogInfo() {
        return catalogInfo;
    }

    public void setCatalogInfo(CloudCatalogInfo catalogInfo) {
        this.catalogInfo = catalogInfo;
    }

    public CloudContent getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(CloudContent contentInfo) {
        this.contentInfo = contentInfo;
    }
}

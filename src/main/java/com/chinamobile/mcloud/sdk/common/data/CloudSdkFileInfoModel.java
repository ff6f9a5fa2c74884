package com.chinamobile.mcloud.sdk.common.data;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import java.io.Serializable;

/**
 * One row of a personal-cloud file list: a catalog or a content.
 */
public class CloudSdkFileInfoModel implements Serializable {
    private McsCatalogInfo catalogInfo;
    private McsContentInfo contentInfo;

    public McsCatalogInfo getCatalogInfo() {
        return catalogInfo;
    }

    public void setCatalogInfo(McsCatalogInfo catalogInfo) {
        this.catalogInfo = catalogInfo;
    }

    public McsContentInfo getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(McsContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }
}

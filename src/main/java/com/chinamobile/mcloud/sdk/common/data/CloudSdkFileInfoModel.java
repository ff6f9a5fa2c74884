/*
 * Holds one row of a personal-cloud list as a catalog or a content, typed by the catalog and
 * content subclasses in use. Nothing here stops both parts from being set, or both from being
 * null.
 */
package com.chinamobile.mcloud.sdk.common.data;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import java.io.Serializable;

/**
 * One row of a personal-cloud file list: a catalog or a content.
 */
public class CloudSdkFileInfoModel<C extends McsCatalogInfo, T extends McsContentInfo> implements Serializable {
    private C catalogInfo;
    private T contentInfo;

    public C getCatalogInfo() {
        return catalogInfo;
    }

    public void setCatalogInfo(C catalogInfo) {
        this.catalogInfo = catalogInfo;
    }

    public T getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(T contentInfo) {
        this.contentInfo = contentInfo;
    }
}

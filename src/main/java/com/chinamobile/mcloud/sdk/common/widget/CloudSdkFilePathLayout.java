/*
 * Adapts the generic path bar to personal-cloud catalogs. The base class gets from these overrides
 * how to create an McsCatalogInfo, how to read and write its ID and name, and which ID to use as
 * the root when none is given. The getters tolerate a null entry; the setters do not.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;

/**
 * The path bar of a personal-cloud file list, rooted at the user's disk root catalog.
 */
public class CloudSdkFilePathLayout extends CloudSdkBaseFilePathLayout<McsCatalogInfo> {

    /**
     * The personal cloud's root catalog.
     */
    public static final String ROOT_CATALOG_ID = "00019700101000000001";

    public CloudSdkFilePathLayout(Context context) {
        super(context);
    }

    public CloudSdkFilePathLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudSdkFilePathLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected McsCatalogInfo newCatalogInfo(String id, String name) {
        McsCatalogInfo info = new McsCatalogInfo();
        info.catalogID = id;
        info.catalogName = name;
        return info;
    }

    @Override
    protected String getCatalogId(McsCatalogInfo info) {
        // A null entry gives a null ID rather than throwing, so callers can pass an empty path
        // slot.
        return info == null ? null : info.catalogID;
    }

    @Override
    protected String getCatalogName(McsCatalogInfo info) {
        return info == null ? null : info.catalogName;
    }

    @Override
    protected void setCatalogId(McsCatalogInfo info, String id) {
        // Unlike the getters, this has no null check, so the entry must be non-null.
        info.catalogID = id;
    }

    @Override
    protected void setCatalogName(McsCatalogInfo info, String name) {
        info.catalogName = name;
    }

    @Override
    protected String defaultRootCatalogId() {
        return ROOT_CATALOG_ID;
    }
}

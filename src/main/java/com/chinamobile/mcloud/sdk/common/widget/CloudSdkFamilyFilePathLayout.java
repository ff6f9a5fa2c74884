/*
 * A path bar for family-cloud catalogs. It fills in the base layout's hooks by reading and writing
 * the catalogID and catalogName fields of CloudCatalogInfo, and it starts from a root with an
 * empty id. getFamilyFilePathIdParam passes on the base path string unchanged.
 */
package com.chinamobile.mcloud.sdk.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;

/**
 * The path bar of a family-cloud file list. The family service takes a catalog by its full path
 * of ids (getFamilyFilePathIdParam).
 */
public class CloudSdkFamilyFilePathLayout extends CloudSdkBaseFilePathLayout<CloudCatalogInfo> {

    public CloudSdkFamilyFilePathLayout(Context context) {
        super(context);
    }

    public CloudSdkFamilyFilePathLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloudSdkFamilyFilePathLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getFamilyFilePathIdParam() {
        // The empty root id is left out, so opening catalogs "a" then "b" gives "a/b".
        return getPathIdParam();
    }

    @Override
    protected CloudCatalogInfo newCatalogInfo(String id, String name) {
        CloudCatalogInfo info = new CloudCatalogInfo();
        info.catalogID = id;
        info.catalogName = name;
        return info;
    }

    @Override
    protected String getCatalogId(CloudCatalogInfo info) {
        // The getters take null and return null; the setters need a non-null info.
        return info == null ? null : info.catalogID;
    }

    @Override
    protected String getCatalogName(CloudCatalogInfo info) {
        return info == null ? null : info.catalogName;
    }

    @Override
    protected void setCatalogId(CloudCatalogInfo info, String id) {
        info.catalogID = id;
    }

    @Override
    protected void setCatalogName(CloudCatalogInfo info, String name) {
        info.catalogName = name;
    }

    @Override
    protected String defaultRootCatalogId() {
        // Called from the base constructor before this class's own setup, so it only returns a
        // constant.
        return "";
    }
}

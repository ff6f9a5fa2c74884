/*
 * Response pairing the call result with the new catalog. The catalog field is private and has no
 * setter, so only the class itself or reflection can fill it.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;

import java.io.Serializable;

/**
 * The catalog created in a family cloud.
 */
public class CreateCloudDocRsp implements Serializable {
    public Result result;
    private CloudCatalogInfo catalogInfo;

    public CloudCatalogInfo getCatalogInfo() {
        return catalogInfo;
    }
}

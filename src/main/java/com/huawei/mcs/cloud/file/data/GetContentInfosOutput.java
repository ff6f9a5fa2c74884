package com.huawei.mcs.cloud.file.data;

import com.huawei.mcs.cloud.file.data.ContentInfo;

/**
 * Catalogs and files the details request returned.
 */
public class GetContentInfosOutput {
    public com.huawei.mcs.cloud.file.data.CatalogInfo[] a;
    public ContentInfo[] b;
}

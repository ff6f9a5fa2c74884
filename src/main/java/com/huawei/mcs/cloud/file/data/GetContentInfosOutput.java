package com.huawei.mcs.cloud.file.data;


/**
 * Catalogs and files the details request returned.
 */
public class GetContentInfosOutput {
    public CatalogInfo[] a;
    public ContentInfo[] b;
}

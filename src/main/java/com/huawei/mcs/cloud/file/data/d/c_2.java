package com.huawei.mcs.cloud.file.data.d;

import com.huawei.mcs.cloud.file.data.ContentInfo;

/**
 * Catalogs and files the details request returned.
 */
public class c_2 {
    public com.huawei.mcs.cloud.file.data.a[] a;
    public ContentInfo[] b;
}

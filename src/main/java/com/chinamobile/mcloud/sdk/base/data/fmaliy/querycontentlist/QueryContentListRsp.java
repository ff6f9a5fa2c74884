package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudContent;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;
import java.util.List;

/**
 * A page of a family-cloud catalog; path is the catalog's full id path.
 */
public class QueryContentListRsp implements Serializable {
    public Result result;
    public String path;
    public List<CloudCatalogInfo> cloudCatalogList;
    public List<CloudContent> cloudContentList;
}

/*
 * Response holding the call result and a list of family-cloud catalogs, each with an id, a name
 * and a last update time.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.getCatalogInfos;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;
import java.util.List;

/**
 * The catalogs found.
 */
public class GetCatalogInfosRsp implements Serializable {
    public Result result;
    public List<CloudCatalogInfo> catalogInfoList;
}

/*
 * Request body naming the acting account, the family cloud, the catalog path and type, the sort
 * direction and key, and a PageInfo that chooses page size and number.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.querycontentlist;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import java.io.Serializable;

/**
 * Asks for a page of a family-cloud catalog.
 */
public class QueryContentListReq implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public String cloudID;
    public String path;
    public int catalogType;
    public int sortDirection;
    public int contentSortType;
    public PageInfo pageInfo;
}

/*
 * Response holding the call result, a list of family-cloud news lines and the total count of news
 * lines.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.querydynamicinfolist;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.DynamicInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;
import java.util.List;

/**
 * Family-cloud news.
 */
public class QueryDynamicInfoListRsp implements Serializable {
    public Result result;
    public List<DynamicInfo> dynamicInfoList;
    public int totalCount;
}

package com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.FamilyCloud;

import java.io.Serializable;
import java.util.List;

/**
 * Family clouds of the user.
 */
public class QueryFamilyCloudRsp implements Serializable {
    public Result result;
    public int totalCount;
    /** The family clouds, first page. */
    public List<FamilyCloud> cloudList;
}

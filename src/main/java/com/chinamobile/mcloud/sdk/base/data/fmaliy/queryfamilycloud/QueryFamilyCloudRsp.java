package com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;

/**
 * Family clouds of the user.
 */
public class QueryFamilyCloudRsp implements Serializable {
    public Result result;
    public int totalCount;
}

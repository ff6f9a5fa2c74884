/*
 * Response holding the call result and the family-cloud space, total and used, in the service's
 * own unit.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.ServiceDiskInfo;
import java.io.Serializable;

/**
 * Family-cloud facts of the user.
 */
public class GetUserInfoRsp implements Serializable {
    public Result result;
    public ServiceDiskInfo serviceDiskInfo;
}

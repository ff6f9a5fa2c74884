package com.chinamobile.mcloud.sdk.base.data.register;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;

/**
 * Answer of the account check.
 */
public class McsRegisterRsp implements Serializable {
    public Result result;
}

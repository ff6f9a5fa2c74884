package com.chinamobile.mcloud.sdk.base.data.register;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import java.io.Serializable;

/**
 * Asks whether the user's family-cloud account is open (opens it when not).
 */
public class McsRegisterReq implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public String token;
}

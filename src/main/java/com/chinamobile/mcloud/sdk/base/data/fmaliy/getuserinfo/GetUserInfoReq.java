/*
 * Request body listing the accounts to look up, so several accounts can be asked about in one
 * call.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.getuserinfo;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Asks for family-cloud facts of accounts.
 */
public class GetUserInfoReq implements Serializable {
    public List<CommonAccountInfo> commonAccountInfoList;
}

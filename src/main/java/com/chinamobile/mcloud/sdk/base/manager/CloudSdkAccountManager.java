/*
 * Keeps one process-wide UserInfo, filled from its cache on first use; saveUserInfo writes login
 * response data into that same instance.
 */
package com.chinamobile.mcloud.sdk.base.manager;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;

public class CloudSdkAccountManager {
    private static UserInfo userInfo;
    public static UserInfo getUserInfo(){
        // Lazy creation means the first caller triggers getCache, and every later call returns the
        // same instance without reloading.
        if(userInfo==null){
            userInfo = new UserInfo();
            userInfo.getCache();
        }
        return userInfo;
    }
    public static void saveUserInfo(McsThirdLoginRsp data) {
        getUserInfo().saveData(data);
    }

}

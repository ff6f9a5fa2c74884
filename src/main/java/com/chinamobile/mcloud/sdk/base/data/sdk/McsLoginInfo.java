/*
 * Holds a user's login credentials and client identification as plain public fields with no
 * behaviour; cloudModuleTypes starts as a one-element array holding ALL, and memberLinkUrl starts
 * as an empty string rather than null.
 */
package com.chinamobile.mcloud.sdk.base.data.sdk;

/**
 * 用户信息实体
 *
 */
public class McsLoginInfo
{
    /**
     * SSO_TOKEN
     */
    public String ssoToken;

    /**
     * OSSO_KEY
     */
    public String ssoKey;

    /**
     * 虚拟账户PASSID
     */
    public String passid;

    /**
     * pinType
     */
    public long pintype;

    /**
     * 机器唯一标识
     */
    public String cpid;

    /**
     * clientType
     */
    public String clientType;

    /**
     * 版本号
     */
    public String versionCode;

    /**
     * channelId 渠道号
     */
    public String channel;

    /**
     * 设置模块列表
     */
    public McsCloudModuleType[] cloudModuleTypes = {McsCloudModuleType.ALL};

    public String memberLinkUrl = "";
}

/*
 * Simple XML fills each field from the element of the same name and ignores all others. resultCode
 * starts at -1, so an answer without that element never reads as success. Missing text elements
 * leave their fields null, and serverinfo is read as a nested McsServiceInfo.
 */
package com.chinamobile.mcloud.sdk.base.data.thirdlogin;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of the third-party login (XML "root"); resultCode 0 is success.
 */
@Root(name = "root", strict = false)
public class McsThirdLoginRsp {
    @Element(name = "resultCode", required = false)
    public int resultCode = -1;
    @Element(name = "account", required = false)
    public String account;
    @Element(name = "token", required = false)
    public String token;
    @Element(name = "userid", required = false)
    public String userid;
    @Element(name = "areaCode", required = false)
    public String areaCode;
    @Element(name = "provCode", required = false)
    public String provCode;
    @Element(name = "serverinfo", required = false)
    public McsServiceInfo serverinfo;
}

/*
 * Holds the login fields that loginSdk copies into the SDK's login info.
 */
package cn.soldalix.mcscloud;

public class MLoginInfo {
    public String passid;
    public String ssoToken;
    public String cpid;
    public int versionCode;
    public String clientType;
    public long pintype;
    public String ssoKey;
    public String channel;
}

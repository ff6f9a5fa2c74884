package com.chinamobile.mcloud.sdk.base.account;

import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;

/**
 * The logged-in cloud user: account, token and the codes the service gave at login. Kept in the
 * SDK's settings so a session survives a restart.
 */
public class UserInfo {

    private static final String KEY_ACCOUNT = "key_user_info_account";
    private static final String KEY_TOKEN = "key_user_info_token";
    private static final String KEY_USER_ID = "key_user_info_userid";
    private static final String KEY_AREA_CODE = "key_user_info_area_code";
    private static final String KEY_PROV_CODE = "key_user_info_prov_code";

    private String account = "";
    private String token = "";
    private String userid = "";
    private String areaCode = "";
    private String provCode = "";

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public String getUserid() {
        return userid;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getProvCode() {
        return provCode;
    }

    /**
     * Loads the saved user, if any.
     */
    public void getCache() {
        account = SharePreferencesUtil.getString(KEY_ACCOUNT, "");
        token = SharePreferencesUtil.getString(KEY_TOKEN, "");
        userid = SharePreferencesUtil.getString(KEY_USER_ID, "");
        areaCode = SharePreferencesUtil.getString(KEY_AREA_CODE, "");
        provCode = SharePreferencesUtil.getString(KEY_PROV_CODE, "");
    }

    /**
     * Takes the user from a login answer and saves it.
     */
    public void saveData(McsThirdLoginRsp rsp) {
        if (rsp == null) {
            return;
        }
        account = nonNull(rsp.account);
        token = nonNull(rsp.token);
        userid = nonNull(rsp.userid);
        areaCode = nonNull(rsp.areaCode);
        provCode = nonNull(rsp.provCode);
        SharePreferencesUtil.putString(KEY_ACCOUNT, account);
        SharePreferencesUtil.putString(KEY_TOKEN, token);
        SharePreferencesUtil.putString(KEY_USER_ID, userid);
        SharePreferencesUtil.putString(KEY_AREA_CODE, areaCode);
        SharePreferencesUtil.putString(KEY_PROV_CODE, provCode);
    }

    /**
     * Keeps a renewed token in place of the current one.
     */
    public void updateToken(String newToken) {
        if (newToken == null || newToken.length() == 0) {
            return;
        }
        token = newToken;
        SharePreferencesUtil.putString(KEY_TOKEN, token);
    }

    /**
     * Forgets the saved user.
     */
    public void clearCache() {
        SharePreferencesUtil.remove(KEY_ACCOUNT);
        SharePreferencesUtil.remove(KEY_TOKEN);
        SharePreferencesUtil.remove(KEY_USER_ID);
        SharePreferencesUtil.remove(KEY_AREA_CODE);
        SharePreferencesUtil.remove(KEY_PROV_CODE);
    }

    /**
     * Forgets the user held in memory.
     */
    public void clearUserInfo() {
        account = "";
        token = "";
        userid = "";
        areaCode = "";
        provCode = "";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}

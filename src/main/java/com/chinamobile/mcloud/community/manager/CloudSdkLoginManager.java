/*
 * Signs a user in to the cloud SDK in two network stages and reports the outcome through one
 * CloudSdkLoginCallback. login() stores the caller's McsLoginInfo and callback, then doLogin()
 * posts an XML third-party login request, decrypts and parses the reply, saves the returned
 * account and server URLs, and calls register(). register() posts a JSON account-opening query,
 * and a good result there ends the flow with onLoginSuccess. Every failure goes through
 * doLoginFailed, which deletes the stored McsLoginInfo before reporting a code and message. The
 * singleton keeps a single callback field, so each login() call replaces the listener of any
 * earlier attempt.
 */
package com.chinamobile.mcloud.community.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.McsGetAdvertRsp;
import com.chinamobile.mcloud.sdk.base.data.register.McsRegisterReq;
import com.chinamobile.mcloud.sdk.base.data.register.McsRegisterRsp;
import com.chinamobile.mcloud.sdk.base.data.sdk.McsLoginInfo;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsServiceInfo;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginReq;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkApplication;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.CipherUtil;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.SystemUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.trans.TransferUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class CloudSdkLoginManager {

    // 登录失败原因
    private static final int CODE_USERNAME_EMPTY = 1;
    /**
     * Codes passed to onLoginFailed: 1 and 2 come from the input checks in doLogin, 3 to 5 from
     * the login request, and 6 from the register query; 4 covers both a missing body and a
     * non-zero resultCode.
     */
    private static final int CODE_PASSWORD_EMPTY = 2;
    private static final int CODE_INTERNET_FAILED = 3;
    private static final int CODE_RESPONSE_ERROR = 4;
    private static final int CODE_PARSE_FAILED = 5;
    private static final int CODE_REGISTER_FAILED = 6;

    private static CloudSdkLoginManager instance;

    /**
     * Set by login() and shared by both request stages; every call site checks for null, so
     * results are dropped when no listener was given.
     */
    private CloudSdkLoginCallback mCallback;

    /**
     * Creates the instance lazily and checks again inside the class lock, so two threads racing on
     * first use create only one instance.
     */
    public static CloudSdkLoginManager getInstance() {
        if (instance == null) {
            synchronized (CloudSdkLoginManager.class) {
                if (instance == null) {
                    instance = new CloudSdkLoginManager();
                }
            }
        }
        return instance;
    }

    private CloudSdkLoginManager() {

    }

    /**
     * Builds the decryption key from fields of the same request that was sent. For pinType "9" the
     * key is the upper-cased MD5 of the upper-cased secInfo followed by clientkey_decrypt. For any
     * other pinType it is the upper-cased MD5 of the upper-cased MD5 of dycpwd followed by
     * clientkey_decrypt. The response body is then decrypted with that key.
     */
    private String decodeThirdLoginXml(String response, McsThirdLoginReq req) {
        String pinType = req.pinType;
        String secInfo = req.secInfo;
        String dycpwd = req.dycpwd;
        String clientkey_decrypt = req.clientkey_decrypt;
        String local;
        if (pinType.equals("9")) {
            local = SystemUtil.stringToMD5((secInfo.toUpperCase() + clientkey_decrypt)).toUpperCase();
        } else {
            local = SystemUtil.stringToMD5((SystemUtil.stringToMD5(dycpwd).toUpperCase() + clientkey_decrypt)).toUpperCase();
        }
        return CipherUtil.decrypt(local, response);
    }

    private void doLogin(McsLoginInfo info) {
        String passid = info.passid;
        String ssoToken = info.ssoToken;
        // passid is required only when pintype is 9, but ssoToken is required for every pin type.
        if (info.pintype == 9 && TextUtils.isEmpty(passid)) {
            doLoginFailed(CODE_USERNAME_EMPTY, "登录账号不能为空");
            return;
        }
        if (TextUtils.isEmpty(ssoToken)) {
            doLoginFailed(CODE_PASSWORD_EMPTY, "登录密码不能为空");
            return;
        }
        // MainDataManager reads these two keys for its advert headers and request body.
        SharePreferencesUtil.putString("channel", info.channel);
        SharePreferencesUtil.putString("mcs_VersionCode", info.versionCode);
        McsThirdLoginReq aReq = new McsThirdLoginReq();
        aReq.msisdn = passid;
        aReq.dycpwd = ssoToken;
        // Only the pinType "9" branch of decodeThirdLoginXml uses this digest.
        aReq.secInfo = SystemUtil.computeDigest(aReq.dycpwd);
        aReq.version = info.versionCode;
        aReq.clientType = info.clientType;
        aReq.cpid = info.cpid;
        aReq.pinType = String.valueOf(info.pintype);
        aReq.loginMode = "0";
        aReq.clientkey_decrypt = info.ssoKey;
        // onLogin fires only after both checks pass, so an empty-input failure reports
        // onLoginFailed with no onLogin before it.
        if (mCallback != null) {
            mCallback.onLogin();
        }
        Logger.e("===登录===", "请求登录...");
        CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkBaseUrlConfig.BASE_URL_LOGIN + "tellin/thirdlogin.do", XmlUtil.Object2XmlString(aReq), null,
                new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        e.printStackTrace();
                        Logger.e("===登录===", "请求登录失败...");
                        doLoginFailed(CODE_INTERNET_FAILED, "通信失败");
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        Logger.e("===登录===", "请求登录成功...");
                        ResponseBody body = response.body();
                        if (body == null) {
                            Logger.e("===登录===", "请求登录body == null");
                            doLoginFailed(CODE_RESPONSE_ERROR, "返回数据错误");
                            return;
                        }
                        String s;
                        try {
                            s = body.string();
                        } catch (IOException e) {
                            // A body read error is sent through the same path as a connection
                            // failure and reported as code 3.
                            onFailure(call, e);
                            return;
                        }
                        // aReq is the request captured from doLogin, so decryption uses the same
                        // token and key that built the request.
                        String local = decodeThirdLoginXml(s, aReq);
                        McsThirdLoginRsp rsp = XmlUtil.xml2Object(local, McsThirdLoginRsp.class);
                        if (rsp == null) {
                            Logger.e("===登录===", "请求登录数据解析失败");
                            doLoginFailed(CODE_PARSE_FAILED, "登录返回数据解析失败");
                            return;
                        }
                        if (rsp.resultCode == 0) {
                            Logger.e("===登录===", "存储登录数据");
                            // The overload taking McsThirdLoginRsp is chosen here, not the public
                            // one. register() reads the account and token from
                            // CloudSdkAccountManager.getUserInfo(), so it runs only after the
                            // response is saved.
                            saveLoginInfo(rsp);
                            register();
                        } else {
                            doLoginFailed(CODE_RESPONSE_ERROR, "登录失败:" + rsp.resultCode);
                        }
                    }
                }
        );
    }

    /**
     * Removes the McsLoginInfo saved by login() so it does not outlive a failed attempt. A null
     * message is sent to the listener as "".
     */
    private void doLoginFailed(int code, String msg) {
        moveLoginInfo();
        if (mCallback != null) {
            mCallback.onLoginFailed(code, msg == null ? "" : msg);
        }
    }

    private void doLoginSuccess() {
        if (mCallback != null) {
            mCallback.onLoginSuccess();
        }
    }

    /**
     * Second stage: asks the account-opening endpoint about the account just saved, with headers
     * carrying its account and token.
     */
    private void register() {
        // 根据已有的 userInfo 请求开户查询接口
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        CommonAccountInfo commonAccountInfo = new CommonAccountInfo();
        commonAccountInfo.account = userInfo.getAccount();
        commonAccountInfo.accountType = "1";
        McsRegisterReq req = new McsRegisterReq();
        req.commonAccountInfo = commonAccountInfo;
        req.token = userInfo.getToken();
        Map<String, String> headers = NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
        String requestBody = JsonUtil.object2JsonString(req);
        Logger.e("===登录===", "查询开户...");
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/register", requestBody, headers,
                new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        e.printStackTrace();
                        Logger.e("===登录===", "查询开户失败");
                        // Undoes the account state saved after the login stage before reporting
                        // code 6.
                        CloudSdkAccountManager.getUserInfo().clearCache();
                        CloudSdkAccountManager.getUserInfo().clearUserInfo();
                        doLoginFailed(CODE_REGISTER_FAILED, "开户查询通信失败");
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) {
                        Logger.e("===登录===", "查询开户成功");
                        McsRegisterRsp rsp = JsonUtil.parseObject(response, McsRegisterRsp.class);
                        // Only a parsed response whose result code is the string "0" succeeds. A
                        // null response, a missing result or any other code is treated the same as
                        // a failure.
                        if (rsp == null || rsp.result == null || !"0".equals(rsp.result.getResultCode())) {
                            Logger.e("===登录===", "查询开户结果失败");
                            CloudSdkAccountManager.getUserInfo().clearCache();
                            CloudSdkAccountManager.getUserInfo().clearUserInfo();
                            doLoginFailed(CODE_REGISTER_FAILED, "开户查询结果失败");
                            return;
                        }
                        doLoginSuccess();
                    }
                }
        );
    }

    /**
     * Stores the account from the login reply and moves the shared ISBO and charge server URLs to
     * values the server supplies. An empty isboUrl or chargeUrl keeps the previous static value,
     * and these statics affect later requests that read them.
     */
    private void saveLoginInfo(McsThirdLoginRsp rsp) {
        CloudSdkAccountManager.saveUserInfo(rsp);
        McsServiceInfo info = rsp.serverinfo;
        if (info != null) {
            CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER = TextUtils.isEmpty(info.isboUrl) ? CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER : rsp.serverinfo.isboUrl;
            CloudSdkBaseUrlConfig.VSBO_SERVERL = TextUtils.isEmpty(rsp.serverinfo.chargeUrl) ? CloudSdkBaseUrlConfig.VSBO_SERVERL : rsp.serverinfo.chargeUrl;
        }
    }

    /**
     * @description 清除缓存
     **/
    public void clearCache() {
        // Nothing is cleared when no global context exists.
        Context context = CloudSdkApplication.getInstance().getGlobalContext();
        if (context != null) {
            //清除缓存
            TransferUtil.clearTransferCache(context);
            Glide.get(context).clearMemory();
            Glide.get(context).clearDiskCache();
        }
    }

    /**
     * @description 获取渠道号
     **/
    public String getChannel() {
        // Returns "000" when nothing is stored under "channel". doLogin writes this key and
        // loginOut sets it to "".
        return SharePreferencesUtil.getString("channel", "000");
    }

    /**
     * Reads the object saved by saveLoginInfo(McsLoginInfo); doLoginFailed and loginOut remove it
     * through moveLoginInfo.
     */
    public McsLoginInfo getLoginInfo() {
        return SharePreferencesUtil.getObject("key_save_sdk_login_info", McsLoginInfo.class);
    }

    /**
     * Both conditions must hold: a global context exists and the account holds a non-empty token.
     */
    public boolean isLogin() {
        return CloudSdkApplication.getInstance().getGlobalContext() != null
                && !TextUtils.isEmpty(CloudSdkAccountManager.getUserInfo().getToken());
    }

    public void login(McsLoginInfo info, CloudSdkLoginCallback callback) {
        // The info is saved before doLogin runs, so a validation failure there removes it again
        // right away.
        saveLoginInfo(info);
        mCallback = callback;
        doLogin(info);
    }

    public void loginOut() {
        // Clears the channel, the account, the SDK module and its activities, then the stored
        // login info.
        SharePreferencesUtil.putString("channel", "");
        CloudSdkAccountManager.getUserInfo().clearCache();
        CloudSdkAccountManager.getUserInfo().clearUserInfo();
        CloudSdkApplication.getInstance().signOutModule();
        CloudSdkLifeCycleManager.getInstance().clearAllSdkActivity();
        moveLoginInfo();
    }

    public void moveLoginInfo() {
        SharePreferencesUtil.remove("key_save_sdk_login_info");
    }

    /**
     * @description 请求功能卡广告
     **/
    public void requestAdvertForCard() {
        // Asks for the card advert and then the main-screen advert whatever the first result is.
        // The main-screen request ends in onLoginSuccess on either outcome, and MainDataManager
        // caches both results.
        MainDataManager.getInstance().requestAdvertForCard(new MainDataManager.AdvertCallback() {
            @Override
            public void onSuccess(McsGetAdvertRsp rsp) {
                requestAdvertForMainActivity();
            }

            @Override
            public void onFailed() {
                requestAdvertForMainActivity();
            }
        });
    }

    public void requestAdvertForMainActivity() {
        // 请求首页广告
        MainDataManager.getInstance().requestAdvertForMainActivity(new MainDataManager.AdvertCallback() {
            @Override
            public void onSuccess(McsGetAdvertRsp rsp) {
                doLoginSuccess();
            }

            @Override
            public void onFailed() {
                doLoginSuccess();
            }
        });
    }

    /**
     * A null info is ignored. Otherwise the channel and version code are copied into the static
     * Constant fields, and the whole object is stored under the key that getLoginInfo reads.
     */
    public void saveLoginInfo(McsLoginInfo info) {
        if (info != null) {
            Constant.xhuaweichannedSrc = info.channel;
            Constant.xVersionCode = info.versionCode;
            SharePreferencesUtil.putObject("key_save_sdk_login_info", info);
        }
    }

    /**
     * Listener for login(). In the code here onLogin is sent only after input validation, and
     * onLoginSuccess can also come from the advert chain.
     */
    public interface CloudSdkLoginCallback {
        void onLogin();       // 登录

        void onLoginSuccess();  // 登录成功

        void onLoginFailed(int code, String msg);    // 登录失败

        void onLoginInvalid();  // 登录失效
    }

}

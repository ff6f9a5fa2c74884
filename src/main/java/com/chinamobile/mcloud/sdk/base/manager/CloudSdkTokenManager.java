/*
 * refreshToken builds a small XML body from the token and account and posts it to the AAS refresh
 * address, with headers built from the same pair. The answer is read with two regular expressions
 * on OkHttp's callback thread, not with an XML binder. A failure or refusal is only logged and
 * leaves the saved token unchanged.
 */
package com.chinamobile.mcloud.sdk.base.manager;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Renews the user's token at the authentication service; a renewed token replaces the saved one.
 */
public class CloudSdkTokenManager {

    private static final String TAG = "CloudSdkTokenManager";
    /**
     * Allows spaces and a minus sign, so "<resultCode> -1 </resultCode>" yields "-1". Only the
     * exact text "0" counts as success.
     */
    private static final Pattern RESULT_CODE = Pattern.compile("<resultCode>\\s*(-?\\d+)\\s*</resultCode>");
    /**
     * Takes the text up to the next "<"; it is trimmed before being saved.
     */
    private static final Pattern TOKEN = Pattern.compile("<token>([^<]*)</token>");

    private static CloudSdkTokenManager instance;

    private CloudSdkTokenManager() {
    }

    public static CloudSdkTokenManager getInstance() {
        if (instance == null) {
            synchronized (CloudSdkTokenManager.class) {
                if (instance == null) {
                    instance = new CloudSdkTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Asks for a new token in place of the given one; does nothing without a logged-in user.
     */
    public void refreshToken(final String token) {
        // Read before the request so the answer can be checked against this same account.
        final String account = CloudSdkAccountManager.getUserInfo().getAccount();
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(account)) {
            return;
        }
        // Both values are escaped because they are placed inside XML text.
        String xml = "<root><token>" + escape(token) + "</token><account>" + escape(account) + "</account></root>";
        CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkBaseUrlConfig.BASE_URL_AAS + McsUrlConfig.REFRESH_TOKEN, xml,
                NetworkUtil.constructXMLHeaderWithID(account, token), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Logger.e(TAG, "refreshToken failed: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        // A missing body becomes empty text, which matches neither pattern and so
                        // is refused.
                        String text = body == null ? "" : body.string();
                        Matcher code = RESULT_CODE.matcher(text);
                        Matcher newToken = TOKEN.matcher(text);
                        // Three conditions must hold: the first resultCode is 0, a token element
                        // exists, and the logged-in account is still the one asked for. An answer
                        // that arrives after a logout or account switch is therefore dropped.
                        if (code.find() && "0".equals(code.group(1)) && newToken.find()
                                && account.equals(CloudSdkAccountManager.getUserInfo().getAccount())) {
                            CloudSdkAccountManager.getUserInfo().updateToken(newToken.group(1).trim());
                        } else {
                            Logger.e(TAG, "refreshToken refused");
                        }
                    }
                });
    }

    /**
     * "&" must be replaced first; done last, it would turn the "&lt;" made from "a<b" into
     * "&amp;lt;".
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

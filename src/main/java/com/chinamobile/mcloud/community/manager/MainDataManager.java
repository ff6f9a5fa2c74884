/*
 * Fetches advert content for fixed position codes and caches the latest card and main-screen
 * results in shared preferences as XML. requestAdvert builds headers and an XML McsGetAdvertReq
 * from the stored channel, the stored version code and the current UserInfo, and posts it to the
 * advert server. On each outcome it first updates the cache through saveAdvert, then calls the
 * caller's AdvertCallback. getAdvertForCard and getAdvertForMainActivity parse the cached XML back
 * and return null when nothing is stored. Banner results go only to the callback and are never
 * cached.
 */
package com.chinamobile.mcloud.community.manager;

import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.McsGetAdvertReq;
import com.chinamobile.mcloud.sdk.base.data.getAdvert.McsGetAdvertRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.SharePreferencesUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MainDataManager {

    /**
     * Position codes sent as advertPos; only the first two have a cache key in saveAdvert.
     */
    private static final String TYPE_ADVERT_FOR_FUNCTION_CARD = "5001";
    private static final String TYPE_ADVERT_FOR_MAIN_ACTIVITY = "5002";
    private static final String TYPE_BANNER_FOR_MAIN_ACTIVITY = "5003";

    private static MainDataManager instance;

    /**
     * Lazy singleton with a second check inside the class lock, so only one instance is created.
     */
    public static MainDataManager getInstance() {
        if (instance == null) {
            synchronized (MainDataManager.class) {
                if (instance == null) {
                    instance = new MainDataManager();
                }
            }
        }
        return instance;
    }

    private final String LOG_TAG = MainDataManager.class.getSimpleName();

    private MainDataManager() {

    }

    /**
     * The channel and version come from the keys CloudSdkLoginManager.doLogin writes, and default
     * to "" when missing. The account and area codes come from the current UserInfo.
     */
    private void requestAdvert(final String advertPos, final AdvertCallback callback) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        Map<String, String> headers = new HashMap<>();
        headers.put("x-UserAgent", Constant.xUserAgent);
        headers.put("x-huawei-channelSrc", SharePreferencesUtil.getString("channel", ""));
        headers.put("x-DeviceInfo", Constant.xDeviceInfo);
        headers.put("x-MM-Source", "0");
        McsGetAdvertReq req = new McsGetAdvertReq();
        req.account = userInfo.getAccount();
        req.startNumber = -1;
        req.advertPos = advertPos;
        req.channel = SharePreferencesUtil.getString("channel", "");
        req.version = SharePreferencesUtil.getString("mcs_VersionCode", "");
        req.areaCode = userInfo.getAreaCode();
        req.provCode = userInfo.getProvCode();
        String url = CloudSdkBaseUrlConfig.ADVERT_SERVERL + "mcmm/api/IAdvert";
        String xml = XmlUtil.Object2XmlString(req);
        CloudSdkBaseNetWork.getInstance().requestXml("", url, xml, headers, new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                e.printStackTrace();
                // The cache is updated only when a callback was passed. A failure removes the
                // cached entry, so readers get null rather than an older result.
                if (callback != null) {
                    saveAdvert(advertPos, null);
                    callback.onFailed();
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                McsGetAdvertRsp rsp = null;
                ResponseBody body = response.body();
                // A null body leaves rsp null and falls through to the failure branch.
                if (body != null) {
                    try {
                        // A read error goes to onFailure, which clears the cache for this position
                        // just as a network failure does.
                        rsp = XmlUtil.xml2Object(body.string(), McsGetAdvertRsp.class);
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                }
                // Success needs a parsed response with resultCode 0. The stored XML is that
                // response serialized again, not the raw body.
                if (rsp != null && rsp.resultCode == 0) {
                    Logger.i(LOG_TAG, "获取广告、卡片或首页功能卡成功");
                    if (callback != null) {
                        saveAdvert(advertPos, rsp);
                        callback.onSuccess(rsp);
                    }
                } else {
                    Logger.i(LOG_TAG, "获取广告、卡片或首页功能卡失败");
                    if (callback != null) {
                        saveAdvert(advertPos, null);
                        callback.onFailed();
                    }
                }
            }
        });
    }

    /**
     * Any position other than 5001 or 5002 is ignored, so a 5003 banner result is never stored.
     */
    private void saveAdvert(String advertPos, McsGetAdvertRsp rsp) {
        if (TYPE_ADVERT_FOR_FUNCTION_CARD.equals(advertPos)) {
            saveAdvertForCard(rsp);
        } else if (TYPE_ADVERT_FOR_MAIN_ACTIVITY.equals(advertPos)) {
            saveAdvertForMainActivity(rsp);
        }
    }

    /**
     * @description 获取卡片广告
     **/
    public McsGetAdvertRsp getAdvertForCard() {
        // A missing or empty entry returns null without parsing. Otherwise the result is whatever
        // XmlUtil.xml2Object makes of the cached XML.
        String s = SharePreferencesUtil.getString("key_save_advert_for_card", "");
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return XmlUtil.xml2Object(s, McsGetAdvertRsp.class);
    }

    /**
     * @description 获取主页广告
     **/
    public McsGetAdvertRsp getAdvertForMainActivity() {
        String s = SharePreferencesUtil.getString("key_save_advert_for_main_activity", "");
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return XmlUtil.xml2Object(s, McsGetAdvertRsp.class);
    }

    public void requestAdvertForCard(AdvertCallback callback) {
        requestAdvert(TYPE_ADVERT_FOR_FUNCTION_CARD, callback);
    }

    public void requestAdvertForMainActivity(AdvertCallback callback) {
        requestAdvert(TYPE_ADVERT_FOR_MAIN_ACTIVITY, callback);
    }

    /**
     * Uses the banner position, whose result reaches only the callback.
     */
    public void requestBannerForMainActivity(AdvertCallback callback) {
        requestAdvert(TYPE_BANNER_FOR_MAIN_ACTIVITY, callback);
    }

    /**
     * @description 存储卡片广告
     **/
    public void saveAdvertForCard(McsGetAdvertRsp rsp) {
        // A null response removes the key, so getAdvertForCard then returns null.
        if (rsp == null) {
            SharePreferencesUtil.remove("key_save_advert_for_card");
        } else {
            SharePreferencesUtil.putString("key_save_advert_for_card", XmlUtil.Object2XmlString(rsp));
        }
    }

    /**
     * @description 存储首页广告
     **/
    public void saveAdvertForMainActivity(McsGetAdvertRsp rsp) {
        // Same rule as saveAdvertForCard, applied to the main-screen key.
        if (rsp == null) {
            SharePreferencesUtil.remove("key_save_advert_for_main_activity");
        } else {
            SharePreferencesUtil.putString("key_save_advert_for_main_activity", XmlUtil.Object2XmlString(rsp));
        }
    }

    public interface AdvertCallback {
        void onSuccess(McsGetAdvertRsp rsp);

        void onFailed();
    }

}

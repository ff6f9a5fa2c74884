package com.chinamobile.mcloud.community.manager;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querydynamicinfolist.QueryDynamicInfoListRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.queryfamilycloud.QueryFamilyCloudRsp;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoReq;
import com.chinamobile.mcloud.sdk.base.data.getdiskinfo.McsGetDiskInfoRsp;
import com.chinamobile.mcloud.sdk.base.data.queryGroupLatestFlag.McsQueryGroupLatestFlagRsp;
import com.chinamobile.mcloud.sdk.base.data.querySubscribeRelation.McsQuerySubscribeRelationRsp;
import com.chinamobile.mcloud.sdk.base.data.querygroup.McsQueryGroupRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The function card's queries: personal-cloud space, share groups and their unread flag, family
 * clouds and their news, and the membership subscription. Results come to the callback on
 * OkHttp's thread.
 */
public class CloudSdkCardManager {

    public interface CloudSdkCardCallback {
        void onGroupInfoSuccess(McsQueryGroupRsp rsp);

        void onGroupInfoFailed();

        void onGroupSuccess(McsQueryGroupLatestFlagRsp rsp);

        void onGroupFailed();

        void onFamilyDynamicSuccess(QueryDynamicInfoListRsp rsp);

        void onFamilyDynamicFailed();

        void onFamilyCloudSuccess(QueryFamilyCloudRsp rsp);

        void onFamilyCloudFailed();

        void onSubscribeRelationSuccess(McsQuerySubscribeRelationRsp rsp);

        void onSubscribeRelationFailed();

        void onDiskInfoSuccess(McsGetDiskInfoRsp rsp);

        void onDiskInfoFailed();

        void onTmpTicketSuccess();

        void onTmpTicketFailed();
    }

    private interface Result<T> {
        void success(T rsp);

        void failed();
    }

    private static CloudSdkCardManager instance;

    private CloudSdkCardManager() {
    }

    public static CloudSdkCardManager getInstance() {
        if (instance == null) {
            synchronized (CloudSdkCardManager.class) {
                if (instance == null) {
                    instance = new CloudSdkCardManager();
                }
            }
        }
        return instance;
    }

    private static Map<String, String> headers() {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        return NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken());
    }

    private static Map<String, Object> accountBody() {
        CommonAccountInfo account = new CommonAccountInfo();
        account.account = CloudSdkAccountManager.getUserInfo().getAccount();
        account.accountType = "1";
        Map<String, Object> body = new HashMap<>();
        body.put("commonAccountInfo", account);
        return body;
    }

    private static Map<String, Object> groupAccountBody() {
        McsAccountInfo account = new McsAccountInfo();
        account.accountName = CloudSdkAccountManager.getUserInfo().getAccount();
        account.accountType = "1";
        Map<String, Object> body = new HashMap<>();
        body.put("accountInfo", account);
        return body;
    }

    /**
     * Posts JSON; an answer is a success when it reads as T, and for family answers when its result
     * code is "0".
     */
    private <T> void postJson(String url, Object body, final Class<T> clazz, final boolean checkFamilyResult, final Result<T> result) {
        CloudSdkBaseNetWork.getInstance().requestJson("", url, JsonUtil.object2JsonString(body), headers(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.failed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                T rsp = response.isSuccessful() ? JsonUtil.parseObject(response, clazz) : null;
                if (!response.isSuccessful() && response.body() != null) {
                    response.body().close();
                }
                if (rsp == null || (checkFamilyResult && !familySuccess(rsp))) {
                    result.failed();
                } else {
                    result.success(rsp);
                }
            }
        });
    }

    private static boolean familySuccess(Object rsp) {
        if (rsp instanceof QueryFamilyCloudRsp) {
            QueryFamilyCloudRsp r = (QueryFamilyCloudRsp) rsp;
            return r.result != null && "0".equals(r.result.getResultCode());
        }
        if (rsp instanceof QueryDynamicInfoListRsp) {
            QueryDynamicInfoListRsp r = (QueryDynamicInfoListRsp) rsp;
            return r.result != null && "0".equals(r.result.getResultCode()) && r.dynamicInfoList != null;
        }
        return true;
    }

    public void queryFamilyCloud(final CloudSdkCardCallback callback) {
        Map<String, Object> body = accountBody();
        body.put("pageInfo", new PageInfo(100, 1));
        postJson(CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryFamilyCloud", body, QueryFamilyCloudRsp.class, true,
                new Result<QueryFamilyCloudRsp>() {
                    @Override
                    public void success(QueryFamilyCloudRsp rsp) {
                        callback.onFamilyCloudSuccess(rsp);
                    }

                    @Override
                    public void failed() {
                        callback.onFamilyCloudFailed();
                    }
                });
    }

    public void queryFamilyDynamic(final CloudSdkCardCallback callback) {
        Map<String, Object> body = accountBody();
        body.put("pageInfo", new PageInfo(1, 1));
        postJson(CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryDynamicInfoList", body, QueryDynamicInfoListRsp.class, true,
                new Result<QueryDynamicInfoListRsp>() {
                    @Override
                    public void success(QueryDynamicInfoListRsp rsp) {
                        callback.onFamilyDynamicSuccess(rsp);
                    }

                    @Override
                    public void failed() {
                        callback.onFamilyDynamicFailed();
                    }
                });
    }

    public void requestGroupInfo(final CloudSdkCardCallback callback) {
        Map<String, Object> body = groupAccountBody();
        body.put("pageParameter", new PageInfo(100, 1));
        postJson(CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + McsUrlConfig.QUERY_GROUP, body, McsQueryGroupRsp.class, false,
                new Result<McsQueryGroupRsp>() {
                    @Override
                    public void success(McsQueryGroupRsp rsp) {
                        callback.onGroupInfoSuccess(rsp);
                    }

                    @Override
                    public void failed() {
                        callback.onGroupInfoFailed();
                    }
                });
    }

    /**
     * Whether share groups have unread news.
     */
    public void requestMessage(final CloudSdkCardCallback callback) {
        postJson(CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + McsUrlConfig.URL_QUERY_GROUP_LATEST_FLAG, groupAccountBody(),
                McsQueryGroupLatestFlagRsp.class, false, new Result<McsQueryGroupLatestFlagRsp>() {
                    @Override
                    public void success(McsQueryGroupLatestFlagRsp rsp) {
                        callback.onGroupSuccess(rsp);
                    }

                    @Override
                    public void failed() {
                        callback.onGroupFailed();
                    }
                });
    }

    public void requestSubscribeRelation(final CloudSdkCardCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("account", CloudSdkAccountManager.getUserInfo().getAccount());
        postJson(CloudSdkBaseUrlConfig.VSBO_SERVERL + McsUrlConfig.URL_VSBO_QUERY_SUBSCRIBE_RELATION, body,
                McsQuerySubscribeRelationRsp.class, false, new Result<McsQuerySubscribeRelationRsp>() {
                    @Override
                    public void success(McsQuerySubscribeRelationRsp rsp) {
                        callback.onSubscribeRelationSuccess(rsp);
                    }

                    @Override
                    public void failed() {
                        callback.onSubscribeRelationFailed();
                    }
                });
    }

    public void requestDiskInfo(final CloudSdkCardCallback callback) {
        McsGetDiskInfoReq req = new McsGetDiskInfoReq();
        req.msisdn = CloudSdkAccountManager.getUserInfo().getAccount();
        CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkBaseUrlConfig.BASE_URL_OSE + McsUrlConfig.IUSER,
                XmlUtil.Object2XmlString(req), headers(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onDiskInfoFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        McsGetDiskInfoRsp rsp;
                        try {
                            rsp = body == null ? null : XmlUtil.xml2Object(body.string(), McsGetDiskInfoRsp.class);
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        if (rsp != null && rsp.resultCode == 0L && rsp.diskInfo != null) {
                            callback.onDiskInfoSuccess(rsp);
                        } else {
                            callback.onDiskInfoFailed();
                        }
                    }
                });
    }
}

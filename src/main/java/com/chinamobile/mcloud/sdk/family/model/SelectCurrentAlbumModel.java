package com.chinamobile.mcloud.sdk.family.model;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

/**
 * The album chooser's calls: the first contents of an album (its cover pictures and its count),
 * in the album's chosen order. The answer (QueryContentInfoRsp JSON) goes to the callback.
 */
public class SelectCurrentAlbumModel {

    /** Covers shown per album. */
    private static final int COVER_COUNT = 3;

    public void loadAlbumListViewHolderCover(String cloudId, String photoId, int sortType, Callback callback) {
        CommonAccountInfo account = new CommonAccountInfo();
        account.account = CloudSdkAccountManager.getUserInfo().getAccount();
        account.accountType = "1";
        Map<String, Object> body = new HashMap<>();
        body.put("commonAccountInfo", account);
        body.put("cloudID", cloudId);
        body.put("photoID", photoId);
        body.put("sortType", sortType);
        body.put("pageInfo", new PageInfo(COVER_COUNT, 1));
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryContentInfo",
                JsonUtil.object2JsonString(body), FamilyCommonUtil.getPostHeaders(), callback);
    }
}

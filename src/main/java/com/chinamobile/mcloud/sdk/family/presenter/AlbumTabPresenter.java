package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudPhoto;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IAlbumTabView;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The album tab's call: a page of the family cloud's albums (PAGE_SIZE a page). The answer goes to
 * the view on OkHttp's thread: albums, no album at all (first page empty), no more pages (a later
 * page empty), a refusal (its result code), or no network. Without a family cloud id there is
 * nothing to ask for: the view hears that the family cloud is not found.
 */
public class AlbumTabPresenter {

    /** Albums a page; a shorter page is the last (the tab reads it the same way). */
    public static final int PAGE_SIZE = 99;

    private final Context mContext;
    private final IAlbumTabView mView;

    public AlbumTabPresenter(Context context, IAlbumTabView view) {
        mContext = context;
        mView = view;
    }

    /** The answer of queryCloudPhoto. */
    static class QueryCloudPhotoRsp implements Serializable {
        Result result;
        List<CloudPhoto> cloudPhotoList;
        int totalCount;
    }

    public void queryCloudPhoto(String cloudId, final int pageIndex) {
        if (cloudId == null || cloudId.length() == 0) {
            mView.showFamilyCloudNotFound();
            return;
        }
        CommonAccountInfo account = new CommonAccountInfo();
        account.account = CloudSdkAccountManager.getUserInfo().getAccount();
        account.accountType = "1";
        Map<String, Object> body = new HashMap<>();
        body.put("commonAccountInfo", account);
        body.put("cloudID", cloudId);
        body.put("pageInfo", new PageInfo(PAGE_SIZE, pageIndex));
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryCloudPhoto",
                JsonUtil.object2JsonString(body), FamilyCommonUtil.getPostHeaders(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mView.showNetErrorView();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        QueryCloudPhotoRsp rsp;
                        try {
                            rsp = responseBody == null ? null
                                    : JsonUtil.parseJsonObject(responseBody.string(), QueryCloudPhotoRsp.class);
                        } catch (IOException e) {
                            rsp = null;
                        }
                        if (rsp == null || rsp.result == null) {
                            mView.getAlbumFailure(null);
                            return;
                        }
                        String code = rsp.result.getResultCode();
                        if (!"0".equals(code)) {
                            mView.getAlbumFailure(code);
                        } else if (rsp.cloudPhotoList != null && !rsp.cloudPhotoList.isEmpty()) {
                            mView.hasAlbumsView(rsp.cloudPhotoList);
                        } else if (pageIndex <= 1) {
                            mView.familyEmptyView();
                        } else {
                            mView.noMoreAlbumList();
                        }
                    }
                });
    }
}

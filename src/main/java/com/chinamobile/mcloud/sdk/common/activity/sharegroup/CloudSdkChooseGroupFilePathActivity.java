/*
 * Supplies the share-group side of a catalog picker: the base picker calls initRoot with the
 * starting intent and calls requestCatalogs when it needs a catalog's children. The group id read
 * in initRoot is kept in mGroupId and sent with every listing request. Each request posts the
 * group content-list query and hands the returned catalogs to the base class's listener on the
 * main thread, or hands it null when the request fails.
 */
package com.chinamobile.mcloud.sdk.common.activity.sharegroup;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.CloudSdkCallback;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.querygroupcontentlist.McsQueryGroupContentListReq;
import com.chinamobile.mcloud.sdk.base.data.querygroupcontentlist.McsQueryGroupContentListRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.common.activity.file.CloudSdkChoosePathBaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Chooses a catalog of a share group (INTENT_GROUP_ID, INTENT_GROUP_NAME) as an upload or save
 * target; catalogs are given by their full id path from the group's root.
 */
public class CloudSdkChooseGroupFilePathActivity extends CloudSdkChoosePathBaseActivity {

    /**
     * Group id from INTENT_GROUP_ID. When the extra is absent it is null: the path bar root then
     * gets the empty string, while requests send null.
     */
    private String mGroupId;

    @Override
    protected void initRoot(Intent intent) {
        mGroupId = intent == null ? null : intent.getStringExtra("INTENT_GROUP_ID");
        String groupName = intent == null ? null : intent.getStringExtra("INTENT_GROUP_NAME");
        // A missing group id becomes an empty root id rather than null.
        mFilePathLayout.setRootCatalogId(mGroupId == null ? "" : mGroupId);
        // An empty or absent group name falls back to the fixed default label.
        mFilePathLayout.setRootCatalogName(TextUtils.isEmpty(groupName) ? "共享群" : groupName);
        mTitleBar.setTitle("选择位置");
    }

    /**
     * The catalog to list is named by fullIdPath, the full id path from the group root, which is
     * sent as catalogID.
     */
    @Override
    protected void requestCatalogs(McsCatalogInfo catalog, String fullIdPath, OnCatalogListener listener) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsQueryGroupContentListReq req = new McsQueryGroupContentListReq();
        McsAccountInfo accountInfo = new McsAccountInfo();
        accountInfo.accountName = userInfo.getAccount();
        accountInfo.accountType = "1";
        req.accountInfo = accountInfo;
        req.groupID = mGroupId;
        req.catalogID = fullIdPath;
        // Asks for items 1 through 200 in a single request.
        req.startNumber = 1;
        req.endNumber = 200;
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_ISBO + McsUrlConfig.QUERY_GROUP_CONTENT_LIST,
                JsonUtil.object2JsonString(req), NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()),
                new CloudSdkCallback<McsQueryGroupContentListRsp>() {
                    @Override
                    public void onSuccess(McsQueryGroupContentListRsp rsp, String msg, Response response) {
                        // Only catalogs are copied. A null response or catalog list gives an empty
                        // list, so the listener gets an empty list rather than null on success.
                        final List<McsCatalogInfo> list = new ArrayList<>();
                        if (rsp != null && rsp.catalogList != null) {
                            list.addAll(rsp.catalogList);
                        }
                        // The listener is invoked on the main thread through runOnUiThread.
                        runOnUiThread(() -> listener.onCatalogs(list));
                    }

                    @Override
                    public void onError(String errorCode, @Nullable String errorMsg, @Nullable Response response) {
                        // A failure passes null instead of an empty list, so the listener can tell
                        // a failed load from an empty catalog.
                        runOnUiThread(() -> listener.onCatalogs(null));
                    }
                });
    }
}

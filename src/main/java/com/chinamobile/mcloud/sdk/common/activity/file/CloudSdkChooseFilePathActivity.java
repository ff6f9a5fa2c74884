/*
 * Lists the sub-catalogs of a personal-cloud catalog for the path chooser and sets its root and
 * title. The base activity calls initRoot once in onCreate and requestCatalogs for every load.
 * This class sends one XML catalog request over the shared network client and hands the parsed
 * catalog list back through the listener on the main thread, with null meaning failure.
 */
package com.chinamobile.mcloud.sdk.common.activity.file;

import android.content.Intent;

import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskReq;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkFilePathLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Chooses a catalog of the personal cloud ("我的网盘") as an upload target.
 */
public class CloudSdkChooseFilePathActivity extends CloudSdkChoosePathBaseActivity {

    @Override
    protected void initRoot(Intent intent) {
        // The base compares the incoming path against the root id set here, so path entries equal
        // to it are not added a second time.
        mFilePathLayout.setRootCatalogId(CloudSdkFilePathLayout.ROOT_CATALOG_ID);
        mFilePathLayout.setRootCatalogName("我的网盘");
        mTitleBar.setTitle("选择上传位置");
    }

    @Override
    protected void requestCatalogs(McsCatalogInfo catalog, String fullIdPath, OnCatalogListener listener) {
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsGetDiskReq req = new McsGetDiskReq();
        req.msisdn = userInfo.getAccount();
        req.catalogID = catalog.catalogID;
        // These request values are sent as they stand; the window asks for entries 1 to 200 of the
        // catalog.
        req.catalogType = -1;
        req.sortDirection = 1;
        req.contentSortType = 0;
        req.startNumber = 1;
        req.endNumber = 200;
        // The body is the request object turned into XML, and the headers carry the account and
        // its token.
        CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkBaseUrlConfig.BASE_URL_OSE + McsUrlConfig.ICATALOG,
                XmlUtil.Object2XmlString(req), NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls back on a worker thread, so every outcome is posted to the
                        // UI thread, as OnCatalogListener requires.
                        runOnUiThread(() -> listener.onCatalogs(null));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body;
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            runOnUiThread(() -> listener.onCatalogs(null));
                            return;
                        }
                        McsGetDiskRsp rsp = XmlUtil.xml2Object(body, McsGetDiskRsp.class);
                        final List<McsCatalogInfo> list;
                        // A missing response or a non-zero result code counts as a failure, giving
                        // null, which the base shows as the refresh state. A success with no
                        // catalog list still gives an empty list, which the base shows as the
                        // empty state.
                        if (rsp == null || rsp.resultCode != 0L) {
                            list = null;
                        } else {
                            list = new ArrayList<>();
                            if (rsp.getDiskResult != null && rsp.getDiskResult.catalogList != null) {
                                list.addAll(rsp.getDiskResult.catalogList);
                            }
                        }
                        runOnUiThread(() -> listener.onCatalogs(list));
                    }
                });
    }
}

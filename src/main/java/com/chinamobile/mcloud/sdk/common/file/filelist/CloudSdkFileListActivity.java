/*
 * Loads personal-cloud catalogs one page at a time through an XML ICatalog request and fills the
 * shared file list with the result. onCreate roots the path bar at the catalog passed in the
 * intent, if any, builds the system catalog rows and loads page one. Later loads start from the
 * base class's taps, pulls and back presses. Each response is read and parsed on the callback
 * thread, then on the main thread turned into rows, kept with putCacheData and shown.
 * MSG_REFRESH_FINISH is then sent whether the load succeeded or not.
 */
package com.chinamobile.mcloud.sdk.common.file.filelist;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.activity.CloudSdkImportUploadAdapter;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.base.RecyclerBaseAdapter;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskReq;
import com.chinamobile.mcloud.sdk.base.data.getdisk.McsGetDiskRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.base.util.XmlUtil;
import com.chinamobile.mcloud.sdk.common.data.CloudSdkFileInfoModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The personal cloud's files (CloudSdkJumpManager.jumpFileActivity, the home's "个人云", the backup screens'
 * backup folders): the catalog of INTENT_PARAM_CLASS (else the disk root, with the phone album, phone video
 * and app collection catalogs first), listed through ICatalog, 20 a page.
 */
@Route(path = "/file/cloudSdk/CloudSdkFileListActivity")
public class CloudSdkFileListActivity extends CloudSdkCommFileListActivity {

    /**
     * Created in initFileListAdapter, which the base onCreate runs, so it exists before this
     * onCreate's own body.
     */
    private CloudSdkImportUploadAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no extra, the path bar keeps its own root and the title is the default name.
        McsCatalogInfo start = (McsCatalogInfo) getIntent().getSerializableExtra("INTENT_PARAM_CLASS");
        if (start != null) {
            mFilePathLayout.setRootCatalogId(start.catalogID);
            mFilePathLayout.setRootCatalogName(start.catalogName);
        }
        mTitleBar.setTitle(start == null ? "个人云" : start.catalogName);
        initSystemCatalog();
        requestDiskList(mFilePathLayout.getCurrentCategoryId());
    }

    @Override
    protected void initFileListAdapter() {
        mAdapter = new CloudSdkImportUploadAdapter(this);
    }

    @Override
    protected RecyclerBaseAdapter<CloudSdkFileInfoModel, ?> getFileListAdapter() {
        return mAdapter;
    }

    @Override
    protected void requestDiskList(final String catalogId, final boolean isRefresh, final OnSuccessListener onSuccessListener) {
        // Page number: 1 on refresh, else one past the pages already shown. Example: mIndex 2
        // gives index 3.
        final int index = isRefresh ? 1 : mIndex + 1;
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsGetDiskReq req = new McsGetDiskReq();
        req.msisdn = userInfo.getAccount();
        req.catalogID = catalogId;
        req.catalogType = -1;
        req.sortDirection = 1;
        req.contentSortType = 0;
        // Rows are counted from 1 and both ends are included: index 1 asks for rows 1 to 20, and
        // index 3 for rows 41 to 60.
        req.startNumber = (index - 1) * 20 + 1;
        req.endNumber = index * 20;
        // Both callback methods switch to the main thread with runOnUiThread before touching the
        // views or the adapter.
        CloudSdkBaseNetWork.getInstance().requestXml("", CloudSdkBaseUrlConfig.BASE_URL_OSE + McsUrlConfig.ICATALOG,
                XmlUtil.Object2XmlString(req), NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request only shows a toast and ends the refresh. mIndex and the
                        // list stay as they were, so the next pull-up asks for the same page
                        // again.
                        runOnUiThread(() -> {
                            showToast("网络异常，请检查网络后重试");
                            mHandler.sendEmptyMessage(MSG_REFRESH_FINISH);
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        String text;
                        try {
                            // A body that cannot be read is handled like a network failure, and a
                            // missing body leaves rsp null.
                            text = body == null ? null : body.string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        final McsGetDiskRsp rsp = text == null ? null : XmlUtil.xml2Object(text, McsGetDiskRsp.class);
                        runOnUiThread(() -> {
                            // A null response, a non-zero resultCode or a missing getDiskResult
                            // all count as failure. MSG_REFRESH_FINISH is still sent below.
                            if (rsp == null || rsp.resultCode != 0L || rsp.getDiskResult == null) {
                                showToast("获取文件列表失败");
                            } else {
                                List<CloudSdkFileInfoModel> page = new ArrayList<>();
                                // Only the root's first page gets the three system rows, ahead of
                                // the server's catalogs. The server's own entries with those ids
                                // are skipped below, so the rows are not listed twice.
                                if (index == 1 && CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_ROOT.equals(catalogId)) {
                                    page.add(mSysPhotoInfoModel);
                                    page.add(mSysVideoInfoModel);
                                    page.add(mSysAppCollectionInfoModel);
                                }
                                if (rsp.getDiskResult.catalogList != null) {
                                    for (McsCatalogInfo catalog : rsp.getDiskResult.catalogList) {
                                        if (!isSystemCatalog(catalog.catalogID)) {
                                            CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> model = new CloudSdkFileInfoModel<>();
                                            model.setCatalogInfo(catalog);
                                            page.add(model);
                                        }
                                    }
                                }
                                // Contents follow all catalogs within the page.
                                if (rsp.getDiskResult.contentList != null) {
                                    for (McsContentInfo content : rsp.getDiskResult.contentList) {
                                        CloudSdkFileInfoModel<McsCatalogInfo, McsContentInfo> model = new CloudSdkFileInfoModel<>();
                                        model.setContentInfo(content);
                                        page.add(model);
                                    }
                                }
                                // A later page that arrives after the user has moved to another
                                // catalog is only kept for its own catalog. It is not shown,
                                // mIndex is left alone, and the success listener is not run.
                                if (index > 1 && !TextUtils.equals(catalogId, mFilePathLayout.getCurrentCategoryId())) {
                                    putCacheData(catalogId, index, page);
                                    mHandler.sendEmptyMessage(MSG_REFRESH_FINISH);
                                    return;
                                }
                                // mIndex now matches the page just shown, so the next pull-up asks
                                // for index + 1.
                                mIndex = index;
                                putCacheData(catalogId, index, page);
                                // Page one replaces the rows, and later pages append to them.
                                if (index == 1) {
                                    mAdapter.setData(page);
                                } else {
                                    mAdapter.addData(page);
                                }
                                mAdapter.notifyDataSetChanged();
                                // The listener runs only once the rows are in the adapter, so the
                                // base class moves the path bar over a list that already matches
                                // it.
                                if (onSuccessListener != null) {
                                    onSuccessListener.onSuccess();
                                }
                            }
                            mHandler.sendEmptyMessage(MSG_REFRESH_FINISH);
                        });
                    }
                });
    }

    private static boolean isSystemCatalog(String id) {
        // Tests a catalog id against the three system catalog ids; a null id matches none.
        return CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_PHOTO.equals(id) || CloudSdkBaseUrlConfig.MCS_FILE_CATALOG_VIDEO.equals(id)
                || CloudSdkBaseUrlConfig.MCS_FILE_APP_COLLECTION.equals(id);
    }
}

/*
 * Shows a page with a title bar and a name field. Tapping 完成 runs createAlbum, which rejects an
 * empty name and otherwise builds a CreateCloudDocReq for the current account, the cloudId extra,
 * the entered name and the family photo root catalog. It then posts the request as JSON. A network
 * failure, a non-successful HTTP status, an unparsed body or a result code other than "0" all end
 * in the same failure toast. Success posts an ImportUploadEvent and closes the page.
 */
package com.chinamobile.mcloud.sdk.family.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc.CreateCloudDocReq;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc.CreateCloudDocRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.common.event.ImportUploadEvent;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkRows;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Creates an album in the family cloud "cloudId" (AlbumTabFragment's 创建相册). An album is a catalog under the
 * cloud's album root (FAMILY_ROOT_PHOTO_CATALOG_ID, which the import joins with an album's ID), so the album is
 * made with the family catalog request (createCloudDocV2); the album tab then reloads its albums.
 */
@Route(path = "/family/cloudSdk/CloudSdkFamilyGalleryCreateActivity")
public class CloudSdkFamilyGalleryCreateActivity extends FamilyBaseActivity {

    private EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = CloudSdkRows.page(this, "创建相册");
        // CloudSdkRows.page always adds the title bar as child 0, so this cast is to that bar.
        CloudSdkTitleBar titleBar = (CloudSdkTitleBar) page.getChildAt(0);
        titleBar.setBackClickListener(v -> finish());
        titleBar.setRightText("完成");
        titleBar.setRightTextClickListener(v -> createAlbum());
        mName = new EditText(this);
        mName.setHint("相册名称");
        page.addView(mName);
        setContentView(page);
    }

    private void createAlbum() {
        // The name is trimmed, so a name of only spaces counts as empty and is rejected before any
        // request is made.
        String name = mName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入相册名称");
            return;
        }
        CreateCloudDocReq req = new CreateCloudDocReq();
        req.commonAccountInfo = new CommonAccountInfo();
        req.commonAccountInfo.account = CloudSdkAccountManager.getUserInfo().getAccount();
        req.commonAccountInfo.accountType = "1";
        // Without a cloudId extra this is null and the request is still sent.
        req.cloudID = getIntent().getStringExtra("cloudId");
        req.docLibName = name;
        req.path = CloudSdkBaseUrlConfig.FAMILY_ROOT_PHOTO_CATALOG_ID;
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/createCloudDocV2",
                JsonUtil.object2JsonString(req), FamilyCommonUtil.getPostHeaders(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("创建相册失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is parsed only for a successful status; otherwise rsp stays
                        // null and the response is closed here before the failure toast.
                        CreateCloudDocRsp rsp = response.isSuccessful() ? JsonUtil.parseObject(response, CreateCloudDocRsp.class) : null;
                        if (!response.isSuccessful()) {
                            response.close();
                        }
                        // A null body, a missing result or any code other than "0" is treated as
                        // failure.
                        if (rsp == null || rsp.result == null || !"0".equals(rsp.result.getResultCode())) {
                            showToast("创建相册失败");
                            return;
                        }
                        // The event is posted before the page closes, so subscribers hear of the
                        // new album even if finish is delayed.
                        EventBus.getDefault().post(new ImportUploadEvent(1));
                        // runOnUiThread ensures finish runs on the main thread, whichever thread
                        // delivers this callback.
                        runOnUiThread(() -> finish());
                    }
                });
    }
}

/*
 * Shows the signed-in user's share groups below a title bar. onCreate builds the page with the
 * title bar as its first child. Each onResume posts a group query for the account, then rebuilds,
 * on the UI thread, every row after the title bar from the answer. The title bar's right text
 * opens group creation, and a group's row opens its QR code invitation with that group's id, name
 * and nick name. Because the query is sent on every resume, coming back from the creation screen
 * queries again.
 */
package com.chinamobile.mcloud.sdk.sharegroup;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chinamobile.mcloud.community.activity.CloudSdkQrCodeInviteActivity;
import com.chinamobile.mcloud.sdk.base.account.UserInfo;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.McsUrlConfig;
import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.querygroup.McsQueryGroupRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.base.util.NetworkUtil;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkRows;
import com.chinamobile.mcloud.sdk.common.widget.CloudSdkTitleBar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The user's share groups (CloudSdkJumpManager.jumpShareGroupActivity, the function card's 共享群), listed
 * through queryGroup each time the screen shows: "创建" opens the group creation, a group's row its invitation.
 */
@Route(path = "/shareGroup/cloudSdk/CloudSdkShareGroupActivity")
public class CloudSdkShareGroupActivity extends ShareGroupBaseActivity {

    /**
     * This is the page's root layout. Child 0 is the title bar, and every later child is a row
     * that showGroups replaces.
     */
    private LinearLayout mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = CloudSdkRows.page(this, "共享群");
        // This cast relies on the page's first child being the title bar. showGroups relies on the
        // same layout when it removes views from index 1 onward.
        CloudSdkTitleBar titleBar = (CloudSdkTitleBar) mPage.getChildAt(0);
        titleBar.setBackClickListener(v -> finish());
        titleBar.setRightText("创建");
        titleBar.setRightTextClickListener(v -> startActivity(new Intent(this, CloudSdkCreateShareGroupActivity.class)));
        setContentView(mPage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current user's account goes both into the request body and, together with the token,
        // into the request headers.
        UserInfo userInfo = CloudSdkAccountManager.getUserInfo();
        McsAccountInfo account = new McsAccountInfo();
        account.accountName = userInfo.getAccount();
        account.accountType = "1";
        Map<String, Object> body = new HashMap<>();
        body.put("accountInfo", account);
        body.put("pageParameter", new PageInfo(100, 1));
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER + McsUrlConfig.QUERY_GROUP,
                JsonUtil.object2JsonString(body), NetworkUtil.constructXMLHeaderWithID(userInfo.getAccount(), userInfo.getToken()),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("获取共享群失败");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is parsed only for a successful answer. Any other status gives
                        // a null response, which showGroups reports as a failed load. Parsing
                        // happens here, off the UI thread, and only the result is handed over.
                        McsQueryGroupRsp rsp = response.isSuccessful() ? JsonUtil.parseObject(response, McsQueryGroupRsp.class) : null;
                        if (!response.isSuccessful()) {
                            response.close();
                        }
                        // Views may only be changed on the UI thread, so the rows are built there
                        // and not in this callback.
                        runOnUiThread(() -> showGroups(rsp));
                    }
                });
    }

    private void showGroups(McsQueryGroupRsp rsp) {
        // Removes every row from the previous load but keeps the title bar at index 0. When only
        // the title bar is present, the count is zero and nothing is removed. Clearing comes
        // before the null check, so a failed load leaves an empty page plus a toast.
        mPage.removeViews(1, mPage.getChildCount() - 1);
        if (rsp == null || rsp.groupList == null) {
            showToast("获取共享群失败");
            return;
        }
        // An empty list shows one placeholder row with no click action, and the loop below then
        // adds nothing.
        if (rsp.groupList.isEmpty()) {
            CloudSdkRows.row(mPage, "还没有共享群", null);
        }
        for (McsShareGroup group : rsp.groupList) {
            // Each row's click action captures its own group, so tapping a row opens the
            // invitation for that row's group.
            CloudSdkRows.row(mPage, group.groupName, v ->
                    CloudSdkQrCodeInviteActivity.launch(this, group.groupID, group.groupName, group.nickName));
        }
    }
}

/*
 * Builds JSON bodies for two family-cloud calls, posts them through CloudSdkBaseNetWork and
 * reports the parsed answer to the IMemberView. One call fetches a page of members and the other
 * fetches the WeChat invitation. Both bodies start from accountBody, which holds the signed-in
 * account and the cloud id, and each call then adds its own field. A transport error, an answer
 * that cannot be parsed, or a result that isSuccess rejects all go to the view's failure method
 * for that call.
 */
package com.chinamobile.mcloud.sdk.family.presenter;

import android.content.Context;

import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.PageInfo;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.base.network.CloudSdkBaseNetWork;
import com.chinamobile.mcloud.sdk.base.util.JsonUtil;
import com.chinamobile.mcloud.sdk.family.util.FamilyCommonUtil;
import com.chinamobile.mcloud.sdk.family.view.IMemberView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The family members screen's calls: a page of the family cloud's members, and the invitation
 * link for new members. Answers go to the view on OkHttp's thread; an answer counts as a success
 * when its result code is "0".
 */
public class MemberPresenter {

    private final Context mContext;
    /**
     * The view is called from OkHttp's callback thread, so its methods have to move to the UI
     * thread themselves before they touch widgets.
     */
    private final IMemberView mView;

    public MemberPresenter(Context context, IMemberView view) {
        mContext = context;
        mView = view;
    }

    /**
     * The shared start of both request bodies: commonAccountInfo with the current account and
     * accountType "1", plus cloudID. It returns a fresh HashMap, so each caller can add its own
     * key without touching the other call's body. A null user from getUserInfo would throw
     * NullPointerException here.
     */
    private static Map<String, Object> accountBody(String cloudId) {
        CommonAccountInfo account = new CommonAccountInfo();
        account.account = CloudSdkAccountManager.getUserInfo().getAccount();
        account.accountType = "1";
        Map<String, Object> body = new HashMap<>();
        body.put("commonAccountInfo", account);
        body.put("cloudID", cloudId);
        return body;
    }

    /**
     * A null result block counts as failure. equals is called on the literal, so a null result
     * code is also a failure rather than an exception.
     */
    private static boolean isSuccess(com.chinamobile.mcloud.sdk.base.data.fmaliy.Result result) {
        return result != null && "0".equals(result.getResultCode());
    }

    /**
     * Adds the caller's pageInfo under "pageInfo" and returns at once. The outcome arrives later
     * as queryMembersSuccess or queryMembersFailed.
     */
    public void queryMembers(String cloudId, PageInfo pageInfo) {
        Map<String, Object> body = accountBody(cloudId);
        body.put("pageInfo", pageInfo);
        // The URL is the PSBO base plus the path. The body is the map as a JSON string, and the
        // headers carry the account and token from FamilyCommonUtil.
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/queryCloudMember",
                JsonUtil.object2JsonString(body), FamilyCommonUtil.getPostHeaders(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The IOException is not passed on, so the view cannot tell a network
                        // error from a refused answer.
                        mView.queryMembersFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A null parse result, from a body that cannot be read as
                        // QueryCloudMemberRsp, falls to the failure branch like a nonzero result
                        // code.
                        QueryCloudMemberRsp rsp = JsonUtil.parseObject(response, QueryCloudMemberRsp.class);
                        if (rsp != null && isSuccess(rsp.result)) {
                            mView.queryMembersSuccess(rsp);
                        } else {
                            mView.queryMembersFailed();
                        }
                    }
                });
    }

    /**
     * Same flow as queryMembers. The extra field is channel, set to the WeChat invitation
     * constant, and the answer goes to the invitation callbacks.
     */
    public void queryWeChatInvitation(String cloudId) {
        Map<String, Object> body = accountBody(cloudId);
        body.put("channel", Constant.TYPE_INVITATION_CHANNEL_WX);
        CloudSdkBaseNetWork.getInstance().requestJson("", CloudSdkBaseUrlConfig.BASE_URL_PSBO + "/andAlbum/openApi/getWechatInvitation",
                JsonUtil.object2JsonString(body), FamilyCommonUtil.getPostHeaders(), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mView.queryWeChatInvitationFailed();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        WechatInvitationRsp rsp = JsonUtil.parseObject(response, WechatInvitationRsp.class);
                        if (rsp != null && isSuccess(rsp.result)) {
                            mView.queryWeChatInvitationSuccess(rsp);
                        } else {
                            mView.queryWeChatInvitationFailed();
                        }
                    }
                });
    }
}

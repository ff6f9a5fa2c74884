package com.chinamobile.mcloud.sdk.family.view;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.querycloudmember.QueryCloudMemberRsp;
import com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation.WechatInvitationRsp;

/**
 * What MemberPresenter reports to the members screen (on OkHttp's thread).
 */
public interface IMemberView {
    void queryMembersSuccess(QueryCloudMemberRsp rsp);

    void queryMembersFailed();

    void queryWeChatInvitationSuccess(WechatInvitationRsp info);

    void queryWeChatInvitationFailed();
}

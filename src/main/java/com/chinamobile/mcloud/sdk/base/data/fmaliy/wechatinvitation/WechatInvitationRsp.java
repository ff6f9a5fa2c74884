/*
 * Response holding the call result plus both a link and a code for joining the family cloud.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.wechatinvitation;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.Result;
import java.io.Serializable;

/**
 * Invitation link to a family cloud.
 */
public class WechatInvitationRsp implements Serializable {
    public Result result;
    public String invitationURL;
    public String invitationCode;
}

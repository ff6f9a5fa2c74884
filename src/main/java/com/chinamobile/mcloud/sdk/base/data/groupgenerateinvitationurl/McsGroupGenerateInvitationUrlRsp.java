package com.chinamobile.mcloud.sdk.base.data.groupgenerateinvitationurl;

import java.io.Serializable;

/**
 * Invitation link to a share group.
 */
public class McsGroupGenerateInvitationUrlRsp implements Serializable {
    public String invitationUrl;
}

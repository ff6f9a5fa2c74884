package com.chinamobile.mcloud.sdk.base.data.groupgenerateinvitationurl;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import java.io.Serializable;

/**
 * Asks for an invitation link to a share group.
 */
public class McsGroupGenerateInvitationUrlReq implements Serializable {
    public McsAccountInfo inviter;
    public String groupID;
    public String channelType;
}

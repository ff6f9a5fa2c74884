package com.chinamobile.mcloud.sdk.base.data;

import java.io.Serializable;

/**
 * A share group.
 */
public class McsShareGroup implements Serializable {
    public String groupID;
    public String groupName;
    /** The user's own name in the group. */
    public String nickName;
    public McsAccountInfo accountInfo;
    public int headType;
    public String headUrl;
    public McsUserLatestDynamicInfo userLatestDynamicInfo;
}

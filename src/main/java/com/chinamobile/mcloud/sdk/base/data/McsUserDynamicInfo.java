package com.chinamobile.mcloud.sdk.base.data;

import java.io.Serializable;
import java.util.List;

/**
 * A share-group news entry a user adds.
 */
public class McsUserDynamicInfo implements Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public String dynamicType;
    public List<McsDynamicContentInfo> userDynamicContentInfoList;
}

package com.chinamobile.mcloud.sdk.base.data;

import java.io.Serializable;

/**
 * The latest news of a share group.
 */
public class McsUserLatestDynamicInfo implements Serializable {
    public String createTime;
    public String contentAmount;
}

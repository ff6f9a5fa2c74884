/*
 * Response body returning the created share group under the same groupInfo field the request uses.
 */
package com.chinamobile.mcloud.sdk.base.data.creategroup;

import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import java.io.Serializable;

/**
 * The share group created.
 */
public class McsCreateGroupRsp implements Serializable {
    public McsShareGroup groupInfo;
}

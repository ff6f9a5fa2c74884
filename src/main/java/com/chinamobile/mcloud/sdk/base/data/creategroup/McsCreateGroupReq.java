/*
 * Request body carrying the share group to create, under the groupInfo field.
 */
package com.chinamobile.mcloud.sdk.base.data.creategroup;

import com.chinamobile.mcloud.sdk.base.data.McsShareGroup;
import java.io.Serializable;

/**
 * Creates a share group.
 */
public class McsCreateGroupReq implements Serializable {
    public McsShareGroup groupInfo;
}

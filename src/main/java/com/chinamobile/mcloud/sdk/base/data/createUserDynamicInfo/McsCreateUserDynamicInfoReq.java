/*
 * Request body that wraps the one news entry to be added to a share group.
 */
package com.chinamobile.mcloud.sdk.base.data.createUserDynamicInfo;

import com.chinamobile.mcloud.sdk.base.data.McsUserDynamicInfo;
import java.io.Serializable;

/**
 * Adds a share-group news entry.
 */
public class McsCreateUserDynamicInfoReq implements Serializable {
    public McsUserDynamicInfo userDynamicInfo;
}

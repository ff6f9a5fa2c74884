package com.chinamobile.mcloud.sdk.base.data.queryGroupLatestFlag;

import java.io.Serializable;

/**
 * Whether share groups have news the user has not read.
 */
public class McsQueryGroupLatestFlagRsp implements Serializable {
}

package com.chinamobile.mcloud.sdk.common.event;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CloudCatalogInfo;

/**
 * A catalog was created in a family cloud; screens open it.
 */
public class CreateFamilyCatalogExtEvent {
    public CloudCatalogInfo newCatalogInfo;
}

/*
 * A page's catalogs and files arrive in two separate lists, so the number of items on a page is
 * the sum of both sizes.
 */
package com.chinamobile.mcloud.sdk.base.data.querygroupcontentlist;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a share-group catalog.
 */
public class McsQueryGroupContentListRsp implements Serializable {
    public List<McsCatalogInfo> catalogList;
    public List<McsContentInfo> contentList;
}

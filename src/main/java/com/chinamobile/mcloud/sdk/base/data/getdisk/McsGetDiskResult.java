/*
 * Maps the mcsGetDiskResult element into two lists: sub-catalogs under catalogList, parsed as
 * McsCatalogInfo, and files under contentList, parsed as McsContentInfo. Either list stays null
 * when its element is absent.
 */
package com.chinamobile.mcloud.sdk.base.data.getdisk;

import com.chinamobile.mcloud.sdk.base.data.McsCatalogInfo;
import com.chinamobile.mcloud.sdk.base.data.McsContentInfo;
import java.io.Serializable;
import java.util.List;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A page of a catalog.
 */
@Root(name = "mcsGetDiskResult", strict = false)
public class McsGetDiskResult implements Serializable {
    @ElementList(name = "catalogList", entry = "mcsCatalogInfo", required = false)
    public List<McsCatalogInfo> catalogList;
    @ElementList(name = "contentList", entry = "mcsContentInfo", required = false)
    public List<McsContentInfo> contentList;
}

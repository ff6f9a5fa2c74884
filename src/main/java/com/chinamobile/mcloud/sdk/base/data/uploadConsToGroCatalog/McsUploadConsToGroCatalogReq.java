/*
 * Names the target group and its catalog, destCatalogID. The ids to copy there are strings in two
 * separate lists, uploadContentList for contents and uploadCatalogList for catalogs.
 */
package com.chinamobile.mcloud.sdk.base.data.uploadConsToGroCatalog;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Puts personal-cloud contents and catalogs into a share-group catalog.
 */
public class McsUploadConsToGroCatalogReq implements Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public String destCatalogID;
    public List<String> uploadContentList;
    public List<String> uploadCatalogList;
}

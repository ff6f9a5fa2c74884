/*
 * Request body naming the acting account, the family cloud, a catalog type and the list of catalog
 * ids to remove in one call.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.deleteclouddoc;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Deletes catalogs of a family cloud.
 */
public class DeleteCloudDocReq implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public int catalogType;
    public String cloudID;
    public List<String> catalogIDs;
}

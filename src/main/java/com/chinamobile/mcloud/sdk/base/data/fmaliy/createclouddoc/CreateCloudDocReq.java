/*
 * Request body giving the acting account, the family cloud, the new catalog's name and the path it
 * goes under.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.createclouddoc;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import java.io.Serializable;

/**
 * Creates a catalog in a family cloud.
 */
public class CreateCloudDocReq implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public String cloudID;
    public String docLibName;
    public String path;
}

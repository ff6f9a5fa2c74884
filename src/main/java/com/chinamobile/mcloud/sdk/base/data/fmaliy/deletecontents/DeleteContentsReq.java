/*
 * Request body naming the acting account, the family cloud, the path and catalog type the files
 * sit in, and the ids of the files to remove.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.deletecontents;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Deletes contents of a family cloud.
 */
public class DeleteContentsReq implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public String path;
    public int catalogType;
    public String cloudID;
    public List<String> contentIDList;
}

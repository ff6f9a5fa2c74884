/*
 * Request body naming the acting account, the source and destination types, the target family
 * cloud and path, and two arrays of catalog ids and content ids to copy.
 */
package com.chinamobile.mcloud.sdk.base.data.fmaliy.copycontentsmcs;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import java.io.Serializable;

/**
 * Copies personal-cloud contents and catalogs into a family cloud.
 */
public class CopyContentsMCSReq implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public int sourceType;
    public String destCloudID;
    public String destPath;
    public int destType;
    public String[] catalogList;
    public String[] contentList;
}

package com.chinamobile.mcloud.sdk.base.data.querygroupcontentlist;

import com.chinamobile.mcloud.sdk.base.data.McsAccountInfo;

import java.io.Serializable;

/**
 * Asks for a page (numbers from 1) of a share-group catalog, given by its full id path.
 */
public class McsQueryGroupContentListReq implements Serializable {
    public McsAccountInfo accountInfo;
    public String groupID;
    public String catalogID;
    public int startNumber;
    public int endNumber;
}

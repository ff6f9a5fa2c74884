package com.chinamobile.mcloud.sdk.base.data.fmaliy.getIndividualcontent;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import java.io.Serializable;

/**
 * Asks for a page of the user's personal-cloud contents of one type (numbers from 1).
 */
public class GetIndividualContentReq implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public int contentType;
    public int sortDirection;
    public int contentSortType;
    public int startNumber;
    public int endNumber;
}

package com.chinamobile.mcloud.sdk.base.data.fmaliy.getCatalogInfos;

import com.chinamobile.mcloud.sdk.base.data.fmaliy.CommonAccountInfo;
import java.io.Serializable;

/**
 * Asks for the root catalogs of a family cloud of one type.
 */
public class GetCatalogInfosReq implements Serializable {
    public CommonAccountInfo commonAccountInfo;
    public String cloudID;
    public int catalogType;
}

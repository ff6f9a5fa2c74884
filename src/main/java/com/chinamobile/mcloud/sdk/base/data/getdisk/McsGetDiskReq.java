/*
 * Request written as an XML root element naming the msisdn, the catalog to list and its type, the
 * sort direction and key, and the range of entries to return.
 */
package com.chinamobile.mcloud.sdk.base.data.getdisk;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Asks for a page (numbers from 1) of a personal-cloud catalog.
 */
@Root(name = "root", strict = false)
public class McsGetDiskReq implements Serializable {
    @Element(name = "msisdn", required = false)
    public String msisdn;
    @Element(name = "catalogID", required = false)
    public String catalogID;
    @Element(name = "catalogType", required = false)
    public int catalogType;
    @Element(name = "sortDirection", required = false)
    public int sortDirection;
    @Element(name = "contentSortType", required = false)
    public int contentSortType;
    /**
     * The start and end numbers bound one page, such as 1 to 20 for the first page.
     */
    @Element(name = "startNumber", required = false)
    public int startNumber;
    @Element(name = "endNumber", required = false)
    public int endNumber;
}

package com.chinamobile.mcloud.sdk.base.data.getdiskinfo;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Asks for the space of the user's personal cloud.
 */
@Root(name = "root", strict = false)
public class McsGetDiskInfoReq implements Serializable {
    @Element(name = "msisdn", required = false)
    public String msisdn;
}

/*
 * Parses the XML root of a catalog query into a numeric result code and the nested page. Missing
 * elements leave 0 and null.
 */
package com.chinamobile.mcloud.sdk.base.data.getdisk;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of a catalog query; resultCode 0 is success.
 */
@Root(name = "root", strict = false)
public class McsGetDiskRsp implements Serializable {
    @Element(name = "resultCode", required = false)
    public long resultCode;
    @Element(name = "getDiskResult", required = false)
    public McsGetDiskResult getDiskResult;
}

/*
 * Parses the XML root of a space query into a numeric result code and a nested disk-info block.
 * Absent elements leave 0 or null.
 */
package com.chinamobile.mcloud.sdk.base.data.getdiskinfo;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Space of the personal cloud; resultCode 0 is success.
 */
@Root(name = "root", strict = false)
public class McsGetDiskInfoRsp implements Serializable {
    @Element(name = "resultCode", required = false)
    public long resultCode;
    @Element(name = "diskInfo", required = false)
    public McsDiskInfo diskInfo;
}

/*
 * Maps mcsDiskInfo onto total and free sizes. The part taken is diskSize minus freeDiskSize; for
 * example, 1024 minus 256 gives 768.
 */
package com.chinamobile.mcloud.sdk.base.data.getdiskinfo;

import java.io.Serializable;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Space of the personal cloud, in MB.
 */
@Root(name = "mcsDiskInfo", strict = false)
public class McsDiskInfo implements Serializable {
    @Element(name = "diskSize", required = false)
    public long diskSize;
    @Element(name = "freeDiskSize", required = false)
    public long freeDiskSize;
}

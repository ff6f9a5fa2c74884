package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * Space of the family cloud, in the unit the service counts.
 */
public class ServiceDiskInfo implements Serializable {
    public long totalSize;
    public long usedSize;
}

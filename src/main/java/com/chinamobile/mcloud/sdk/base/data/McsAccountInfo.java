package com.chinamobile.mcloud.sdk.base.data;

import java.io.Serializable;

/**
 * An account as the share-group service names it.
 */
public class McsAccountInfo implements Serializable {
    public String accountName;
    public String accountType;
}

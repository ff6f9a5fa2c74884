package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * An account as the family cloud names it.
 */
public class CommonAccountInfo implements Serializable {
    public String account;
    public String accountType;
}

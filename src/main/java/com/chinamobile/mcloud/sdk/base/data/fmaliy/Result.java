package com.chinamobile.mcloud.sdk.base.data.fmaliy;

import java.io.Serializable;

/**
 * Result of a family-cloud call: code "0" is success.
 */
public class Result implements Serializable {
    public String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}

package com.huawei.mcs.base.constant;

/**
 * Outcome of the last request of an operation: the kind of error, the HTTP status and the cloud
 * service's own code, as text, and a description.
 */
public class McsResult {
    public McsError mcsError;
    public String httpCode;
    public String mcsCode;
    public String description;
}

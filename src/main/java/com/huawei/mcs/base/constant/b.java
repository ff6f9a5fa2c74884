package com.huawei.mcs.base.constant;

/**
 * Outcome of a transfer task's last run: the kind of error, its description, the HTTP status and
 * the cloud service's own code.
 */
public class b {
    public McsError a;
    public String b;
    public String d;
    public String e;

    @Override
    public String toString() {
        return "error=" + a + ", httpCode=" + d + ", mcsCode=" + e + ", desc=" + b;
    }
}

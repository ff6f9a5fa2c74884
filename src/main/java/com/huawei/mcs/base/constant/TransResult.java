package com.huawei.mcs.base.constant;

/**
 * Outcome of a transfer task's last run: the kind of error, its description, the HTTP status and
 * the cloud service's own code.
 */
public class TransResult {
    public McsError a;
    public String b;
    public String d;
    public String e;

    public TransResult() {
    }

    /** The outcome an operation's result holds, as a task keeps it. */
    public TransResult(McsResult result) {
        a = result.mcsError;
        b = result.description;
        d = result.httpCode;
        e = result.mcsCode;
    }

    @Override
    public String toString() {
        return "error=" + a + ", httpCode=" + d + ", mcsCode=" + e + ", desc=" + b;
    }
}

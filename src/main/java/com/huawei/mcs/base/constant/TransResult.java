package com.huawei.mcs.base.constant;

/**
 * Outcome of a transfer task's last run: the kind of error, its description, the HTTP status and
 * the cloud service's own code.
 */
public class TransResult {
    public McsError mcsError;
    public String description;
    public String httpCode;
    public String mcsCode;

    public TransResult() {
    }

    /** The outcome an operation's result holds, as a task keeps it. */
    public TransResult(McsResult result) {
        mcsError = result.mcsError;
        description = result.description;
        httpCode = result.httpCode;
        mcsCode = result.mcsCode;
    }

    @Override
    public String toString() {
        return "error=" + mcsError + ", httpCode=" + httpCode + ", mcsCode=" + mcsCode + ", desc=" + description;
    }
}

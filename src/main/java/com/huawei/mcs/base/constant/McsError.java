package com.huawei.mcs.base.constant;

/**
 * Why an operation of the cloud SDK failed.
 */
public enum McsError {
    /** the cloud service answered with an error code */
    McsError,
    /** the connection failed */
    SocketError,
    /** an HTTP status other than success */
    HttpError,
    /** no answer came */
    NoResponse,
    /** the operation ran out of time */
    Timeout,
    /** the operation was asked something its state does not allow */
    stateError,
    IllegalInputParam,
    IllegalOutputParam
}

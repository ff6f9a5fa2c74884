package com.huawei.mcs.base.constant;

/**
 * State of an operation of the cloud SDK.
 */
public enum McsStatus {
    waitting, running, paused, pendding, canceled, succeed, failed
}

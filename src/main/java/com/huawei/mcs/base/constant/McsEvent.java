package com.huawei.mcs.base.constant;

/**
 * What an operation of the cloud SDK reports to its callback.
 */
public enum McsEvent {
    started, sub_started, progress, paused, resumed, canceled, pendding, retry, success, error
}

package com.huawei.mcs.framework.operation;

/**
 * An operation of the cloud SDK that can be started and cancelled.
 */
public interface IOperation {
    void exec();

    void cancel();
}

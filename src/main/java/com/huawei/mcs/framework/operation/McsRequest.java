package com.huawei.mcs.framework.operation;

/**
 * One request to the cloud service that can be sent (again).
 */
public interface McsRequest {
    void send();
}

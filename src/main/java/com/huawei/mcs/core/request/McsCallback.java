package com.huawei.mcs.core.request;

import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsCallbackParam;

/**
 * Receives what a request to the cloud service reports.
 */
public interface McsCallback {
    int mcsCallback(Object invoker, McsBaseRequest request, McsEvent event, McsCallbackParam param);
}

package com.huawei.mcs.core.request;

import com.huawei.mcs.base.constant.McsCallbackParam;
import com.huawei.mcs.base.constant.McsEvent;

/**
 * Receives what a request to the cloud service reports.
 */
public interface McsCallback {
    int mcsCallback(Object invoker, McsBaseRequest request, McsEvent event, McsCallbackParam param);
}

package com.huawei.mcs.b.f;

import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.a;

/**
 * Receives what a request to the cloud service reports.
 */
public interface b {
    int mcsCallback(Object invoker, d_2 request, McsEvent event, a param);
}

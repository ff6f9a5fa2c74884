package com.huawei.mcs.cloud.trans;

import com.huawei.mcs.base.constant.McsCallbackParam;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * Receives what transfer tasks report: the event, its values (counts in intParam, bytes in longParam) and the
 * nodes concerned.
 */
public interface TransCallback {
    int transCallback(Object invoker, McsOperation operation, McsEvent event, McsCallbackParam param,
            TransNode[] nodes);
}

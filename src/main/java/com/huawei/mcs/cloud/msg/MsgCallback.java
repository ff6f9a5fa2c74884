package com.huawei.mcs.cloud.msg;

import com.huawei.mcs.base.constant.McsCallbackParam;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.node.MsgNode;

/**
 * Receives what message (SMS/MMS) operations report: the event, its counts (in intParam) and the messages
 * concerned.
 */
public interface MsgCallback {
    int msgCallback(Object invoker, McsOperation operation, McsEvent event, McsCallbackParam param,
            MsgNode[] nodes);
}

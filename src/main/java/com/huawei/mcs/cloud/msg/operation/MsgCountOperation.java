package com.huawei.mcs.cloud.msg.operation;

import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.msg.MsgCallback;

import java.io.IOException;

/**
 * Counts messages: the phone's (SMS and MMS) when local, else the cloud's. The count is intParam[0] of the
 * success event.
 */
public class MsgCountOperation extends MsgOperation {

    private final boolean local;
    private int count;

    public MsgCountOperation(Object invoker, MsgCallback callback, boolean local) {
        super(invoker, callback);
        this.local = local;
    }

    @Override
    protected void work() throws IOException {
        if (local) {
            count = countOf(SMS) + countOf(MMS);
            return;
        }
        Rsp rsp = post("count", new Req());
        if (rsp != null) {
            count = rsp.total;
        }
    }

    @Override
    protected void finished() {
        report(McsEvent.success, new int[]{count}, null);
    }
}

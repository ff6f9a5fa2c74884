package com.huawei.mcs.cloud.msg.operation;

import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.io.IOException;

/**
 * Lists the cloud's messages from start to end (positions, both included): the messages of one
 * thread in the order asked, or, without a thread, the threads themselves (a node each: j the
 * thread id, k its message count, a its latest text, d its date). The nodes come with success.
 */
public class MsgListOperation extends MsgOperation {

    private final int start;
    private final int end;
    private final MsgNode.Order order;
    private final String threadId;
    private MsgNode[] found = new MsgNode[0];

    public MsgListOperation(Object invoker, int start, int end, MsgNode.Order order, String threadId,
            MsgCallback callback) {
        super(invoker, callback);
        this.start = start;
        this.end = end;
        this.order = order;
        this.threadId = threadId;
    }

    @Override
    protected void work() throws IOException {
        Req req = new Req();
        req.start = start;
        req.end = end;
        req.order = order == null ? null : order.name();
        req.threadId = threadId;
        Rsp rsp = post(threadId == null ? "sessions" : "list", req);
        if (rsp != null) {
            found = toNodes(rsp.msgs);
        }
    }

    @Override
    protected void finished() {
        report(McsEvent.success, new int[]{found.length}, found);
    }
}

package com.huawei.mcs.cloud.e.c;

import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.e.e.MsgListOperation;
import com.huawei.mcs.cloud.e.e.c_2;
import com.huawei.mcs.cloud.e.e.g_2;
import com.huawei.mcs.cloud.e.e.i;
import com.huawei.mcs.cloud.msg.node.MsgNode;

/**
 * Makes the message (SMS/MMS) operations; the caller runs each with exec().
 */
public final class a {

    private a() {
    }

    /** Backs up the nodes, or the phone's messages of the threads. */
    public static McsOperation a(Object invoker, MsgNode[] nodes, String[] threadIds, com.huawei.mcs.cloud.e.a callback) {
        return new com.huawei.mcs.cloud.e.e.a(invoker, nodes, threadIds, callback);
    }

    /** Restores the nodes, or the cloud's messages of the threads. */
    public static McsOperation b(Object invoker, MsgNode[] nodes, String[] threadIds, com.huawei.mcs.cloud.e.a callback) {
        return new g_2(invoker, nodes, threadIds, callback);
    }

    /** Deletes the nodes and threads from the cloud (everything when all is set). */
    public static McsOperation a(Object invoker, MsgNode[] nodes, String[] threadIds, boolean all,
            com.huawei.mcs.cloud.e.a callback) {
        return new c_2(invoker, nodes, threadIds, all, callback);
    }

    /** Counts the messages: 1 the phone's, 0 the cloud's. */
    public static McsOperation a(Object invoker, com.huawei.mcs.cloud.e.a callback, int local) {
        return new i(invoker, callback, local == 1);
    }

    /** Lists one thread's cloud messages from start to end in the order. */
    public static McsOperation a(Object invoker, int start, int end, MsgNode.Order order, String threadId,
            com.huawei.mcs.cloud.e.a callback) {
        return new MsgListOperation(invoker, start, end, order, threadId, callback);
    }

    /** Lists the cloud's threads from start to end. */
    public static McsOperation a(Object invoker, int start, int end, com.huawei.mcs.cloud.e.a callback) {
        return new MsgListOperation(invoker, start, end, MsgNode.Order.date_Reverse, null, callback);
    }
}

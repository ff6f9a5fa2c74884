package com.huawei.mcs.cloud.msg;

import com.huawei.mcs.base.operation.McsOperation;
import com.huawei.mcs.cloud.msg.node.MsgNode;
import com.huawei.mcs.cloud.msg.operation.MsgBackupOperation;
import com.huawei.mcs.cloud.msg.operation.MsgCountOperation;
import com.huawei.mcs.cloud.msg.operation.MsgDeleteOperation;
import com.huawei.mcs.cloud.msg.operation.MsgListOperation;
import com.huawei.mcs.cloud.msg.operation.MsgRestoreOperation;

/**
 * Makes the message (SMS/MMS) operations; the caller runs each with exec().
 */
public final class MsgOperationFactory {

    private MsgOperationFactory() {
    }

    /** Backs up the nodes, or the phone's messages of the threads. */
    public static McsOperation backup(Object invoker, MsgNode[] nodes, String[] threadIds, MsgCallback callback) {
        return new MsgBackupOperation(invoker, nodes, threadIds, callback);
    }

    /** Restores the nodes, or the cloud's messages of the threads. */
    public static McsOperation restore(Object invoker, MsgNode[] nodes, String[] threadIds, MsgCallback callback) {
        return new MsgRestoreOperation(invoker, nodes, threadIds, callback);
    }

    /** Deletes the nodes and threads from the cloud (everything when all is set). */
    public static McsOperation delete(Object invoker, MsgNode[] nodes, String[] threadIds, boolean all,
            MsgCallback callback) {
        return new MsgDeleteOperation(invoker, nodes, threadIds, all, callback);
    }

    /** Counts the messages: 1 the phone's, 0 the cloud's. */
    public static McsOperation count(Object invoker, MsgCallback callback, int local) {
        return new MsgCountOperation(invoker, callback, local == 1);
    }

    /** Lists one thread's cloud messages from start to end in the order. */
    public static McsOperation list(Object invoker, int start, int end, MsgNode.Order order, String threadId,
            MsgCallback callback) {
        return new MsgListOperation(invoker, start, end, order, threadId, callback);
    }

    /** Lists the cloud's threads from start to end. */
    public static McsOperation listThreads(Object invoker, int start, int end, MsgCallback callback) {
        return new MsgListOperation(invoker, start, end, MsgNode.Order.date_Reverse, null, callback);
    }
}

package com.huawei.mcs.cloud.msg.operation;

import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Deletes messages from the cloud: the nodes given (by id) and the whole threads given; with all
 * set, every message of the account.
 */
public class MsgDeleteOperation extends MsgOperation {

    private final MsgNode[] nodes;
    private final String[] threadIds;
    private final boolean all;

    public MsgDeleteOperation(Object invoker, MsgNode[] nodes, String[] threadIds, boolean all, MsgCallback callback) {
        super(invoker, callback);
        this.nodes = nodes;
        this.threadIds = threadIds;
        this.all = all;
    }

    @Override
    protected void work() throws IOException {
        Req req = new Req();
        req.ids = new ArrayList<>();
        if (nodes != null) {
            for (MsgNode node : nodes) {
                if (node != null && node.id != null) {
                    req.ids.add(node.id);
                }
            }
        }
        req.threadIds = threadIds;
        req.all = all;
        post("delete", req);
    }
}

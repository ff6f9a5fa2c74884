package com.huawei.mcs.cloud.msg.operation;

import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Backs the messages up to the cloud: the nodes given and the phone's SMS of the threads given (all
 * the phone's SMS when neither is given). Counts reported in intParam: 0 total, 1 succeeded, 2 duplicates, 3 failed; each
 * batch's nodes come with the progress event, marked by their result (i).
 */
public class MsgBackupOperation extends MsgOperation {

    private static MsgBackupOperation current;

    private final MsgNode[] nodes;
    private final String[] threadIds;
    private final int[] counts = new int[4];

    public MsgBackupOperation(Object invoker, MsgNode[] nodes, String[] threadIds, MsgCallback callback) {
        super(invoker, callback);
        this.nodes = nodes;
        this.threadIds = threadIds;
        synchronized (MsgBackupOperation.class) {
            current = this;
        }
    }

    /** The backup started last (an idle one when none was). */
    public static synchronized MsgBackupOperation getInstance() {
        if (current == null) {
            current = new MsgBackupOperation(null, null, null, null);
        }
        return current;
    }

    @Override
    protected void work() throws IOException {
        List<MsgNode> all = new ArrayList<>();
        if (nodes != null) {
            all.addAll(Arrays.asList(nodes));
        }
        if (nodes == null || (threadIds != null && threadIds.length > 0)) {
            all.addAll(localSms(threadIds));
        }
        counts[0] = all.size();
        for (int from = 0; from < all.size() && !stopped(); from += BATCH) {
            List<MsgNode> batch = all.subList(from, Math.min(all.size(), from + BATCH));
            Req req = new Req();
            req.msgs = new ArrayList<>();
            for (MsgNode node : batch) {
                req.msgs.add(toMsg(node));
            }
            Rsp rsp = post("backup", req);
            if (rsp == null) {
                return;
            }
            for (int i = 0; i < batch.size(); i++) {
                String state = rsp.msgs != null && i < rsp.msgs.size() ? rsp.msgs.get(i).state : null;
                MsgNode node = batch.get(i);
                if ("success".equals(state)) {
                    node.result = MsgNode.Result.success;
                    counts[1]++;
                } else if ("duplicate".equals(state)) {
                    node.result = MsgNode.Result.duplicate;
                    counts[2]++;
                } else {
                    node.result = MsgNode.Result.fail;
                    counts[3]++;
                }
            }
            report(McsEvent.progress, counts.clone(), batch.toArray(new MsgNode[0]));
        }
    }

    @Override
    protected void finished() {
        report(McsEvent.success, counts.clone(), null);
    }
}

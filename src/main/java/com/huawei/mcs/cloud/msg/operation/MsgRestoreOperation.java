package com.huawei.mcs.cloud.msg.operation;

import android.content.ContentResolver;

import com.huawei.mcs.base.constant.McsError;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.cloud.msg.MsgCallback;
import com.huawei.mcs.cloud.msg.node.MsgNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Restores messages from the cloud into the phone's SMS store: the nodes given, or else the cloud
 * messages of the threads (all when none). A message the phone already holds counts as a
 * duplicate; an MMS can't be rebuilt from its text and fails. Counts reported in intParam: 0 total,
 * 1 done, 2 failed, 3 duplicates, 4 succeeded, 5 the phone's messages, 6 those checked against.
 */
public class MsgRestoreOperation extends MsgOperation {

    private static MsgRestoreOperation current;

    private final MsgNode[] nodes;
    private final String[] threadIds;
    private final int[] counts = new int[7];

    public MsgRestoreOperation(Object invoker, MsgNode[] nodes, String[] threadIds, MsgCallback callback) {
        super(invoker, callback);
        this.nodes = nodes;
        this.threadIds = threadIds;
        synchronized (MsgRestoreOperation.class) {
            current = this;
        }
    }

    /** The restore started last (an idle one when none was). */
    public static synchronized MsgRestoreOperation getInstance() {
        if (current == null) {
            current = new MsgRestoreOperation(null, null, null, null);
        }
        return current;
    }

    @Override
    protected void work() throws IOException {
        List<MsgNode> all = nodes != null ? Arrays.asList(nodes) : cloudMessages();
        if (all == null) {
            return;
        }
        ContentResolver cr = resolver();
        if (cr == null) {
            result.mcsError = McsError.IllegalInputParam;
            result.description = "SDK not initialised";
            return;
        }
        counts[0] = all.size();
        counts[5] = countOf(SMS);
        counts[6] = counts[5];
        List<MsgNode> batch = new ArrayList<>();
        for (MsgNode node : all) {
            if (stopped()) {
                return;
            }
            if (node.msgType == MsgNode.MsgType.mms) {
                node.result = MsgNode.Result.fail;
                counts[2]++;
            } else if (hasLocal(cr, node)) {
                node.result = MsgNode.Result.duplicate;
                counts[3]++;
            } else if (writeLocal(cr, node)) {
                node.result = MsgNode.Result.success;
                counts[4]++;
            } else {
                node.result = MsgNode.Result.fail;
                counts[2]++;
            }
            counts[1]++;
            batch.add(node);
            if (batch.size() == BATCH || counts[1] == counts[0]) {
                report(McsEvent.progress, counts.clone(), batch.toArray(new MsgNode[0]));
                batch.clear();
            }
        }
    }

    /** The cloud messages of the threads, page by page; null when the cloud refused. */
    private List<MsgNode> cloudMessages() throws IOException {
        List<MsgNode> all = new ArrayList<>();
        for (int start = 0; !stopped(); start += BATCH) {
            Req req = new Req();
            req.threadIds = threadIds;
            req.start = start;
            req.end = start + BATCH - 1;
            Rsp rsp = post("list", req);
            if (rsp == null) {
                return null;
            }
            all.addAll(Arrays.asList(toNodes(rsp.msgs)));
            if (rsp.msgs == null || rsp.msgs.size() < BATCH) {
                break;
            }
        }
        return all;
    }

    @Override
    protected void finished() {
        report(McsEvent.success, counts.clone(), null);
    }
}

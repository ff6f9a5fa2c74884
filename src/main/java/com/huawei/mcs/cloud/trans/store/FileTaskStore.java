package com.huawei.mcs.cloud.trans.store;

import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.TransDirection;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file upload and download tasks in memory. Group-share uploads of one batch (node.batchId) are
 * followed together: endBatch(node, status) tells which of the batch have ended once node has.
 */
public class FileTaskStore extends TransTaskStore {
    private static final FileTaskStore INSTANCE = new FileTaskStore();
    private final Map<String, TransNode> nodes = new ConcurrentHashMap<>();
    /** ended group-share uploads, by batch id */
    private final Map<String, ArrayList<TransNode>> endedBatches = new ConcurrentHashMap<>();

    public static FileTaskStore getInstance() {
        return INSTANCE;
    }

    @Override
    protected Map<String, TransNode> getCurIdList() {
        return nodes;
    }

    @Override
    protected int genTransQueueKey(TransNode transNode) {
        return transNode != null && TransDirection.isDownload(transNode.type) ? 2 : 0;
    }

    /**
     * Notes that node ended with status. When every task of its group-share batch has ended, returns
     * the whole batch (to be reported together); otherwise an empty list.
     */
    public synchronized ArrayList<TransNode> endBatch(TransNode node, McsStatus status) {
        ArrayList<TransNode> out = new ArrayList<>();
        if (node == null || node.type != TransNode.Type.groupShareUpload || node.batchId == null) {
            return out;
        }
        node.status = status;
        ArrayList<TransNode> ended = endedBatches.get(node.batchId);
        if (ended == null) {
            ended = new ArrayList<>();
            endedBatches.put(node.batchId, ended);
        }
        if (!ended.contains(node)) {
            ended.add(node);
        }
        for (TransNode n : nodes.values()) {
            if (node.batchId.equals(n.batchId) && n.status != McsStatus.succeed && n.status != McsStatus.failed && !ended.contains(n)) {
                return out;
            }
        }
        out.addAll(ended);
        return out;
    }

    /** Forgets node's batch once it has been reported. */
    public synchronized void forgetBatch(TransNode node) {
        if (node != null && node.batchId != null) {
            endedBatches.remove(node.batchId);
        }
    }
}

/*
 * Keeps backup and restore tasks in memory through the shared TransTaskStore logic. It supplies
 * one process-wide instance with its own id map, and it puts every task into a single waiting
 * queue.
 */
package com.huawei.mcs.cloud.trans.store;

import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backup and restore tasks in memory.
 */
public class BackupTaskStore extends TransTaskStore {
    private static final BackupTaskStore INSTANCE = new BackupTaskStore();
    /**
     * A concurrent map, so callers can read it without the store's lock, as isTaskExist does.
     */
    private final Map<String, TransNode> nodes = new ConcurrentHashMap<>();

    public static BackupTaskStore getInstance() {
        return INSTANCE;
    }

    @Override
    protected Map<String, TransNode> getCurIdList() {
        return nodes;
    }

    @Override
    protected int genTransQueueKey(TransNode transNode) {
        // The same key for every task, so all backup tasks share one queue and are ordered only by
        // priority.
        return 1;
    }
}

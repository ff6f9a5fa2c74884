/*
 * Keeps URL download tasks in memory through the shared TransTaskStore logic. It provides one
 * process-wide instance with its own id map and puts every task into one waiting queue.
 */
package com.huawei.mcs.cloud.trans.store;

import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The URL download tasks in memory.
 */
public class UrlTaskStore extends TransTaskStore {
    private static final UrlTaskStore INSTANCE = new UrlTaskStore();
    private final Map<String, TransNode> nodes = new ConcurrentHashMap<>();

    public static UrlTaskStore getInstance() {
        return INSTANCE;
    }

    @Override
    protected Map<String, TransNode> getCurIdList() {
        return nodes;
    }

    @Override
    protected int genTransQueueKey(TransNode transNode) {
        // The same key for every task, so all URL downloads share one queue ordered only by
        // priority.
        return 3;
    }
}

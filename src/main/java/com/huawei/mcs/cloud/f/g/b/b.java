package com.huawei.mcs.cloud.f.g.b;

import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backup and restore tasks in memory.
 */
public class b extends f_2 {
    private static final b INSTANCE = new b();
    private final Map<String, TransNode> nodes = new ConcurrentHashMap<>();

    public static b getInstance() {
        return INSTANCE;
    }

    @Override
    protected Map<String, TransNode> getCurIdList() {
        return nodes;
    }

    @Override
    protected int genTransQueueKey(TransNode transNode) {
        return 1;
    }
}

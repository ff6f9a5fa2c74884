package com.huawei.mcs.cloud.f.g.b;

import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The URL download tasks in memory.
 */
public class g_2 extends f_2 {
    private static final g_2 INSTANCE = new g_2();
    private final Map<String, TransNode> nodes = new ConcurrentHashMap<>();

    public static g_2 getInstance() {
        return INSTANCE;
    }

    @Override
    protected Map<String, TransNode> getCurIdList() {
        return nodes;
    }

    @Override
    protected int genTransQueueKey(TransNode transNode) {
        return 3;
    }
}

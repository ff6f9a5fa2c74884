package com.huawei.mcs.cloud.f.g.c;

import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * Downloads a plain URL (node.c) to node.d.
 */
public class c_2 extends b {

    public c_2(TransNode node, com.huawei.mcs.cloud.f.a callback) {
        super(node, callback);
    }

    @Override
    protected String sourceUrl() {
        return a_4.c;
    }
}

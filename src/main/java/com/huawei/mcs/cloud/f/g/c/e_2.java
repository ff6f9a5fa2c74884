package com.huawei.mcs.cloud.f.g.c;

import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * Uploads one WeChat file of the WeChat backup; its events name the task by its id (the invoker
 * WechatBackupTask looks the task up by).
 */
public class e_2 extends d_2 {

    public e_2(TransNode node, com.huawei.mcs.cloud.f.a callback) {
        super(node, callback);
        mInvoker = node.a;
    }
}

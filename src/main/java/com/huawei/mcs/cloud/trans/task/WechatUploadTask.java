package com.huawei.mcs.cloud.trans.task;

import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * Uploads one WeChat file of the WeChat backup; its events name the task by its id (the invoker
 * WechatBackupTask looks the task up by).
 */
public class WechatUploadTask extends UploadTask {

    public WechatUploadTask(TransNode node, TransCallback callback) {
        super(node, callback);
        mInvoker = node.id;
    }
}

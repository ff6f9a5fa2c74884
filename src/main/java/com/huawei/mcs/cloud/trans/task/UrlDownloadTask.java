/*
 * Reuses DownloadTask's resumable download, changing only the source to node.url, so a node
 * without file info can still download.
 */
package com.huawei.mcs.cloud.trans.task;

import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * Downloads a plain URL (node.url) to node.localPath.
 */
public class UrlDownloadTask extends DownloadTask {

    public UrlDownloadTask(TransNode node, TransCallback callback) {
        super(node, callback);
    }

    @Override
    protected String sourceUrl() {
        return node.url;
    }
}

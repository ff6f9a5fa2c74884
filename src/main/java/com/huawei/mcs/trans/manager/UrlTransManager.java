/*
 * Queues plain URL downloads as tasks in UrlTaskStore, and the inherited init registers the
 * callback under KEY_URL_TASK. Callers take the single instance, call init, then addDownload, and
 * run the queue with exec().
 */
package com.huawei.mcs.trans.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransTaskDispatcher;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.store.TransTaskStore;
import com.huawei.mcs.cloud.trans.store.UrlTaskStore;

/**
 * Downloads of plain URLs.
 */
public class UrlTransManager extends TransManager {
    private static final UrlTransManager INSTANCE = new UrlTransManager();

    public static UrlTransManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected TransTaskStore store() {
        return UrlTaskStore.getInstance();
    }

    @Override
    protected String callbackKey() {
        return TransTaskDispatcher.KEY_URL_TASK;
    }

    /** Adds a download of url to localPath. */
    public void addDownload(String url, String localPath) {
        if (url == null || localPath == null) {
            return;
        }
        TransNode n = newNode(TransNode.Type.downloadURL);
        n.url = url;
        n.localPath = localPath;
        // This only queues the node, which newNode already made waiting at the lowest new
        // priority; exec() or startTask starts it.
        add(n);
    }
}

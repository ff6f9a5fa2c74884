package com.huawei.mcs.d.b;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransTaskDispatcher;
import com.huawei.mcs.cloud.f.g.b.f_2;
import com.huawei.mcs.cloud.f.g.b.g_2;
import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * Downloads of plain URLs.
 */
public class c_2 extends TransManager {
    private static final c_2 INSTANCE = new c_2();

    public static c_2 getInstance() {
        return INSTANCE;
    }

    @Override
    protected f_2 store() {
        return g_2.getInstance();
    }

    @Override
    protected String callbackKey() {
        return TransTaskDispatcher.KEY_URL_TASK;
    }

    /** Adds a download of url to localPath. */
    public void a(String url, String localPath) {
        if (url == null || localPath == null) {
            return;
        }
        TransNode n = newNode(TransNode.Type.downloadURL);
        n.c = url;
        n.d = localPath;
        add(n);
    }
}

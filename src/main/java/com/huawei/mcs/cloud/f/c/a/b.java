package com.huawei.mcs.cloud.f.c.a;

import android.content.Context;

import com.huawei.mcs.cloud.f.c.a.c.c_2;
import com.huawei.mcs.cloud.f.g.b.f_2;
import com.huawei.mcs.cloud.trans.node.TransNode;

/**
 * The kept upload tasks, looked up, dropped and renamed by id and path (in the task stores).
 */
public class b {
    private b() {
    }

    private static f_2[] stores() {
        return new f_2[] {com.huawei.mcs.cloud.f.g.b.c_2.getInstance(), com.huawei.mcs.cloud.f.g.b.b.getInstance()};
    }

    /** The kept upload of localPath into parentCatalogId, or null. */
    public static c_2 c(Context context, String parentCatalogId, String localPath) {
        if (localPath == null) {
            return null;
        }
        for (f_2 s : stores()) {
            for (TransNode n : s.getCurTaskLst()) {
                String parent = n.f != null ? n.f.o : n.u;
                if (localPath.equals(n.d) && (parentCatalogId == null || parentCatalogId.equals(parent))) {
                    c_2 rec = new c_2();
                    rec.f = n.a;
                    rec.d = n.d;
                    return rec;
                }
            }
        }
        return null;
    }

    /** Drops the kept task id of localPath; the number of tasks dropped. */
    public static int a(Context context, String id, String localPath, int timeoutMs) {
        int count = 0;
        for (f_2 s : stores()) {
            TransNode n = s.getTransNodeByID(id);
            if (n != null && (localPath == null || localPath.equals(n.d))) {
                s.removeTaskFromQueue(id);
                count++;
            }
        }
        return count;
    }

    /** Gives the kept task id the id newId; the number of tasks renamed. */
    public static int b(Context context, String id, String newId, int timeoutMs) {
        int count = 0;
        for (f_2 s : stores()) {
            TransNode n = s.removeTaskFromQueue(id);
            if (n != null) {
                n.a = newId;
                s.addTaskToWaitQueue(n);
                count++;
            }
        }
        return count;
    }
}

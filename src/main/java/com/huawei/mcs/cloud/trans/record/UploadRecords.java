package com.huawei.mcs.cloud.trans.record;

import android.content.Context;

import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.store.BackupTaskStore;
import com.huawei.mcs.cloud.trans.store.FileTaskStore;
import com.huawei.mcs.cloud.trans.store.TransTaskStore;

/**
 * The kept upload tasks, looked up, dropped and renamed by id and path (in the task stores).
 */
public class UploadRecords {
    private UploadRecords() {
    }

    private static TransTaskStore[] stores() {
        return new TransTaskStore[] {FileTaskStore.getInstance(), BackupTaskStore.getInstance()};
    }

    /** The kept upload of localPath into parentCatalogId, or null. */
    public static UploadRecord find(Context context, String parentCatalogId, String localPath) {
        if (localPath == null) {
            return null;
        }
        for (TransTaskStore s : stores()) {
            for (TransNode n : s.getCurTaskLst()) {
                String parent = n.file != null ? n.file.parentCatalogId : n.catalogId;
                if (localPath.equals(n.localPath) && (parentCatalogId == null || parentCatalogId.equals(parent))) {
                    UploadRecord rec = new UploadRecord();
                    rec.taskId = n.id;
                    rec.localPath = n.localPath;
                    return rec;
                }
            }
        }
        return null;
    }

    /** Drops the kept task id of localPath; the number of tasks dropped. */
    public static int remove(Context context, String id, String localPath, int timeoutMs) {
        int count = 0;
        for (TransTaskStore s : stores()) {
            TransNode n = s.getTransNodeByID(id);
            if (n != null && (localPath == null || localPath.equals(n.localPath))) {
                s.removeTaskFromQueue(id);
                count++;
            }
        }
        return count;
    }

    /** Gives the kept task id the id newId; the number of tasks renamed. */
    public static int rename(Context context, String id, String newId, int timeoutMs) {
        int count = 0;
        for (TransTaskStore s : stores()) {
            TransNode n = s.removeTaskFromQueue(id);
            if (n != null) {
                n.id = newId;
                s.addTaskToWaitQueue(n);
                count++;
            }
        }
        return count;
    }
}

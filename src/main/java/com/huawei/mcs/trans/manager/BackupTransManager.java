package com.huawei.mcs.trans.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransTaskDispatcher;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.base.constant.TransConstant$Quality;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.store.BackupTaskStore;
import com.huawei.mcs.cloud.trans.store.TransTaskStore;

import java.io.File;
import java.util.HashMap;

/**
 * The image and video backup (into cloud catalogs) and restore tasks.
 */
public class BackupTransManager extends TransManager {
    private static final BackupTransManager INSTANCE = new BackupTransManager();

    public static BackupTransManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected TransTaskStore store() {
        return BackupTaskStore.getInstance();
    }

    @Override
    protected String callbackKey() {
        return TransTaskDispatcher.KEY_BAK_TASK;
    }

    /** Backs up each local path into the catalog of the same index, as batch batchId. */
    public void backup(String[] catalogIds, String[] paths, String batchId, TransConstant$Quality quality, boolean auto) {
        backup(catalogIds, paths, null, batchId, quality, auto);
    }

    /** As above, with each file's creation time. */
    public void backup(String[] catalogIds, String[] paths, String[] times, String batchId, TransConstant$Quality quality,
            boolean auto) {
        if (catalogIds == null || paths == null) {
            return;
        }
        for (int i = 0; i < paths.length && i < catalogIds.length; i++) {
            FileNode f = new FileNode();
            f.localPath = paths[i];
            f.name = new File(paths[i]).getName();
            f.size = new File(paths[i]).length();
            f.parentCatalogId = catalogIds[i];
            TransNode n = newNode(TransNode.Type.backup);
            // the backup's callers count photo and video results apart (catalog ...44 holds the videos)
            n.fileType = "00019700101000000044".equals(catalogIds[i]) ? FileNode.Type.video : FileNode.Type.photo;
            n.file = f;
            n.localPath = paths[i];
            n.catalogId = catalogIds[i];
            n.batchId = batchId;
            n.extras = new HashMap<>();
            if (quality != null) {
                n.extras.put("quality", quality.name());
            }
            if (times != null && i < times.length && times[i] != null) {
                n.extras.put("createTime", times[i]);
            }
            n.manual = !auto;
            add(n);
        }
        exec();
    }

    /** Restores the cloud files (content ids) to the local paths, checked against the digests. */
    public void restore(String[] contentIds, String[] localPaths, String[] digests, String folder) {
        if (contentIds == null || localPaths == null) {
            return;
        }
        for (int i = 0; i < contentIds.length && i < localPaths.length; i++) {
            FileNode f = new FileNode();
            f.contentId = contentIds[i];
            f.localPath = localPaths[i];
            f.name = new File(localPaths[i]).getName();
            f.digest = digests != null && i < digests.length ? digests[i] : null;
            TransNode n = newNode(TransNode.Type.restore);
            n.file = f;
            n.localPath = folder == null ? localPaths[i] : folder + File.separator + f.name;
            n.toOriginalPlace = folder == null;
            add(n);
        }
        exec();
    }

    /** Deletes the tasks with these ids (taskIds: the same ids quoted, comma separated). */
    public void deleteTasks(String[] ids, String taskIds) {
        deleteTask(ids);
    }
}

package com.huawei.mcs.trans.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransTaskDispatcher;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.TransDirection;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.store.FileTaskStore;
import com.huawei.mcs.cloud.trans.store.TransTaskStore;

import java.io.File;
import java.util.HashMap;

/**
 * The file upload and download tasks of the user's and shared clouds.
 */
public class FileTransManager extends TransManager {
    private static final FileTransManager INSTANCE = new FileTransManager();

    public static FileTransManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected TransTaskStore store() {
        return FileTaskStore.getInstance();
    }

    @Override
    protected String callbackKey() {
        return TransTaskDispatcher.KEY_FILE_TASK;
    }

    /** Adds downloads of the files into the local folder space. */
    public void addDownloads(FileNode[] files, String space, String extInfo, String flag, TransNode.Type type) {
        if (files == null) {
            return;
        }
        for (FileNode f : files) {
            TransNode n = newNode(type);
            n.file = f;
            n.allowCellular = f.allowCellular;
            n.batchId = flag;
            n.localPath = f.localPath != null ? f.localPath : (space == null ? "" : space + File.separator) + f.name;
            n.url = f.url;
            add(n);
        }
        exec();
    }

    /** Adds uploads of the local files into the cloud place space, with extInfo as an extra value. */
    public void addUploads(FileNode[] files, String space, String extInfo, String flag, TransNode.Type type) {
        if (files == null) {
            return;
        }
        for (FileNode f : files) {
            TransNode n = newNode(type);
            n.file = f;
            n.allowCellular = f.allowCellular;
            n.batchId = flag;
            n.localPath = f.localPath;
            n.catalogId = f.parentCatalogId;
            n.remotePath = space;
            n.extras = f.extras != null ? f.extras : new HashMap<String, String>();
            if (extInfo != null) {
                n.extras.put("extInfo", extInfo);
            }
            add(n);
        }
        exec();
    }

    /** Runs the stored tasks after load(). */
    public void runLoaded() {
        exec();
    }

    /** Deletes the tasks with these ids. */
    public void deleteTasks(String[] ids, int from) {
        deleteTask(ids);
    }

    public void setAllowCellular(TransNode node, boolean allowCellular) {
        if (node != null) {
            node.allowCellular = allowCellular;
        }
    }

    public void setAllowCellular(java.util.List<TransNode> nodes, boolean allowCellular) {
        if (nodes != null) {
            for (TransNode n : nodes) {
                setAllowCellular(n, allowCellular);
            }
        }
    }

    public void setAllowCellular(TransNode[] nodes, boolean allowCellular) {
        if (nodes != null) {
            for (TransNode n : nodes) {
                setAllowCellular(n, allowCellular);
            }
        }
    }

    /** Sets the tasks of the type's direction pending until Wi-Fi comes back. */
    public void hungupTasksOf(TransNode.Type type) {
        for (TransNode n : list()) {
            if (sameDirection(n.type, type) && (n.status == McsStatus.running || n.status == McsStatus.waitting)) {
                hungupTask(n.id, false);
            }
        }
    }

    /** Pauses the tasks of the type's direction. */
    public void pauseTasksOf(TransNode.Type type) {
        for (TransNode n : list()) {
            if (sameDirection(n.type, type) && n.status != McsStatus.paused && n.status != McsStatus.succeed) {
                pauseTask(n.id);
            }
        }
    }

    /** Sets every task pending. */
    public void hungupAll() {
        for (TransNode n : list()) {
            if (n.status == McsStatus.running || n.status == McsStatus.waitting) {
                hungupTask(n.id, false);
            }
        }
    }

    /** Sets every task pending but those allowed on the mobile network. */
    public void hungupAllButCellular() {
        for (TransNode n : list()) {
            if (!n.allowCellular && (n.status == McsStatus.running || n.status == McsStatus.waitting)) {
                hungupTask(n.id, false);
            }
        }
    }

    /** Pauses every task. */
    public void pauseAll() {
        for (TransNode n : list()) {
            if (n.status != McsStatus.paused && n.status != McsStatus.succeed) {
                pauseTask(n.id);
            }
        }
    }

    /** Starts the tasks allowed on the mobile network. */
    public void startCellularAllowed() {
        for (TransNode n : list()) {
            if (n.allowCellular && n.status != McsStatus.succeed && n.status != McsStatus.running) {
                n.status = McsStatus.waitting;
            }
        }
        exec();
    }

    /** Starts every task that has not ended. */
    public void startAll() {
        startAll(true);
    }

    /** Starts every task; with all false, paused ones stay paused. */
    public void startAll(boolean all) {
        startWhere(null, all);
    }

    /** Starts the tasks but paused ones and (includeMobile false) those waiting for Wi-Fi. */
    public void startPending(boolean includeMobile) {
        for (TransNode n : list()) {
            if (n.status == McsStatus.pendding && (includeMobile || n.allowCellular || n.manual)) {
                n.status = McsStatus.waitting;
            } else if (n.status == McsStatus.failed) {
                n.status = McsStatus.waitting;
            }
        }
        exec();
    }

    /** Starts the tasks of the type's direction; with all false, paused ones stay paused. */
    public void startTasksOf(TransNode.Type type, boolean all) {
        startWhere(type, all);
    }

    public void startTasksOf(boolean all, TransNode.Type type) {
        startWhere(type, all);
    }

    private void startWhere(TransNode.Type type, boolean all) {
        for (TransNode n : list()) {
            if (type != null && !sameDirection(n.type, type)) {
                continue;
            }
            if (n.status == McsStatus.pendding || n.status == McsStatus.failed || (all && n.status == McsStatus.paused)) {
                n.status = McsStatus.waitting;
            }
        }
        exec();
    }

    private static boolean sameDirection(TransNode.Type x, TransNode.Type y) {
        return TransDirection.isUpload(x) == TransDirection.isUpload(y);
    }
}

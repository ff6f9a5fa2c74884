package com.huawei.mcs.trans.manager;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransTaskDispatcher;
import com.huawei.mcs.base.constant.McsEvent;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.TransCallback;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.store.TransTaskStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shared part of the task managers (backup BackupTransManager, file transfers FileTransManager, URL downloads UrlTransManager):
 * the nodes live in a store (TransTaskStore), run through TransTaskDispatcher with the callback given to init,
 * and the callback hears of every change through the dispatcher's tasks.
 */
public abstract class TransManager {
    protected Object invoker;
    protected TransCallback callback;

    protected abstract TransTaskStore store();

    /** The dispatcher key of this manager's callback. */
    protected abstract String callbackKey();

    public void init(Object invoker, TransCallback callback) {
        this.invoker = invoker;
        this.callback = callback;
        TransTaskDispatcher.init(callbackKey(), callback);
    }

    /** Puts the stored tasks back in their queues (a task that was running waits again). */
    public void load() {
        for (TransNode n : store().getCurTaskLst()) {
            if (n.status == McsStatus.running) {
                n.status = McsStatus.waitting;
            }
        }
    }

    /** Runs the waiting tasks, as many as the dispatcher allows. */
    public void exec() {
        for (TransNode n : store().getTaskToRun()) {
            if (TransTaskDispatcher.checkTotalTaskNum()) {
                return;
            }
            run(n);
        }
    }

    protected void run(TransNode n) {
        n.status = McsStatus.running;
        TransTaskDispatcher.runTask(n);
    }

    public TransNode[] list() {
        return store().getCurTaskLst();
    }

    public void startTask(String id, boolean now) {
        TransNode n = store().getTransNodeByID(id);
        if (n == null) {
            return;
        }
        if (now) {
            store().increaseTaskPriority(id);
        }
        n.status = McsStatus.waitting;
        if (now && !TransTaskDispatcher.checkTotalTaskNum()) {
            run(n);
        } else {
            exec();
        }
    }

    public void pauseTask(String id) {
        pauseTask(id, true);
    }

    /** Pauses the task; the waiting ones start in its place only when runOthers is set. */
    public void pauseTask(String id, boolean runOthers) {
        TransNode n = store().getTransNodeByID(id);
        if (n == null) {
            return;
        }
        TransTaskDispatcher.stopTaskWithoutRemove(n);
        TransTaskDispatcher.removeTaskInMap(n);
        n.status = McsStatus.paused;
        report(McsEvent.paused, n);
        if (runOthers) {
            exec();
        }
    }

    public void hungupTask(String id, boolean runOthers) {
        TransNode n = store().getTransNodeByID(id);
        if (n == null) {
            return;
        }
        TransTaskDispatcher.stopTaskWithoutRemove(n);
        TransTaskDispatcher.removeTaskInMap(n);
        n.status = McsStatus.pendding;
        report(McsEvent.pendding, n);
        if (runOthers) {
            exec();
        }
    }

    public void deleteTask(String[] ids) {
        if (ids == null) {
            return;
        }
        List<TransNode> gone = new ArrayList<>();
        for (String id : ids) {
            TransNode n = store().removeTaskFromQueue(id);
            if (n != null) {
                TransTaskDispatcher.stopTask(n);
                TransTaskDispatcher.removeTaskInMemory(n);
                n.status = McsStatus.canceled;
                gone.add(n);
            }
        }
        if (!gone.isEmpty() && callback != null) {
            callback.transCallback(invoker, null, McsEvent.canceled, null, gone.toArray(new TransNode[0]));
        }
        exec();
    }

    protected TransNode newNode(TransNode.Type type) {
        TransNode n = new TransNode();
        n.id = UUID.randomUUID().toString();
        n.type = type;
        n.status = McsStatus.waitting;
        n.priority = store().getNewLowPriority();
        return n;
    }

    protected void add(TransNode n) {
        store().addTaskToWaitQueue(n);
    }

    protected void report(McsEvent event, TransNode n) {
        if (callback != null) {
            callback.transCallback(invoker, null, event, null, new TransNode[] {n});
        }
    }
}

/*
 * Keeps transfer tasks in memory for a subclass, which supplies the id map and picks each task's
 * waiting queue. addTaskToWaitQueue and removeTaskFromQueue change the id map and the queues
 * together, under the instance lock. The priority methods take a task out of its queue, change it
 * and put it back. Priorities come from two counters moving apart from zero, so each new high
 * priority beats every earlier one and each new low one falls below all. getTaskToRun reads every
 * queue and returns the waiting tasks in priority order.
 */
package com.huawei.mcs.cloud.trans.store;

import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.node.TransNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Keeps transfer tasks in memory: by id (getCurIdList) and in waiting queues (keyed by
 * genTransQueueKey) ordered by priority, highest first. Priorities come from getNewHighPriority /
 * getNewLowPriority, so a new task goes to the front or the back.
 */
public abstract class TransTaskStore {
    /**
     * The waiting queues, one per key that genTransQueueKey returns. Each is created on first use
     * by queueOf.
     */
    protected final Map<Integer, BlockingQueue<TransNode>> waitingTasks = new ConcurrentHashMap<>();
    /**
     * highest only grows and lowest only shrinks, both starting at 0. For example, two high
     * requests and then one low request hand out 1, 2 and -1.
     */
    private long highest = 0;
    private long lowest = 0;

    protected abstract Map<String, TransNode> getCurIdList();

    protected abstract int genTransQueueKey(TransNode transNode);

    private BlockingQueue<TransNode> queueOf(TransNode node) {
        int key = genTransQueueKey(node);
        BlockingQueue<TransNode> q = waitingTasks.get(key);
        if (q == null) {
            // The comparator is reversed so the head is the largest priority. 11 is only the
            // starting capacity, since a PriorityBlockingQueue grows as needed.
            q = new PriorityBlockingQueue<>(11, (x, y) -> Long.compare(y.priority, x.priority));
            waitingTasks.put(key, q);
        }
        return q;
    }

    public synchronized Long getNewHighPriority() {
        return ++highest;
    }

    public synchronized Long getNewLowPriority() {
        return --lowest;
    }

    public boolean isTaskExist(String id) {
        // A null id answers false without reaching the map; the shown stores use a
        // ConcurrentHashMap, which throws on a null key.
        return id != null && getCurIdList().containsKey(id);
    }

    public TransNode getTransNodeByID(String id) {
        return id == null ? null : getCurIdList().get(id);
    }

    /**
     * Returns a snapshot array, so later adds or removes do not change it.
     */
    public TransNode[] getCurTaskLst() {
        return getCurIdList().values().toArray(new TransNode[0]);
    }

    public TransNode[] getCurTaskLstByStatus(McsStatus status) {
        List<TransNode> out = new ArrayList<>();
        for (TransNode n : getCurIdList().values()) {
            if (n.status == status) {
                out.add(n);
            }
        }
        return out.toArray(new TransNode[0]);
    }

    public int getTaskNumByStatus(McsStatus status) {
        return getCurTaskLstByStatus(status).length;
    }

    public synchronized void addTaskToWaitQueue(TransNode node) {
        if (node == null || node.id == null) {
            return;
        }
        // put returns the task already stored under this id. That task leaves its own queue, found
        // with its own key, so one id never sits twice in the queues.
        TransNode old = getCurIdList().put(node.id, node);
        if (old != null) {
            queueOf(old).remove(old);
        }
        queueOf(node).add(node);
    }

    public synchronized TransNode removeTaskFromQueue(String id) {
        // Removes from the id map first; only a task that was actually stored is taken out of its
        // queue. An unknown or null id returns null.
        TransNode node = id == null ? null : getCurIdList().remove(id);
        if (node != null) {
            queueOf(node).remove(node);
        }
        return node;
    }

    public synchronized TransNode updateTaskStatus(String id, McsStatus status) {
        TransNode node = getTransNodeByID(id);
        if (node != null) {
            node.status = status;
        }
        return node;
    }

    /** Sets the status and sends the task to the back of its queue. */
    public synchronized TransNode updateTaskStatusAndPriority(String id, McsStatus status) {
        TransNode node = getTransNodeByID(id);
        if (node != null) {
            BlockingQueue<TransNode> q = queueOf(node);
            // The task leaves the queue before its priority changes. The queue places an element
            // by priority only when it is added, so changing the priority in place would leave the
            // queue out of order.
            q.remove(node);
            node.status = status;
            node.priority = getNewLowPriority();
            q.add(node);
        }
        return node;
    }

    public synchronized TransNode increaseTaskPriority(String id) {
        TransNode node = getTransNodeByID(id);
        if (node != null) {
            BlockingQueue<TransNode> q = queueOf(node);
            q.remove(node);
            // For example, with highest at 5 the task gets 6 and moves to the head of its queue.
            node.priority = getNewHighPriority();
            q.add(node);
        }
        return node;
    }

    public void updateTaskProgress(String id, long done) {
        TransNode node = getTransNodeByID(id);
        if (node != null) {
            node.progress = done;
        }
    }

    /** Waiting tasks, highest priority first. */
    public List<TransNode> getTaskToRun() {
        List<TransNode> out = new ArrayList<>();
        for (BlockingQueue<TransNode> q : waitingTasks.values()) {
            for (TransNode n : q) {
                // Tasks in the queues with any other status are skipped.
                if (n.status == McsStatus.waitting) {
                    out.add(n);
                }
            }
        }
        // The queues' iterators follow no priority order and several queues are merged here, so
        // the list is sorted again, highest first.
        out.sort((x, y) -> Long.compare(y.priority, x.priority));
        return out;
    }
}

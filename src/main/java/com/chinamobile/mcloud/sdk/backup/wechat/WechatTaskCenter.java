/*
 * Keeps the WeChat backup upload tasks in one process-wide singleton built on TransTaskStore.
 * genTransQueueKey returns 10 for every node, so all tasks share one waiting queue and one id map.
 * getTaskToRun picks waiting tasks until maxUploadTaskNum are running. getLowPriorityRunTask hands
 * back a running task once that limit is reached. filterTaskByTypes removes tasks of the given
 * file types from both the queue and the id map.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.store.UploadThreads;
import com.huawei.mcs.cloud.trans.store.TransTaskStore;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.tep.utils.TransLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 微信备份任务中心
 */
public class WechatTaskCenter extends TransTaskStore {
    private static final String TAG = "WechatTaskCenter";
    /**
     * This map is returned by getCurIdList and is keyed by task id. As a ConcurrentHashMap it
     * rejects null keys and values.
     */
    private Map<String, TransNode> idTransNodeMap = new ConcurrentHashMap<>();
    /**
     * This is the limit on concurrently running tasks, counted from the queue. It is public and
     * can be changed at runtime.
     */
    public int maxUploadTaskNum = 1;

    /**
     * The holder class creates the single instance on the first getInstance call, and the JVM
     * makes class initialization happen once.
     */
    private static class InstanceHolder {
        private static WechatTaskCenter instance = new WechatTaskCenter();
    }

    public static WechatTaskCenter getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Counts queue entries with status running, because running tasks stay in the same queue as
     * waiting ones.
     */
    private int getUploadTaskNum() {
        int genKey = genTransQueueKey(null);
        BlockingQueue<TransNode> workingQueue = waitingTasks.get(genKey);
        if (workingQueue != null && !workingQueue.isEmpty()) {
            int num = 0;
            for (TransNode t : workingQueue) {
                if (t.status == McsStatus.running) {
                    num++;
                }
            }
            return num;
        }

        return 0;
    }

    /**
     * Worked example with a limit of 1. If one task is already running, the loop breaks at once
     * and returns nothing. If none is running, only the first waitting task is returned.
     */
    private List<TransNode> getUploadTaskToRun(int getUploadTaskNum) {
        List<TransNode> tasks = new ArrayList<>();
        int genKey = genTransQueueKey(null);
        BlockingQueue<TransNode> workingQueue = waitingTasks.get(genKey);
        if (workingQueue != null && !workingQueue.isEmpty()) {
            // 以队列中实际运行中的任务数为准
            int runningTaskNum = getUploadTaskNum();
            for (TransNode t : workingQueue) {
                if (runningTaskNum >= maxUploadTaskNum) {
                    TransLogger.i(TAG, "transTask, getUploadTaskToRun, maxUploadTaskNum over MaxNum, maxUploadTaskNum = " + runningTaskNum);
                    break;
                }

                // Only tasks in the waitting status are chosen; tasks in any other status are
                // passed over without counting.
                if (t.status == McsStatus.waitting) {
                    tasks.add(t);
                    runningTaskNum++;
                }
            }
        }

        return tasks;
    }

    /**
     * 过滤任务，从等待列表
     */
    public void filterTaskByTypes(final List<FileNode.Type> types) {
        int genKey = genTransQueueKey(null);
        BlockingQueue<TransNode> workingQueue = waitingTasks.get(genKey);
        if (workingQueue != null && !workingQueue.isEmpty()) {
            Iterator<TransNode> iterator = workingQueue.iterator();
            while (iterator != null && iterator.hasNext()) {
                TransNode transNode = iterator.next();
                if (transNode != null) {
                    // types must not be null, since contains is called on it. Matching tasks leave
                    // the queue and their id leaves the id map.
                    if (transNode.file != null && types.contains(transNode.file.type)) {
                        String key = transNode.id;
                        iterator.remove();
                        getCurIdList().remove(key);
                    }
                }
            }
        }


        // This second pass clears id map entries of the given types whose nodes were not found in
        // the queue above.
        Map<String, TransNode> curIdList = getCurIdList();
        if (curIdList != null && !curIdList.isEmpty()) {
            Iterator<Map.Entry<String, TransNode>> iterator = curIdList.entrySet().iterator();
            while (iterator != null && iterator.hasNext()) {
                Map.Entry<String, TransNode> next = iterator.next();
                if (next != null) {
                    TransNode transNode = next.getValue();
                    if (transNode != null) {
                        if (transNode.file != null && types.contains(transNode.file.type)) {
                            String key = transNode.id;
                            iterator.remove();
                        }
                    }
                }
            }

        } else {
            LogUtil.i(TAG, "wechat backup filterTaskByTypes task center is empty");
        }
    }

    @Override
    protected Map<String, TransNode> getCurIdList() {
        return idTransNodeMap;
    }

    @Override
    protected int genTransQueueKey(TransNode transNode) {
        // A fixed key places every node, and the null passed by callers, in the same queue.
        return 10;
    }

    public TransNode getLowPriorityRunTask(TransNode.Type transNode) {
        List<TransNode> running = new ArrayList<>();
        int genKey = genTransQueueKey(null);
        BlockingQueue<TransNode> workingQueue = waitingTasks.get(genKey);
        if (workingQueue != null && !workingQueue.isEmpty()) {
            for (TransNode t : workingQueue) {
                if (t.status == McsStatus.running) {
                    running.add(t);
                }
            }
            // Only weChatUpload callers can get a task back. Below the limit there is nothing to
            // preempt, so null is returned.
            if (transNode == TransNode.Type.weChatUpload) {
                if(running.size() < maxUploadTaskNum) {
                    return null;
                }else {
                    // The returned task is the running one that comes last in the queue's
                    // iteration order.
                    return running.get(running.size()-1);
                }
            }
        }
        return null;
    }

    public List<TransNode> getTaskToRun() {
        List<TransNode> tasks = new ArrayList<>();
        /**取upload类型任务**/
        int getUploadTaskNum = UploadThreads.count();
        // Selection relies on getUploadTaskToRun, which counts running tasks from the queue
        // itself.
        List<TransNode> uptasks = getUploadTaskToRun(getUploadTaskNum);
        int upCount = uptasks.size();
        tasks.addAll(uptasks);
        return tasks;
    }
}

/*
 * Keeps in-memory transfer bookkeeping in two sets: one for group-share tasks and one for every
 * other type. isGroupShareTask picks the set on each call from the TransNode type. Task objects
 * live in instance maps, while per-node Long success entries and Integer upload and download
 * entries live in static maps, all reached through a lazily created singleton. Every put, get and
 * remove goes through the same type switch, so a caller must pass a type from the same set when
 * reading an entry as when storing it. Only getInstance is synchronized; the maps themselves are
 * plain HashMaps.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import com.huawei.mcs.cloud.trans.node.TransNode.Type;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存手机云盘传输任务缓存
 */
public class TransferTaskCacheManager {
    private static TransferTaskCacheManager manager;
    private static final Map<String, Long> sucessItems = new HashMap<String, Long>();
    private static final Map<String, Long> groupShareSucessItems = new HashMap<String, Long>();

    private static final Map<String, Integer> uploadItems = new HashMap<String, Integer>();
    private static final Map<String, Integer> groupShareUploadItems = new HashMap<String, Integer>();

    private static final Map<String, Integer> downloadItems = new HashMap<String, Integer>();
    private static final Map<String, Integer> groupShareDownloadItems = new HashMap<String, Integer>();

    private Map<String, TransferTaskInfo> taskCache = new HashMap<String, TransferTaskInfo>();
    private Map<String, TransferTaskInfo> groupSharetaskCache = new HashMap<String, TransferTaskInfo>();

    private TransferTaskCacheManager() {

    }

    /**
     * Creation is synchronized so that concurrent first calls get the same object.
     */
    public static synchronized TransferTaskCacheManager getInstance() {
        if (manager == null)
            manager = new TransferTaskCacheManager();
        return manager;
    }

    /**
     * 获取任务执行完的记录
     */
    private Map<String, Long> getSucessItems(Type type) {

        return isGroupShareTask(type) ? groupShareSucessItems
                : sucessItems;
    }

    /**
     * 获取存储任务的对象
     */
    private Map<String, TransferTaskInfo> getTaskCache(Type type) {

        return isGroupShareTask(type) ? groupSharetaskCache : taskCache;
    }

    /**
     * Only groupShareUpload and groupShareDownload count as group share; safe-box, shoot and URL
     * types all use the general maps.
     */
    private boolean isGroupShareTask(Type type) {

        return type == Type.groupShareUpload
                || type == Type.groupShareDownload;
    }

    /**
     * 清空所有缓存
     */
    public void clearAllCache() {
        // Empties all eight maps, covering both sets.
        taskCache.clear();
        sucessItems.clear();
        uploadItems.clear();
        downloadItems.clear();
        groupSharetaskCache.clear();
        groupShareSucessItems.clear();
        groupShareUploadItems.clear();
        groupShareDownloadItems.clear();
    }

    /**
     * 清空数据
     */
    public void clearSucessItems() {
        // upload selects the general map and groupShareUpload selects the group-share map;
        // download types would pick the same two maps.
        getSucessItems(Type.upload).clear();
        getSucessItems(Type.groupShareUpload).clear();
    }

    public void clearUploadCache() {
        uploadItems.clear();
        groupShareUploadItems.clear();
    }

    /**
     * Returns the live map, so changes the caller makes show up in the cache.
     */
    public Map<String, Integer> getDownloadItems(Type type) {
        return isGroupShareTask(type) ? groupShareDownloadItems
                : downloadItems;
    }

    /**
     * 获取执行成功的任务
     *
     * @param nodeId
     */
    public Long getSucessItem(Type type, String nodeId) {
        // Returns null when nodeId was never recorded or has been removed.
        return getSucessItems(type).get(nodeId);
    }

    public TransferTaskInfo getTaskCache(Type type, String taskId) {
        return getTaskCache(type).get(taskId);
    }

    public Map<String, Integer> getUploadItems(Type type) {
        return isGroupShareTask(type) ? groupShareUploadItems : uploadItems;
    }

    public void putDownloadItems(Type type, String key, Integer value) {
        getDownloadItems(type).put(key, value);
    }

    public void putSucessItems(Type type, String nodeId, Long success) {
        getSucessItems(type).put(nodeId, success);
    }

    /**
     * 保存相应的缓存任务
     *
     * @param taskId
     * @param taskInfo
     */
    public void putTaskCache(Type type, String taskId, TransferTaskInfo taskInfo) {
        getTaskCache(type).put(taskId, taskInfo);
    }

    public void putUploadItems(Type type, String key, Integer value) {
        getUploadItems(type).put(key, value);
    }

    public void removeDownloadItems(Type type, String key) {
        getDownloadItems(type).remove(key);
    }

    /**
     * Clears both download maps whatever the type.
     */
    public void removeDwonloadCache() {
        downloadItems.clear();
        groupShareDownloadItems.clear();
    }

    /**
     * 删除执行完的任务
     *
     * @param nodeId
     */
    public void removeSucessItems(Type type, String nodeId) {
        getSucessItems(type).remove(nodeId);
    }

    public void removeTaskCache(Type type, String taskId) {
        getTaskCache(type).remove(taskId);
    }

    public void removeUploadItems(Type type, String key) {
        getUploadItems(type).remove(key);
    }
}

package com.huawei.mcs.cloud.trans.record;

/**
 * A stored upload task found by UploadRecords.find: its task id and local path.
 */
public class UploadRecord {
    public String localPath;
    public String taskId;
}

package com.huawei.mcs.cloud.trans.record;

/**
 * A stored upload task found by UploadRecords.find: its task id (f) and local path (d).
 */
public class UploadRecord {
    public String d;
    public String f;
}

package com.huawei.mcs.cloud.trans.node;

import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.base.constant.TransResult;
import com.huawei.mcs.cloud.file.node.FileNode;

import java.util.Map;

/**
 * One transfer task of the cloud SDK (upload, download, backup ...), as the task managers keep it.
 */
public class TransNode {

    public enum Type {
        upload, download, backup, restore, shoot, downloadURL, downloadThumbnail, groupShareUpload,
        groupShareDownload, safeBoxUpload, safeBoxDownload, safeBoxShoot, weChatUpload
    }

    /** task id */
    public String id;
    /** bytes transferred so far */
    public long progress;
    /** download URL of a URL task */
    public String url;
    /** local path */
    public String localPath;
    /** kind of transfer */
    public Type type;
    /** the cloud file */
    public FileNode file;
    /** state */
    public McsStatus status = McsStatus.waitting;
    /** restore into the original place */
    public boolean toOriginalPlace;
    /** batch id of a group share upload */
    public String batchId;
    /** file type */
    public FileNode.Type fileType;
    /** priority; lower runs later */
    public long priority;
    /** outcome of the last failed run */
    public TransResult failResult;
    /** extra request values */
    public Map<String, String> extras;
    /** may run over the mobile network */
    public boolean allowCellular;
    /** cloud catalog id the upload goes into */
    public String catalogId;
    /** remote path */
    public String remotePath;
    /** started by the user: runs whatever the network */
    public boolean manual;

    @Override
    public String toString() {
        return "TransNode{id=" + id + ", type=" + type + ", status=" + status + ", path=" + localPath + ", done=" + progress + "}";
    }
}

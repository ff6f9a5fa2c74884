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
    public String a;
    /** bytes transferred so far */
    public long b;
    /** download URL of a URL task */
    public String c;
    /** local path */
    public String d;
    /** kind of transfer */
    public Type e;
    /** the cloud file */
    public FileNode f;
    /** state */
    public McsStatus g = McsStatus.waitting;
    /** restore into the original place */
    public boolean i;
    /** batch id of a group share upload */
    public String k;
    /** file type */
    public FileNode.Type n;
    /** priority; lower runs later */
    public long p;
    /** outcome of the last failed run */
    public TransResult q;
    /** extra request values */
    public Map<String, String> r;
    /** may run over the mobile network */
    public boolean s;
    /** cloud catalog id the upload goes into */
    public String u;
    /** remote path */
    public String v;
    /** started by the user: runs whatever the network */
    public boolean w;

    @Override
    public String toString() {
        return "TransNode{id=" + a + ", type=" + e + ", status=" + g + ", path=" + d + ", done=" + b + "}";
    }
}

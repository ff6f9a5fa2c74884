package com.chinamobile.mcloud.sdk.backup.db;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;

/**
 * One share: its object id and, when known, the shared file or catalog.
 */
public class ShareFileInfo {

    private String objId;
    private CloudFileInfoModel fileInfo;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public CloudFileInfoModel getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(CloudFileInfoModel fileInfo) {
        this.fileInfo = fileInfo;
    }
}

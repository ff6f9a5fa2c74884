package com.chinamobile.mcloud.sdk.backup.bean;

import com.chinamobile.mcloud.sdk.backup.wechat.bean.UploadFile;

/**
 * Marks of the files already uploaded, so an unchanged file is not uploaded twice.
 */
public interface IUploadMarkDao {

    void saveUploadMark(UploadFile uploadFile);
}

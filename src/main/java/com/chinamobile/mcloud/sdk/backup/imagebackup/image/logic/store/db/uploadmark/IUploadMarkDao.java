package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db.uploadmark;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;

import java.util.Map;

/**
 * Marks of the pictures and videos already backed up, so an unchanged file is not uploaded twice.
 */
public interface IUploadMarkDao {

    Map<String, UploadFile> getUploadFiles();

    UploadFile getUploadFileById(String id);

    boolean isUpload(String path);

    void saveUploadMark(UploadFile file);

    void deleteById(String id);
}

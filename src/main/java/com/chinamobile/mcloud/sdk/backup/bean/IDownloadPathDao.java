package com.chinamobile.mcloud.sdk.backup.bean;

import java.util.Map;

/**
 * Download records (DownloadPath_TB) of one account, keyed by content id.
 */
public interface IDownloadPathDao {

    /** Read by position: id, path, digest, parentId, preview_path, tasktype. */
    String[] All_Column = new String[]{"id", "path", "digest", "parentId", "preview_path", "tasktype"};

    void deleteById(String catalogId);

    DownloadFile getDownloadFile(String downloadId);

    Map<String, DownloadFile> getDownloadFiles();

    void saveDownloadFile(DownloadFile downloadFile);
}

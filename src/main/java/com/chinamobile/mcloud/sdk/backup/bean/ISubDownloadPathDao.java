package com.chinamobile.mcloud.sdk.backup.bean;

/**
 * Download records kept in the sub database of one account.
 */
public interface ISubDownloadPathDao {

    /** Read by position: id, path, digest, parentId, preview_path. */
    String[] All_Column = new String[]{"id", "path", "digest", "parentId", "preview_path"};

    void deleteById(String id);

    DownloadFile getDownloadFile(String id);

    void saveDownloadFile(DownloadFile downloadFile);
}

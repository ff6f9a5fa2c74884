package com.chinamobile.mcloud.sdk.backup.db;

import java.util.List;

/**
 * Contents the cloud reports as new, kept per parent catalog until the user has seen them.
 */
public interface INewContentsDao {

    void addNewContent(String md5, String PCID);

    void addNewContents(String[] contentIDs, String PCID);

    void clearAll();

    void deleteContent(String md5);

    void deleteContents(String parentCatalogID);

    List<String> getNewContents(String parentCatalogID);

    boolean hasNewContents(String parentCatalogID);

    void deleteContents(List<String> md5List);
}

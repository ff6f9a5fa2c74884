package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db;

import java.util.List;

/**
 * Contents the cloud reports as new, kept per parent catalog until the user has seen them.
 */
public interface INewContentsDao {

    void addNewContent(String contentID, String parentCatalogID);

    void addNewContents(String[] contentIDs, String parentCatalogID);

    void deleteContent(String contentID);

    void deleteContents(String parentCatalogID);

    List<String> getNewContents(String parentCatalogID);

    boolean hasNewContents(String parentCatalogID);

    void clearAll();

    void deleteContents(List<String> contentIDs);
}

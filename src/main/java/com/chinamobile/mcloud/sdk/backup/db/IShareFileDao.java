/*
 * Declares the operations on the local share lists and their read marks, along with the column
 * sets used to read them. Every name in ALL_COLUMNS_SHARECACO and ALL_COLUMNS_SHAREFILE is a
 * column of DBStoreHelper's SHARE_COLUMNS, so either array can project from both sharefileinfo and
 * sent_share_file. ShareFileInfo pairs an objId with a CloudFileInfoModel for the list-based saves
 * and reads. Several saves take a boolean, del or deleteAll, next to the list.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;

import java.util.List;

/**
 * Local copy of the share lists (sharefileinfo, sent_share_file) and their read marks
 * (readflaginfo).
 */
public interface IShareFileDao {

    /** Columns a shared file or catalog row is read with. */
    String[] ALL_COLUMNS_SHARECACO = new String[]{"fileID", "parentCatalogID", "name", "size", "localPath",
            "bigthumbnailURL", "thumbnailURL", "digest", "isFileFlag", "totalNum", "updateTime", "shareTime",
            "contenttype", "etag", "etagchngflag", "isfixeddir", "isshared", "shareType", "presentHURL",
            "presentLURL", "presentURL", "transferstate", "role", "path", "safestate"};

    /** ALL_COLUMNS_SHARECACO plus the share's own objId and sharer. */
    String[] ALL_COLUMNS_SHAREFILE = new String[]{"objId", "sharer", "fileID", "parentCatalogID", "name", "size",
            "localPath", "bigthumbnailURL", "thumbnailURL", "digest", "isFileFlag", "totalNum", "updateTime",
            "shareTime", "contenttype", "etag", "etagchngflag", "isfixeddir", "isshared", "shareType", "presentHURL",
            "presentLURL", "presentURL", "transferstate", "role", "path", "safestate"};

    /**
     * Both names are columns of the readflaginfo table; isfirstshare, the table's third data
     * column, is not included.
     */
    String[] READFLAG_COLUMNS = new String[]{"fileID", "isread"};

    List<CloudFileInfoModel> getCaCoFileInfos(int pageNo, int pageSize, String parentId);

    List<CloudFileInfoModel> getCaCoFileInfosByTimeline(int pageNo, int pageSize, String parentId, String isFirstShare);

    CloudFileInfoModel getCloudFileInfoById(String catalogId);

    boolean isRead(String fileId);

    void markReadFlag(String fileId);

    /**
     * Takes two id arrays, like deleteCaCoFileInfo and deleteShareFileInfo.
     */
    void markReadFlag(String[] caCoIds, String[] shareCoIds);

    void deleteMark(String fileId);

    void deleteOfficailFile();

    void saveCloudFileInfo(CloudFileInfoModel cloudFile, String shareparentCatalogID);

    void saveSentShareFileInfoList(List<ShareFileInfo> fileInfos, boolean deleteAll);

    void saveShareCaCoInfos(List<CloudFileInfoModel> list, boolean del, String shareParentCatalogId);

    void deleteCaCoFileInfo(String[] caCoIds, String[] shareCoIds);

    int getCaCoFileCount(String shareParentCatalogId);

    int getCaCoFileCount(String parentId, String isFirstShare);

    void deleteShareFileInfo(String[] caCoIds, String[] shareCoIds);

    void saveShareFileInfos(List<ShareFileInfo> list, boolean del);

    void saveShareFileInfos(List<ShareFileInfo> list, int shareType, boolean del);

    void saveOffShareFileInfos(List<ShareFileInfo> list, boolean del);

    int getShareFileCount(int shareType);

    int getOfficailShareCount();

    CloudFileInfoModel getOfficailShareFileCatalog();

    Boolean isExist();

    List<ShareFileInfo> getShareFileInfos(int pageNo, int pageSize, int shareType);

    List<ShareFileInfo> getOfficialFileInfos(int pageNo, int pageSize);

    long getLastUpdateTime();

    List<CloudFileInfoModel> getShareCatalogs();
}

/*
 * Static converters between the cloud SDK's server records and the app's file beans. Catalog and
 * content records become CloudFileInfoModel, CloudFileInfoModel and CloudMedia convert both ways,
 * CloudSubItem becomes CloudMedia, and cloudFileToBase prepares a local download target. Each
 * turn* converter returns null for null input and otherwise builds a new object. Server times pass
 * through DateUtil.parseNdDate, and both server-record converters replace the file ID when the
 * moved flag is 1.
 */
package com.chinamobile.mcloud.sdk.backup.comm.logic;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.CloudMedia;
import com.chinamobile.mcloud.sdk.backup.bean.CloudSubItem;
import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.DateUtil;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.huawei.mcs.cloud.Exif;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.file.data.ContentInfo;
import com.huawei.mcs.cloud.file.data.CatalogInfo;

import java.io.File;

public final class BeanUtils {
    private static final int OPEN_STATE = 2;
    private static final String TAG = "BeanUtils";

    private BeanUtils() {

    }


    /**
     * Builds a Base describing where cloudFile will be saved under basePath. The name first passes
     * through FileUtil.checkFileName with basePath, and the local path is the plain concatenation
     * basePath + fileName, so basePath needs a trailing separator: if the name is kept,
     * "/sdcard/backup/" with "a.jpg" gives "/sdcard/backup/a.jpg", but "/sdcard/backup" gives
     * "/sdcard/backupa.jpg". The download URL is taken from the cloud file's local path, and the
     * file version is always 0.
     */
    public static Base cloudFileToBase(CloudFileInfoModel cloudFile, String basePath) {
        Base base = new Base();

        base.setId(cloudFile.getFileID());
        String fileName = FileUtil.checkFileName(cloudFile.getName(), basePath);
        base.setName(fileName);
        base.setDownUrl(cloudFile.getLocalPath());
        base.setThumbnailUrl(cloudFile.getThumbnailURL());
        base.setSize(cloudFile.getSize());
        base.setLastModifyTime(cloudFile.getUpdateTime());
        base.setFileType(cloudFile.getContentType());
        base.setDigest(cloudFile.getDigest());
        base.setThumbnailUrl(cloudFile.getThumbnailURL());
        base.setParentCatalogId(cloudFile.getParentCatalogID());
        base.setIdPath(cloudFile.getIdPath());
        base.setFileVersion(0L);
        base.setGroupId(cloudFile.getGroupId());
        base.setGroupSharePath(cloudFile.getFullParentCatalogPath());

        // Creates the target directory only when it is missing and basePath is non-empty.
        // File.mkdir makes only the last path segment and its result is ignored, so the parent
        // directory must already exist.
        if (!FileUtil.isFileExist(basePath) && TransStringUtil.isNotEmpty(basePath)) {
            new File(basePath).mkdir();
        }

        base.setLocalPath(basePath + fileName);
        return base;
    }

    /**
     * Classifies a file by the text after its last dot, compared case-insensitively against the
     * suffix lists in the order image (1), video (3), music (2), document (4); a suffix that
     * appears in two lists takes the earlier one. A name without a dot, such as "readme", or an
     * unknown suffix returns -1. "a.tar.gz" is judged by "gz" only, and a null filename throws
     * NullPointerException.
     */
    public static int getFileTypeByName(String filename) {
        String suffix;
        int temp = filename.lastIndexOf(".");
        if (temp < 0) {
            return -1;
        } else {
            suffix = filename.substring(temp + 1, filename.length());
        }
        for (String imgSuffix : GlobalConstants.DisplayConstants.IMAGE_TYPES_SUFFIX) {
            if (imgSuffix.equalsIgnoreCase(suffix)) {
                return 1;
            }
        }
        for (String videoSuffix : GlobalConstants.DisplayConstants.VIDEO_TYPES_SUFFIX) {
            if (videoSuffix.equalsIgnoreCase(suffix)) {
                return 3;
            }
        }
        for (String musicSuffix : GlobalConstants.DisplayConstants.MUSIC_TYPES_SUFFIX) {
            if (musicSuffix.equalsIgnoreCase(suffix)) {
                return 2;
            }
        }
        for (String documentSuffix : GlobalConstants.DisplayConstants.DOCUMENT_TYPES_SUFFIX) {
            if (documentSuffix.equalsIgnoreCase(suffix)) {
                return 4;
            }
        }
        return -1;
    }

    /**
     * Thin string-resource lookup; an unknown id makes Resources throw NotFoundException.
     */
    public static String getString(Context context, int strRes) {
        return context.getResources().getString(strRes);
    }

    /**
     * Maps a server catalog record to a folder model. The record's time is reparsed with
     * DateUtil.parseNdDate, and the etag change flag is always set to true.
     */
    public static CloudFileInfoModel turnCatalogInfoToCloudFile(CatalogInfo catalogInfo) {
        if (catalogInfo == null) {
            return null;
        }
        CloudFileInfoModel cloudFileInfoModel = new CloudFileInfoModel();
        cloudFileInfoModel.setFileID(catalogInfo.a);
        cloudFileInfoModel.setIsFolder(true);
        cloudFileInfoModel.setName(catalogInfo.b);
        cloudFileInfoModel.setParentCatalogID(catalogInfo.k);
        cloudFileInfoModel.setUpdateTime(DateUtil.parseNdDate(catalogInfo.e));
        cloudFileInfoModel.setFixedDir(catalogInfo.p);
        cloudFileInfoModel.setShared(catalogInfo.f);
        cloudFileInfoModel.setContentType(catalogInfo.c);
        cloudFileInfoModel.setEtag(catalogInfo.l);
        cloudFileInfoModel.setMoved(catalogInfo.o);
        // When the moved flag equals 1, the ID set above is overwritten with another field of the
        // record, so this check must stay after the first setFileID call.
        if (cloudFileInfoModel.getMoved() == 1) {
            cloudFileInfoModel.setFileID(catalogInfo.n);
        }
        cloudFileInfoModel.setTombstoned(catalogInfo.m);
        cloudFileInfoModel.setEtagChangeFlag(true);
        cloudFileInfoModel.setShareType(catalogInfo.t);
        return cloudFileInfoModel;
    }

    public static CloudMedia turnCloudFileToCloudMedia(CloudFileInfoModel cloudFileInfoModel) {
        if (cloudFileInfoModel == null) {
            return null;
        }
        CloudMedia media = new CloudMedia();

        media.setContentType(cloudFileInfoModel.getContentType());
        media.setDigest(cloudFileInfoModel.getDigest());
        media.setFileId(cloudFileInfoModel.getFileID());
        media.setFileName(cloudFileInfoModel.getName());
        media.setIdPath(cloudFileInfoModel.getIdPath());
        media.setFullPathName(cloudFileInfoModel.getFullPathName());
        String tempDownLoadPath = cloudFileInfoModel.getDownloadPath(true);
        String tempUploadPath = cloudFileInfoModel.getUploadPath();
        String localPath = cloudFileInfoModel.getLocalPath();
        // Picks one existing local copy in priority order: the download path, then the upload
        // path, then the model's own local path. Only the download branch also records
        // downloadPath, and if none of the three exists the media's local path stays unset.
        if (FileUtil.isFileExist(tempDownLoadPath)) {
            media.setLocalPath(tempDownLoadPath);
            media.setDownloadPath(tempDownLoadPath);
        } else if (FileUtil.isFileExist(tempUploadPath)) {
            media.setLocalPath(tempUploadPath);
        } else if (FileUtil.isFileExist(localPath)) {
            media.setLocalPath(localPath);
        }
        media.setParentCatalogID(cloudFileInfoModel.getParentCatalogID());
        media.setPresentHURL(cloudFileInfoModel.getPresentHURL());
        media.setPresentLURL(cloudFileInfoModel.getPresentLURL());
        media.setPresentURL(cloudFileInfoModel.getPresentURL());
        media.setShareType(cloudFileInfoModel.getShareType());
        media.setSize(cloudFileInfoModel.getSize());
        media.setThumbnailURL(cloudFileInfoModel.getThumbnailURL());
        media.setUpdateTime(cloudFileInfoModel.getUpdateTime());
        media.setSafeState(cloudFileInfoModel.getSafeState());
        media.setRecShare(cloudFileInfoModel.isRecShare());
        media.setSharer(cloudFileInfoModel.getSharer());
        media.setSentShare(cloudFileInfoModel.isSentShare());
        /*移动网络是否允许下载*/
        media.isAllowCellular = cloudFileInfoModel.isAllowCellular;
        return media;
    }

    /**
     * Reverse of turnCloudFileToCloudMedia for the shared fields. The local path is copied as is,
     * with no existence check, and neither a download path nor a folder flag is set on the result.
     */
    public static CloudFileInfoModel turnCloudMediaToCloudFile(CloudMedia uwMedia) {
        if (uwMedia == null) {
            return null;
        }
        CloudFileInfoModel cloudFileInfoModel = new CloudFileInfoModel();
        cloudFileInfoModel.setContentType(uwMedia.getContentType());
        cloudFileInfoModel.setDigest(uwMedia.getDigest());
        cloudFileInfoModel.setFileID(uwMedia.getFileId());
        cloudFileInfoModel.setName(uwMedia.getFileName());
        cloudFileInfoModel.setIdPath(uwMedia.getIdPath());
        cloudFileInfoModel.setParentCatalogID(uwMedia.getParentCatalogID());
        cloudFileInfoModel.setPresentHURL(uwMedia.getPresentHURL());
        cloudFileInfoModel.setPresentLURL(uwMedia.getPresentLURL());
        cloudFileInfoModel.setPresentURL(uwMedia.getPresentURL());
        cloudFileInfoModel.setShareType(uwMedia.getShareType());
        cloudFileInfoModel.setSharer(uwMedia.getSharer());
        cloudFileInfoModel.setSize(uwMedia.getSize());
        cloudFileInfoModel.setThumbnailURL(uwMedia.getThumbnailURL());
        cloudFileInfoModel.setUpdateTime(uwMedia.getUpdateTime());
        cloudFileInfoModel.setSafeState(uwMedia.getSafeState());
        cloudFileInfoModel.setFullPathName(uwMedia.getFullPathName());
        cloudFileInfoModel.setRecShare(uwMedia.isRecShare());
        cloudFileInfoModel.setSentShare(uwMedia.isSentShare());
        cloudFileInfoModel.setLocalPath(uwMedia.getLocalPath());
        /*移动网络是否允许下载*/
        cloudFileInfoModel.isAllowCellular = uwMedia.isAllowCellular;
        return cloudFileInfoModel;
    }

    /**
     * Builds a minimal CloudMedia from a CloudSubItem: only type, ID, name, path, thumbnail and
     * the parsed update time are set, and every other field keeps CloudMedia's default.
     */
    public static CloudMedia turnCloudSubItemToCloudMedia(CloudSubItem cloudSubItem) {
        if (cloudSubItem == null) {
            return null;
        }
        CloudMedia result = new CloudMedia();
        result.setContentType(cloudSubItem.getContentType());
        result.setFileId(cloudSubItem.contentId);
        result.setFileName(cloudSubItem.itemName);
        result.setIdPath(cloudSubItem.path);
        result.setThumbnailURL(cloudSubItem.thumbnailURL);
        result.setUpdateTime(DateUtil.parseNdDate(cloudSubItem.subTime));
        return result;

    }

    /**
     * Maps a server content record to a non-folder model, including preview URLs, transfer state
     * and safe state. Update and upload times are reparsed with DateUtil.parseNdDate.
     */
    public static CloudFileInfoModel turnContentInfoToCloudFile(ContentInfo contentInfo) {
        if (contentInfo == null) {
            return null;
        }
        CloudFileInfoModel uwCloudFile = new CloudFileInfoModel();
        uwCloudFile.setDigest(contentInfo.digest);
        uwCloudFile.setFileID(contentInfo.contentID);
        uwCloudFile.setIsFolder(false);
        uwCloudFile.setName(contentInfo.contentName);
        uwCloudFile.setParentCatalogID(contentInfo.parentCatalogId);
        uwCloudFile.setbigThumbnailURL(contentInfo.bigthumbnailURL);
        uwCloudFile.setSize(contentInfo.contentSize);
        uwCloudFile.setThumbnailURL(contentInfo.thumbnailURL);
        Exif exif = contentInfo.exif;
        // The create time is set only when EXIF data exists and its create time is non-empty;
        // otherwise the model keeps its default.
        if (exif != null && !TextUtils.isEmpty(contentInfo.exif.createTime)) {
            /**取exif里面的createtime作为创建时间*/
            uwCloudFile.setCreateTime(contentInfo.exif.createTime);
        }

        /**nd2的updatetime格式要重新解析一下*/
        uwCloudFile.setUpdateTime(DateUtil.parseNdDate(contentInfo.updateTime));
        uwCloudFile.setUploadTime(DateUtil.parseNdDate(contentInfo.uploadTime));

        uwCloudFile.setShared(contentInfo.isShared);
        uwCloudFile.setContentType(contentInfo.contentType);
        uwCloudFile.setLocalPath(contentInfo.localPath);
        uwCloudFile.setEtag(contentInfo.fileEtag);
        uwCloudFile.setMoved(contentInfo.moved);
        // A moved item (flag 1) is identified by proxyID instead of contentID, so this override
        // must come after the earlier setFileID.
        if (uwCloudFile.getMoved() == 1) {
            uwCloudFile.setFileID(contentInfo.proxyID);
        }
        uwCloudFile.setTombstoned(contentInfo.tombstoned);
        uwCloudFile.setEtagChangeFlag(true);
        uwCloudFile.setShareType(contentInfo.shareType);

        uwCloudFile.setPresentHURL(contentInfo.presentHURL);
        uwCloudFile.setPresentLURL(contentInfo.presentLURL);
        uwCloudFile.setPresentURL(contentInfo.presentURL);
        uwCloudFile.setTransferstate(contentInfo.transferstate);
        uwCloudFile.setSafeState(contentInfo.safestate);
        return uwCloudFile;
    }


}

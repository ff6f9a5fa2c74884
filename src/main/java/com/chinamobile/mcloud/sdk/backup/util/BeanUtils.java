/*
 * Converts the cloud SDK's catalog and content records and the app's CloudFileInfoModel,
 * CloudMedia and Base beans into one another by copying fields through setters. Each turn method
 * returns null for null input and otherwise builds a new target object. The catalog and content
 * conversions parse server timestamps into milliseconds through DateUtil. When the moved flag
 * equals 1, they replace the file ID with an alternate ID. cloudFileToBase also touches the file
 * system, because it may create the target download directory before building the local path.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.bean.Base;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.CloudMedia;
import com.chinamobile.mcloud.sdk.base.util.DateUtil;
import com.huawei.mcs.cloud.Exif;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.file.data.ContentInfo;
import com.huawei.mcs.cloud.file.data.CatalogInfo;

import java.io.File;

public final class BeanUtils {
    private static final String TAG = "BeanUtils";

    private static final int OPEN_STATE = 2;
    private BeanUtils() {

    }

    /**
     * Builds a Base for saving catalog under fullPath. The name first goes through
     * FileUtil.checkFileName with that directory, and the adjusted name is both stored and
     * appended to fullPath. Because fullPath and name are joined by plain concatenation, fullPath
     * needs a trailing separator: "/sdcard/dl/" plus "a.jpg" gives "/sdcard/dl/a.jpg", while
     * "/sdcard/dl" would give "/sdcard/dla.jpg". The file version is set to 0 no matter what the
     * source holds.
     */
    public static Base cloudFileToBase(final CloudFileInfoModel catalog, String fullPath) {
        Base base = new Base();
        base.setId(catalog.getFileID());
        String name = catalog.getName();
        name = FileUtil.checkFileName(name, fullPath);
        base.setName(name);
        base.setDownUrl(catalog.getLocalPath());
        base.setThumbnailUrl(catalog.getThumbnailURL());
        base.setSize(catalog.getSize());
        base.setLastModifyTime(catalog.getUpdateTime());
        base.setFileType(catalog.getContentType());
        base.setDigest(catalog.getDigest());
        base.setThumbnailUrl(catalog.getThumbnailURL());
        base.setParentCatalogId(catalog.getParentCatalogID());
        base.setIdPath(catalog.getIdPath());
        base.setFileVersion(0L);
        base.setGroupId(catalog.getGroupId());
        base.setGroupSharePath(catalog.getFullParentCatalogPath());

        // The directory is created only when it is missing and TransStringUtil.isNotEmpty(fullPath) returns true.
        // File.mkdir creates just the last path level, so the parent directories must already
        // exist.
        if (!FileUtil.isFileExist(fullPath) && TransStringUtil.isNotEmpty(fullPath)) {
            File file = new File(fullPath);
            file.mkdir();
        }

        // The local path is assigned whether or not the directory exists after the step above.
        base.setLocalPath(fullPath + name);

        return base;

    }

    /**
     * Looks the id up in the context's Resources as a string resource, so type has to be a string
     * resource id and not some other kind of value.
     */
    public static String getString(Context context, int type) {
        String v = context.getResources().getString(type);
        return v;
    }

    /**
     * Builds a CloudFileInfoModel from a catalog record and marks it as a folder. Fields are
     * copied one to one apart from the moved-ID rule below.
     */
    public static CloudFileInfoModel turnCatalogInfoToCloudFile(CatalogInfo tar) {
        if (tar == null) {
            return null;
        }

        CloudFileInfoModel source = new CloudFileInfoModel();
        source.setFileID(tar.a);
        source.setIsFolder(true);
        source.setName(tar.b);
        source.setParentCatalogID(tar.k);

        // The timestamp string is parsed with the 14-digit year-to-second pattern yyyyMMddHHmmss.
        // That pattern has to match the server format for the millisecond value to be correct.
        source.setUpdateTime(DateUtil.getMillis(tar.e, "yyyyMMddHHmmss"));
        source.setFixedDir(tar.p);
        source.setShared(tar.f);
        source.setContentType(tar.c);
        source.setEtag(tar.l);
        source.setMoved(tar.o);
        // For a moved entry (flag 1), the ID set from tar.a is replaced by tar.n. Any other flag
        // value keeps tar.a. This check has to follow setMoved, because it reads the flag back
        // from the target.
        if (source.getMoved() == 1) {
            source.setFileID(tar.n);
        }
        source.setTombstoned(tar.m);
        // Every record converted here is flagged as having a changed etag, whatever its etag
        // value.
        source.setEtagChangeFlag(true);
        source.setShareType(tar.t);

        return source;
    }

    /**
     * The first of the three candidate paths that points at an existing file becomes the media's
     * local path, tried in order: download, then upload, then stored local path. Only the download
     * path is also stored as downloadPath. If none of the three exists, localPath is left unset on
     * the target.
     */
    public static CloudMedia turnCloudFileToCloudMedia(CloudFileInfoModel source) {
        if (source == null) {
            return null;
        }
        CloudMedia target = new CloudMedia();
        target.setContentType(source.getContentType());
        target.setDigest(source.getDigest());
        target.setFileId(source.getFileID());
        target.setFileName(source.getName());
        target.setIdPath(source.getIdPath());
        target.setFullPathName(source.getFullPathName());
        String downloadPath = source.getDownloadPath(true);
        String uploadPath = source.getUploadPath();
        String localPath = source.getLocalPath();
        if (FileUtil.isFileExist(downloadPath)) {
            target.setLocalPath(downloadPath);
            target.setDownloadPath(downloadPath);
        } else if (FileUtil.isFileExist(uploadPath)) {
            target.setLocalPath(uploadPath);
        } else if (FileUtil.isFileExist(localPath)) {
            target.setLocalPath(localPath);
        }
        target.setParentCatalogID(source.getParentCatalogID());
        target.setPresentHURL(source.getPresentHURL());
        target.setPresentLURL(source.getPresentLURL());
        target.setPresentURL(source.getPresentURL());
        target.setShareType(source.getShareType());
        target.setSize(source.getSize());
        target.setThumbnailURL(source.getThumbnailURL());
        target.setUpdateTime(source.getUpdateTime());
        target.setSafeState(source.getSafeState());
        target.setRecShare(source.isRecShare());
        target.setSharer(source.getSharer());
        target.setSentShare(source.isSentShare());
        target.isAllowCellular = source.isAllowCellular;

        return target;
    }

    /**
     * Converts in the other direction, but localPath is copied as it stands with no file-existence
     * check. downloadPath and the folder flag are not set.
     */
    public static CloudFileInfoModel turnCloudMediaToCloudFile(CloudMedia source) {
        if (source == null) {
            return null;
        }
        CloudFileInfoModel target = new CloudFileInfoModel();
        target.setContentType(source.getContentType());
        target.setDigest(source.getDigest());
        target.setFileID(source.getFileId());
        target.setName(source.getFileName());
        target.setIdPath(source.getIdPath());
        target.setParentCatalogID(source.getParentCatalogID());
        target.setPresentHURL(source.getPresentHURL());
        target.setPresentLURL(source.getPresentLURL());
        target.setPresentURL(source.getPresentURL());
        target.setShareType(source.getShareType());
        target.setSharer(source.getSharer());
        target.setSize(source.getSize());
        target.setThumbnailURL(source.getThumbnailURL());
        target.setUpdateTime(source.getUpdateTime());
        target.setSafeState(source.getSafeState());
        target.setFullPathName(source.getFullPathName());
        target.setRecShare(source.isRecShare());
        target.setSentShare(source.isSentShare());
        target.setLocalPath(source.getLocalPath());
        target.isAllowCellular = source.isAllowCellular;

        return target;
    }

    /**
     * Builds a CloudFileInfoModel from a content (file) record and marks it as not a folder.
     */
    public static CloudFileInfoModel turnContentInfoToCloudFile(ContentInfo source) {
        if (source == null) {
            return null;
        }
        CloudFileInfoModel target = new CloudFileInfoModel();
        target.setDigest(source.digest);
        target.setFileID(source.contentID);
        target.setIsFolder(false);
        target.setName(source.contentName);
        target.setParentCatalogID(source.parentCatalogId);
        target.setbigThumbnailURL(source.bigthumbnailURL);
        target.setSize(source.contentSize);
        target.setThumbnailURL(source.thumbnailURL);
        Exif exif = source.exif;

        // createTime is copied only when EXIF data is present and its createTime is non-empty.
        // Otherwise the target keeps its default create time.
        if (exif != null && !TextUtils.isEmpty(exif.createTime)) {
            target.setCreateTime(source.exif.createTime);
        }

        // Both the update time and the upload time are parsed with the same 14-digit
        // yyyyMMddHHmmss pattern.
        target.setUpdateTime(DateUtil.getMillis(source.updateTime, "yyyyMMddHHmmss"));
        target.setUploadTime(DateUtil.getMillis(source.uploadTime, "yyyyMMddHHmmss"));
        target.setShared(source.isShared);
        target.setContentType(source.contentType);
        target.setLocalPath(source.localPath);
        target.setEtag(source.fileEtag);
        target.setMoved(source.moved);
        // This follows the same moved rule as catalogs: a flag of 1 swaps contentID for proxyID.
        if (target.getMoved() == 1) {
            target.setFileID(source.proxyID);
        }
        target.setTombstoned(source.tombstoned);
        target.setEtagChangeFlag(true);
        target.setShareType(source.shareType);
        target.setPresentHURL(source.presentHURL);
        target.setPresentLURL(source.presentLURL);
        target.setPresentURL(source.presentURL);
        target.setTransferstate(source.transferstate);
        target.setSafeState(source.safestate);

        return target;
    }
}

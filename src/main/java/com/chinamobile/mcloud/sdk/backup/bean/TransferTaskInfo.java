/*
 * Wraps one TransNode for the transfer list. It adds a Base with local file details, a
 * TransferSpeed tracker, and list state such as grouping, selection and the error code. The node's
 * type chooses how Base is built in the constructors and which fields answer getTaskKey,
 * getFileName and getFileSize: upload types read the local file, cloud downloads use the content
 * id, and the remaining types are handled as URL downloads. Most getters read the node or Base
 * directly, so they assume the node is present, and for non-URL types node.file too. Equality and
 * hashing follow node.id.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.transfer.TransferSpeed;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.huawei.mcs.base.constant.McsStatus;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.mcs.cloud.file.node.FileNode;
import com.huawei.mcs.cloud.trans.node.TransNode;
import com.huawei.mcs.cloud.trans.node.TransNode.Type;

import java.io.File;

public class TransferTaskInfo {

    /**
     * Text shown in place of a speed while isCalMD5 is set.
     */
    private static final String MD5_SHOW_SPEED = "\u4e0a\u4f20\u51c6\u5907\u4e2d";

    private TransNode node;
    private TransferSpeed speed;
    private Base        base;
    private boolean     isCalMD5 = false;
    private boolean     isFinished = false;
    public  boolean     isAllowCellular;       // 是否允许使用蜂窝数据
    private boolean     isHeader = false;      //该条任务是否为分组头
    private boolean     isChecked = false;     //该条任务是否选中
    private int         childNums = 0;         //该分组中包含多少条子记录
    private boolean     isSelectStatus = false;//该条记录是否处于全选状态
    private String      errorCode;             //错误返回码
    /**
     * Written only for downloadURL tasks; other types read their size from node.file.
     */
    private long        urlTaskFileSize;       //单独保存URL下载任务的总大小
    private double      md5Complete;            //当前上传任务的md5计算进度

    /**
     * Builds Base without a Context. Upload types fill it from the file only when TransStringUtil.isNotEmpty(node.localPath)
     * passes; otherwise the digest is the unset id. Types not listed are treated as URL downloads
     * and need node.localPath non-null for new File.
     */
    public TransferTaskInfo(TransNode node) {
        this.node = node;
        // The speed tracker holds the same node, and setNode keeps the two in step.
        this.speed = new TransferSpeed(node);
        isAllowCellular = node.allowCellular;
        if (node.type == Type.upload || node.type == Type.safeBoxShoot
                || node.type == Type.safeBoxUpload
                || node.type == Type.groupShareUpload) {
            Base base = new Base();
            if (TransStringUtil.isNotEmpty(node.localPath)) {
                File file = new File(node.localPath);
                // The id is an MD5 of the absolute path, so the same file always yields the same
                // id; getTaskKey returns it for upload types.
                base.setId(com.huawei.mcs.api.patch.util.DigestUtil.md5(file.getAbsolutePath()));
                base.setLocalPath(file.getAbsolutePath());
                base.setLastModifyTime(file.lastModified());
                base.setName(file.getName());
                base.setFileType(FileUtil.getFileType(file.getAbsolutePath()));
            }
            base.setDigest(base.getId());
            this.base = base;
        } else if (node.type == Type.download
                || node.type == Type.groupShareDownload
                || node.type == Type.safeBoxDownload) { // 是云端下载任务
            Base base = new Base();
            // getContentId gives "" when node.file is null, so the id is never null here.
            base.setId(getContentId());
            base.setLocalPath(GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH);
            this.base = base;
        } else { // 是URL下载任务
            Base base = new Base();
            base.setDownUrl(node.url);
            base.setLocalPath(GlobalConstants.DisplayConstants.CLOUD_FILE_DOWNLOAD_PATH);
            base.setName(new File(node.localPath).getName());
            this.base = base;
        }
    }

    /**
     * Leaves Base construction to TransferUtils. Unlike the other constructor, it does not copy
     * allowCellular, so isAllowCellular keeps its default of false. safeBoxDownload is not in the
     * download branch here, so it goes to convertUrlFile2Base.
     */
    public TransferTaskInfo(TransNode node, Context context) {
        this.node = node;
        this.speed = new TransferSpeed(node);
        if (node.type == Type.upload || node.type == Type.safeBoxShoot
                || node.type == Type.safeBoxUpload
                || node.type == Type.groupShareUpload) { // 是手机上传到云端，手动上传或者相机自动上传
            this.base = TransferUtils.convertFile2BaseforTransfer(context, node.localPath);
            base.setParentCatalogId(node.catalogId);
        } else if (node.type == Type.download
                || node.type == Type.groupShareDownload) { // 是云端下载任务
            this.base = TransferUtils.convertCloudFile2Base(node,
                    getContentId(), context);
        } else { // 是URL下载任务
            this.base = TransferUtils.convertUrlFile2Base(context, node);
        }
    }

    @Override
    public boolean equals(Object o) {
        try {
            // Two infos are equal when their node ids match. A null node falls back to identity,
            // and any exception is printed and also falls back to identity.
            if (o instanceof TransferTaskInfo && null != node) {
                TransferTaskInfo info = (TransferTaskInfo) o;
                return node.id.equals(info.getTaskId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }

    public Base getBase() {
        return base;
    }

    /**
     * 获取子任务数量
     *
     * @return
     */
    public int getChildNums() {
        return childNums;
    }

    public long getCompleteSize() {
        return node.progress;
    }

    public int getCompressQuality() {
        return base.getCompressQuality();
    }

    /**
     * Returns an empty string when node or node.file is missing; the single-argument constructor
     * relies on this for cloud downloads.
     */
    public String getContentId() {
        if (null != node && null != node.file) {
            return node.file.contentId;
        }
        return "";
    }

    public String getDigest() {
        return node.file.digest;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns false when the local path is set but the file is gone, or when the error code is one
     * of the listed codes; otherwise it returns true. Example: errorCode "9599" gives false even
     * if the file exists.
     */
    public boolean getErrorType() {
        String filePath = getFilePath();
        if (!TransStringUtil.isEmpty(filePath) && !FileUtil.isFileExist(filePath)) {
            return false;
        }
        if ("208000515".equals(getErrorCode())) {
            return false;
        }
        if ("208000516".equals(getErrorCode())) {
            return false;
        }
        if ("9599".equals(getErrorCode())) {
            return false;
        }
        if ("1909011527".equals(getErrorCode())) { // 手机本地文件更新导致上传失败
            return false;
        }
        if ("1909011503".equals(getErrorCode())) {
            return false;
        }
        if ("1909011532".equals(getErrorCode())) {
            return false;
        }
        if ("1909011509".equals(getErrorCode())) {
            return false;
        }
        return true;
    }

    /**
     * 获取文件名称
     *
     * @return
     */
    public String getFileName() {
        // URL tasks take the text after the last separator, so "/sdcard/a/b.jpg" gives "b.jpg". A
        // path with no separator is returned whole, because lastIndexOf gives -1 and the substring
        // starts at 0.
        if (node.type == Type.downloadURL) {
            return node.localPath.substring(node.localPath.lastIndexOf(File.separator) + 1);
        }
        return node.file.name;
    }

    public String getFilePath() {
        return base.getLocalPath();
    }

    public long getFileSize() {
        if (node.type == Type.downloadURL) {
            // URL tasks read the size kept by setFileSize rather than node.file.
            return urlTaskFileSize;
        }
        return node.file.size;
    }

    public int getFileType() {
        return base.getFileType();
    }

    public String getIdPath() {
        return base.getIdPath();
    }

    public String getLocalPath() {
        return node.localPath;
    }

    public McsStatus getMcsStatus() {
        return node.status;
    }

    public double getMd5Complete() {
        return md5Complete;
    }

    public TransNode getNode() {
        return node;
    }

    public String getParentCatalogId() {
        return base.getParentCatalogId();
    }

    public String getPreviewPath() {
        return base.getPrePath();
    }

    public String getSpeed() {
        // The MD5 placeholder takes precedence over the measured speed; with no tracker the text
        // is "0K/S".
        if (isCalMD5()) {
            return MD5_SHOW_SPEED;
        } else if (null != speed) {
            return speed.getSpeed();
        } else {
            return "0K/S";
        }
    }

    public int getStatus() {
        return TransferUtils.convertTransState2Int(node);
    }

    public String getTaskId() {
        return node.id;
    }

    /**
     * 获取任务关键Key: 上传任务为base的id，下载任务为contentId，其他为下载地址
     *
     * @return
     */
    public String getTaskKey() {
        // safeBoxDownload is not in the download branch, so it falls to the last branch and uses
        // the download URL instead of the content id.
        if (node.type == Type.upload || node.type == Type.safeBoxShoot
                || node.type == Type.safeBoxUpload
                || node.type == Type.groupShareUpload) {
            return base.getId();
        } else if (node.type == Type.download
                || node.type == Type.groupShareDownload) {
            return node.file.contentId;
        } else {
            return base.getDownUrl();
        }
    }

    /**
     * 根据node获取任务类型
     *
     * @return
     */
    public int getTaskType() {
        // Example: groupShareDownload maps to 7, and safeBoxShoot shares 6 with safeBoxUpload;
        // shoot, downloadURL and any other type map to 4.
        if (node.type == Type.upload)
            return 2;
        else if (node.type == Type.download)
            return 1;
        else if (node.type == Type.safeBoxDownload)
            return 5;
        else if (node.type == Type.safeBoxUpload)
            return 6;
        else if (node.type == Type.safeBoxShoot)
            return 6;
        else if (node.type == Type.groupShareUpload)
            return 8;
        else if (node.type == Type.groupShareDownload)
            return 7;
        else
            return 4;
    }

    public String getThumbnailUrl() {
        return node.file.thumbnailUrl;
    }

    @Override
    public int hashCode() {
        // Hashes on node.id to match equals, so hash-based collections treat two infos with the
        // same id as one.
        if (null != node && null != node.id) {
            return node.id.hashCode();
        }
        return super.hashCode();
    }

    public boolean isCalMD5() {
        return isCalMD5;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public boolean isSelectStatus() {
        return isSelectStatus;
    }

    /**
     * 该条记录是否是上传任务
     *
     * @return
     */
    public boolean isUploadTask() {

        // Unlike the constructors and getTaskKey, this check counts shoot as an upload and leaves
        // out safeBoxShoot.
        return node.type == Type.safeBoxUpload || node.type == Type.groupShareUpload || node.type == Type.upload || node.type == Type.shoot;
    }

    public void setCalMD5(boolean isCalMD5) {
        this.isCalMD5 = isCalMD5;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * 设置子任务数量
     *
     * @param childNums
     */
    public void setChildNums(int childNums) {
        this.childNums = childNums;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setFilePath(String filePath) {
        base.setLocalPath(filePath);
    }

    /**
     * 保存文件大小：Url任务的会保存到urlTaskFileSize中，并且都会保存到node.fileNode.fileSize属性中
     */
    public void setFileSize(long fileSize) {
        // URL tasks keep the size in urlTaskFileSize and also in node.file when it exists, so
        // getFileSize agrees for every type.
        if (this.node.type == Type.downloadURL) {
            this.urlTaskFileSize = fileSize;
        }
        if (null != node && null != node.file) {
            node.file.size = fileSize;
        }
    }

    public void setFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public void setMd5Complete(double md5Complete) {
        this.md5Complete = md5Complete;
    }

    /**
     * The speed tracker is repointed as well; Base is not rebuilt for the new node.
     */
    public void setNode(TransNode node) {
        this.node = node;
        this.speed.setNode(node);
    }

    public void setSelectStatus(boolean isSelectStatus) {
        this.isSelectStatus = isSelectStatus;
    }

    public void setUploadFileName(String fileName) {
        node.file.name = fileName;
    }

    @Override
    public String toString() {
        return "TransferTaskInfo{" +
                "node=" + node +
                ", isHeader=" + isHeader +
                '}';
    }

    /**
     * Asks the speed tracker to recompute; getSpeed then reports the new value unless isCalMD5 is
     * set.
     */
    public void updateProgress() {
        speed.updateSpeed();
    }
}

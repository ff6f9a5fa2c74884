/*
 * Holds one cloud file or folder entry as a mutable bean extending
 * PullRefreshListView.MenuMessage, read and written through plain getters and setters. Identity
 * rests on fileID alone: equals and hashCode both ignore every other field, so two models with the
 * same non-empty fileID match in hash collections. Two static factories build fixed root entries,
 * and the fileID "0" marks a synthetic create-new-folder row. setSelected is gated by isEditable,
 * so setEditable has to run first for its value to affect a selection. getDownloadPath chooses
 * between a temporary and a regular path by checking the filesystem, and contentType2String turns
 * contentType into a sixteen-character flag string.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.widget.PullRefreshListView;
import com.huawei.mcs.api.patch.util.FileUtil;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.io.Serializable;

/**
 * No field is final and nothing is synchronized, so an instance shared between threads needs
 * outside locking; Java serialization covers the fields declared here, including productInfo,
 * whose class is also Serializable.
 */
public class CloudFileInfoModel extends PullRefreshListView.MenuMessage implements Serializable {

    /**
     * Sentinel fileID for the synthetic create-new-folder row: isCreateNewFolderItem compares
     * against it and setIsCreateNewFolderItem writes it, so any entry whose fileID is "0" is
     * treated as that row.
     */
    private static final String CREATE_NEW_FOLDER_ITEM_ID = "0";

    public static final int PUBLIC_SHARETYPE_6 = 6;

    public static final int PUBLIC_SHARETYPE_5 = 5;

    /**
     * 点对点共享
     */
    public static final int POINT_SHARETYPE = 2;

    /**
     * 权限：写角色
     */
    public static final int WRITE_ROLE = 1;

    /**
     * 权限：读角色
     */
    public static final int READ_ROLE = 2;

    /**
     * 文件系统
     */
    public static final int FILE_SYSTEM = 1;

    /**
     * 传输状态为上传完成
     */
    public static final int TRANSFERSATE_OK = 3;

    /**
     * Fixed serial version so serialized instances stay readable after compatible changes to the
     * class; change it only when the serialized form has to break.
     */
    private static final long serialVersionUID = 1L;

    public boolean isAllowCellular;

    String createTime; // 文件在服务器创建时间
    long updateTime;
    long size; // 文件字节数
    String bigThumbnailURL; // 大图的URL
    String thumbnailURL; // 缩略图的URL
    String digest;
    String localPath; // 本地路径
    /**
     * Backs isFolder and setIsFolder: true here is what isFolder reports, whatever the field's
     * name suggests.
     */
    boolean isFileFlag;

    int totalNum; // 该目录下属文件数目

    String name; // 文件夹名称
    String fileID; // 文件UUID
    String parentCatalogID; // 父目录UUID
    long etag;
    boolean etagChangeFlag;
    private String descrition;

    /**
     * 是否点对点共享
     */
    boolean isShared;

    int contentType; // 文件类型
    int fixedDir; // 目录分类

    int itemType;

    /**
     * 是否分享出去的文件
     */
    boolean isRecShare = false;

    private boolean isSentShare = false;

    int shareType;

    long shareTime;

    private int state;
    private boolean isReaded;
    private String lastUpdateFolderName;

    /**
     * 文件夹内是否有文件
     */
    private boolean isShareHaveChildFile;

    /**
     * Written only through setSelected, which masks the requested value with isEditable, so it can
     * be true only if isEditable was true at that call.
     */
    private boolean isSelected;

    /**
     * 是不是从综合信息界面进入的
     */
    private boolean isFromTimeline;

    /**
     * 标明该条信息是否为首个
     */
    private boolean isFirst;
    /**
     * 标明该条信息是否为最后一个
     */
    private boolean isLast;

    String keyWords;

    private boolean isGetFileByType;

    private String idPath;

    private boolean isSimpleSearch;

    private String modifier; // 最近修改人
    private String modifierNickName; // 最近修改人的昵称
    private String sharer; // 分享者
    private String shareTo;
    /**
     * Capitalized field name, so setShareLevel assigns it without "this." and no parameter shadows
     * it.
     */
    private int ShareLevel;

    private int role;

    private int recommflag;

    private int subflag;

    private boolean isSafeBox;
    private String groupId;
    /**
     * Starts true, so a fresh model can be selected without any setEditable call.
     */
    private boolean isEditable = true;

    private String searchRootId;
    private String searchDate;
    long uploadTime;
    private String fullIdPath;
    private String fullParentCatalogPath;
    String fullPathName;
    private String fullPath;
    private String tempDownloadPath; // 暂时的下载路径
    private String downloadPath; // 下载路径
    private String uploadPath;
    private int transferstate;
    private int moved;

    private int totalCountBySelect;
    private String presentLURL;
    private String presentHURL;
    /**
     * Public and also reachable through its getter and setter; it stays 0 until one of them
     * changes it.
     */
    public int timeSortingNumber = 0;

    private int[] pos;
    private int tombstoned;

    private String presentURL;
    private int safeState;
    private int sortBy;
    private String suffixUrl;

    /**
     * Stays null until setProductInfo is called; it is serialized with this model because
     * CloudProductInfo is Serializable.
     */
    private CloudProductInfo productInfo;

    /**
     * 获取 根目录 对应的CloudFileInfoModel对象
     *
     * @param context 上下文对象，用于获取 根目录 对应的文本
     * @return 返回 根目录 对应的CloudFileInfoModel对象
     */
    public static CloudFileInfoModel getRootCloudFileInfoModel(Context context) {
        // A new instance on each call, so callers can change the returned root without affecting
        // later calls.
        CloudFileInfoModel rootFolder = new CloudFileInfoModel();
        // The root uses the same constant for parentCatalogID and fileID, so it is recorded as its
        // own parent.
        rootFolder.setParentCatalogID("00019700101000000001");
        rootFolder.setFileID("00019700101000000001");
        // The display name comes from string resources, so context must be non-null and its locale
        // picks the label.
        rootFolder.setName(context.getResources().getString(R.string.root_catalog_name));
        rootFolder.setLocalPath("/");
        return rootFolder;
    }

    /**
     * Builds the safe-box root like the main root factory, but with its own constant ID and a
     * fixed Chinese name; context is never read, so any value, even null, works here.
     */
    public static CloudFileInfoModel getSafeBoxRootCloudFileInfoModel(Context context) {
        CloudFileInfoModel rootFolder = new CloudFileInfoModel();
        rootFolder.setParentCatalogID("00019700101000000040");
        rootFolder.setFileID("00019700101000000040");
        rootFolder.setName("保险箱");
        rootFolder.setLocalPath("/");
        return rootFolder;
    }

    /**
     * Puts a single "1" at a fixed position: contentType 1 fills the first character, 2 the
     * second, 3 the third, 5 the fourth, 7 the fifth and 8 the sixth. 0 sets all sixteen
     * characters to "1", and any other value, such as 4 or 6, gives all zeros. For example,
     * contentType 5 returns "0001000000000000".
     */
    public String contentType2String() {
        String result = "";
        switch (contentType) {
            case 0:
                result = "1111111111111111";
                break;
            case 1:
                result = "1000000000000000";
                break;
            case 2:
                result = "0100000000000000";
                break;
            case 3:
                result = "0010000000000000";
                break;
            case 5:
                result = "0001000000000000";
                break;
            case 7:
                result = "0000100000000000";
                break;
            case 8:
                result = "0000010000000000";
                break;

            default:
                result = "0000000000000000";
                break;
        }
        return result;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not a CloudFileInfoModel is never equal. When TransStringUtil.isNotEmpty(fileID) does not
        // hold, this returns false, even against another object with the same fileID.
        if (o instanceof CloudFileInfoModel) {
            if (TransStringUtil.isNotEmpty(fileID)) {
                // The other model's fileID may be null; String.equals then returns false rather
                // than throwing.
                return fileID.equals(((CloudFileInfoModel) o).getFileID());
            }
        }
        return false;
    }

    public String getBigThumbnailURL() {
        return bigThumbnailURL;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDescrition() {
        return descrition;
    }

    public String getDigest() {
        return digest;
    }

    /**
     * tempDownloadPath replaces downloadPath only when isFromListTime is true and
     * FileUtil.exists(tempDownloadPath) holds. In every other case downloadPath is returned as stored,
     * including null.
     */
    public String getDownloadPath(boolean isFromListTime) {
        String downloadPathUsed = downloadPath;
        // The existence check runs before the flag test, so FileUtil.exists touches the filesystem
        // on every call, even when isFromListTime is false.
        if (FileUtil.exists(tempDownloadPath)) {
            if (isFromListTime) {
                downloadPathUsed = tempDownloadPath;
            }
        }
        return downloadPathUsed;
    }

    public long getEtag() {
        return etag;
    }

    public String getFileID() {
        return fileID;
    }

    public int getFixedDir() {
        return fixedDir;
    }

    public String getFullIdPath() {
        return fullIdPath;
    }

    public String getFullParentCatalogPath() {
        return fullParentCatalogPath;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getFullPathName() {
        return fullPathName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getIdPath() {
        return idPath;
    }

    public int getItemType() {
        return itemType;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public String getLastUpdateFolderName() {
        return lastUpdateFolderName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getModifier() {
        return modifier;
    }

    public String getModifierNickName() {
        return modifierNickName;
    }

    public int getMoved() {
        return moved;
    }

    public String getName() {
        return name;
    }

    public String getParentCatalogID() {
        return parentCatalogID;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this model's state.
     */
    public int[] getPos() {
        return pos;
    }

    public String getPresentHURL() {
        return presentHURL;
    }

    public String getPresentLURL() {
        return presentLURL;
    }

    public String getPresentURL() {
        return presentURL;
    }

    public CloudProductInfo getProductInfo() {
        return productInfo;
    }

    public int getRecommflag() {
        return recommflag;
    }

    public int getRole() {
        return role;
    }

    public int getSafeState() {
        return safeState;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public String getSearchRootId() {
        return searchRootId;
    }

    public int getShareLevel() {
        return ShareLevel;
    }

    public long getShareTime() {
        return shareTime;
    }

    public String getShareTo() {
        return shareTo;
    }

    public int getShareType() {
        return shareType;
    }

    public String getSharer() {
        return sharer;
    }

    public long getSize() {
        return size;
    }

    public int getSortBy() {
        return sortBy;
    }

    public int getState() {
        return state;
    }

    public int getSubflag() {
        return subflag;
    }

    public String getSuffixUrl() {
        return suffixUrl;
    }

    public String getTempDownloadPath() {
        return tempDownloadPath;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public int getTimeSortingNumber() {
        return timeSortingNumber;
    }

    public int getTombstoned() {
        return tombstoned;
    }

    public int getTotalCountBySelect() {
        return totalCountBySelect;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getTransferstate() {
        return transferstate;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    @Override
    public int hashCode() {
        // Hashes fileID only, to match equals; a null fileID hashes to 0. Changing fileID while
        // the model is a HashMap key or in a HashSet leaves it filed under its old hash.
        return fileID == null ? 0 : fileID.hashCode();
    }

    /**
     * The constant is the receiver of equals, so a null fileID gives false instead of throwing.
     */
    public boolean isCreateNewFolderItem() {
        return CREATE_NEW_FOLDER_ITEM_ID.equals(fileID);
    }

    public boolean isEditable() {
        return isEditable;
    }

    public boolean isEtagChangeFlag() {
        return etagChangeFlag;
    }

    /**
     * Reads isFileFlag, the field setIsFolder writes.
     */
    public boolean isFolder() {
        return isFileFlag;
    }

    public boolean isFromTimeline() {
        return isFromTimeline;
    }

    public boolean isGetFileByType() {
        return isGetFileByType;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public boolean isRecShare() {
        return isRecShare;
    }

    public boolean isSafeBox() {
        return isSafeBox;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isSentShare() {
        return isSentShare;
    }

    public boolean isShareHaveChildFile() {
        return isShareHaveChildFile;
    }

    public boolean isShared() {
        return isShared;
    }

    public boolean isSimpleSearch() {
        return isSimpleSearch;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDescrition(String descrition) {
        this.descrition = descrition;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public void setEtag(long etag) {
        this.etag = etag;
    }

    public void setEtagChangeFlag(boolean etagChangeFlag) {
        this.etagChangeFlag = etagChangeFlag;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public void setFixedDir(int fixedDir) {
        this.fixedDir = fixedDir;
    }

    public void setFromTimeline(boolean isFromTimeline) {
        this.isFromTimeline = isFromTimeline;
    }

    public void setFullIdPath(String fullIdPath) {
        this.fullIdPath = fullIdPath;
    }

    public void setFullParentCatalogPath(String fullParentCatalogPath) {
        this.fullParentCatalogPath = fullParentCatalogPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setFullPathName(String fullPathName) {
        this.fullPathName = fullPathName;
    }

    public void setGetFileByType(boolean isGetFileByType) {
        this.isGetFileByType = isGetFileByType;
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    /**
     * Overwrites any existing fileID with the sentinel, which also changes what equals and
     * hashCode see for this instance.
     */
    public void setIsCreateNewFolderItem() {
        this.fileID = CREATE_NEW_FOLDER_ITEM_ID;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFileFlag = isFolder;
    }

    public void setIsSafeBox(boolean isSafeBox) {
        this.isSafeBox = isSafeBox;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setLastUpdateFolderName(String lastUpdateFolderName) {
        this.lastUpdateFolderName = lastUpdateFolderName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setModifierNickName(String modifierNickName) {
        this.modifierNickName = modifierNickName;
    }

    public void setMoved(int moved) {
        this.moved = moved;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCatalogID(String parentCatalogID) {
        this.parentCatalogID = parentCatalogID;
    }

    /**
     * Keeps the caller's array reference, so later writes to that array show through getPos.
     */
    public void setPos(int[] pos) {
        this.pos = pos;
    }

    public void setPresentHURL(String presentHURL) {
        this.presentHURL = presentHURL;
    }

    public void setPresentLURL(String presentLURL) {
        this.presentLURL = presentLURL;
    }

    public void setPresentURL(String presentURL) {
        this.presentURL = presentURL;
    }

    public void setProductInfo(CloudProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public void setRecShare(boolean isRecShare) {
        this.isRecShare = isRecShare;
    }

    public void setRecommflag(int recommflag) {
        this.recommflag = recommflag;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSafeState(int safeState) {
        this.safeState = safeState;
    }

    public void setSearchDate(String searchDate) {
        this.searchDate = searchDate;
    }

    public void setSearchRootId(String searchRootId) {
        this.searchRootId = searchRootId;
    }

    public void setSelected(boolean isSelected) {

        // isEditable is read at call time. For example, setEditable(false) and then
        // setSelected(true) stores false, while the reverse order leaves true, because setEditable
        // does not clear an existing selection.
        this.isSelected = isSelected & isEditable();
    }

    public void setSentShare(Boolean isSentShare) {
        this.isSentShare = isSentShare;
    }

    public void setShareHaveChildFile(boolean isShareHaveChildFile) {
        this.isShareHaveChildFile = isShareHaveChildFile;
    }

    public void setShareLevel(int shareLevel) {
        ShareLevel = shareLevel;
    }

    public void setShareTime(long shareTime) {
        this.shareTime = shareTime;
    }

    public void setShareTo(String shareTo) {
        this.shareTo = shareTo;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }

    public void setSharer(String sharer) {
        this.sharer = sharer;
    }

    public void setSimpleSearch(boolean isSimpleSearch) {
        this.isSimpleSearch = isSimpleSearch;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSubflag(int subflag) {
        this.subflag = subflag;
    }

    public void setSuffixUrl(String suffixUrl) {
        this.suffixUrl = suffixUrl;
    }

    public void setTempDownloadPath(String tempDownloadPath) {
        this.tempDownloadPath = tempDownloadPath;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public void setTimeSortingNumber(int timeSortingNumber) {
        this.timeSortingNumber = timeSortingNumber;
    }

    public void setTombstoned(int tombstoned) {
        this.tombstoned = tombstoned;
    }

    public void setTotalCountBySelect(int totalCountBySelect) {
        this.totalCountBySelect = totalCountBySelect;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setTransferstate(int transferstate) {
        this.transferstate = transferstate;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    /**
     * Writes bigThumbnailURL, which getBigThumbnailURL returns; the lowercase "b" is part of this
     * method's name.
     */
    public void setbigThumbnailURL(String bigThumbnailURL) {
        this.bigThumbnailURL = bigThumbnailURL;
    }

    @Override
    public String toString() {
        // Lists only some fields, leaving out createTime, downloadPath, productInfo and others, so
        // two models can print the same and still differ.
        return "CloudFileInfoModel [parentCatalogID=" + parentCatalogID + ", fileID=" + fileID + ", name=" + name
                + ", updateTime=" + updateTime + ", size=" + size + ", bigThumbnailURL=" + bigThumbnailURL
                + ", thumbnailURL=" + thumbnailURL + ", digest=" + digest + ", localPath=" + localPath + ", isFileFlag="
                + isFileFlag + ", totalNum=" + totalNum + ", etag=" + etag + ", etagChangeFlag=" + etagChangeFlag + ", keyWords=" + keyWords
                + ", isRecShare=" + isRecShare + ", contentType=" + contentType + ", fixedDir=" + fixedDir
                + ", isShared=" + isShared + ", state=" + state + ", isSelected=" + isSelected + ", isGetFileByType="
                + isGetFileByType + ", idPath=" + idPath + ", sharer=" + sharer + "]";
    }

}

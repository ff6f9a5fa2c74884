/*
 * A Serializable value object for one cloud file or folder, filled in through setters and read
 * through getters, with static factories that build fixed root entries. Identity rests on fileID:
 * equals compares it, hashCode hashes it, and the create-new-folder placeholder is marked by a
 * sentinel fileID. setSelected is masked by isEditable, so setEditable has to come first.
 * getDownloadPath prefers a temporary download path that exists on disk. contentType2String turns
 * the numeric contentType into a fixed 16-character flag string.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.filemanager;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;

import java.io.Serializable;

/**
 * 云端目录文件（夹）基本信息
 */
public class CloudFileInfoModel implements Serializable
{

    /**
     * Sentinel fileID written by setIsCreateNewFolderItem and tested by isCreateNewFolderItem. Any
     * entry whose fileID equals this value is treated as the placeholder.
     */
    private final static String CREATE_NEW_FOLDER_ITEM_ID = "0";

    /**
     * None of the public int constants from here to FILE_SYSTEM are read inside this class. role,
     * shareType and transferstate are stored exactly as their setters receive them.
     */
    public final static int WRITE_ROLE = 1;

    public final static int READ_ROLE = 2;

    public final static int PUBLIC_SHARETYPE_5 = 5;

    public final static int PUBLIC_SHARETYPE_6 = 6;

    public final static int POINT_SHARETYPE = 2;

    public static final int TRANSFERSATE_OK = 3;

    public static final int FILE_SYSTEM = 1;

    /**
     * Fixed at 1 for Java serialization. Changing it makes previously serialized instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Builds a new root entry on each call. The name comes from the root_catalog_name string
     * resource and localPath is "/", so mContext must be non-null because its resources are read.
     */
    public static CloudFileInfoModel getRootCloudFileInfoModel(Context mContext)
    {
        CloudFileInfoModel rootInfo = new CloudFileInfoModel();
        // The parent id equals the file id, so the root entry names itself as its own parent.
        rootInfo.setParentCatalogID("00019700101000000001");
        rootInfo.setFileID("00019700101000000001");
        rootInfo.setName(mContext.getResources().getString(R.string.root_catalog_name));
        rootInfo.setLocalPath("/");
        return rootInfo;
    }

    /**
     * 保险箱根目录
     */
    public static CloudFileInfoModel getSafeBoxRootCloudFileInfoModel(Context mContext)
    {
        // Same shape as the root entry but with its own fixed id and a literal name. mContext is
        // accepted but not used, and isSafeBox keeps its default of false.
        CloudFileInfoModel rootInfo = new CloudFileInfoModel();
        rootInfo.setParentCatalogID("00019700101000000040");
        rootInfo.setFileID("00019700101000000040");
        rootInfo.setName("保险箱");
        rootInfo.setLocalPath("/");
        return rootInfo;
    }

    /**
     * 获取相册的根目录对象
     * 
     * @param mContext
     * @return
     */
    public static CloudFileInfoModel getPicCloudFileInfoModel(Context mContext)
    {
        CloudFileInfoModel picInfo = new CloudFileInfoModel();
        picInfo.setParentCatalogID("00019700101000000001");
        // The file id is the string stored under "user_nd_id" in LocalConfigUtil with a fixed
        // suffix appended. The id therefore differs per stored value, while the parent stays the
        // root id.
        picInfo.setFileID(LocalConfigUtil.getString(mContext, "user_nd_id") + "00019700101000000043");
        picInfo.setName(mContext.getResources().getString(R.string.phone_pic));
        picInfo.setLocalPath("/");
        return picInfo;
    }

    /**
     * 获取视频的根目录对象
     * 
     * @param mContext
     * @return
     */
    public static CloudFileInfoModel getVideoCloudFileInfoModel(Context mContext)
    {
        CloudFileInfoModel videoInfo = new CloudFileInfoModel();
        videoInfo.setParentCatalogID("00019700101000000001");
        // Built like the photo entry, differing only in the appended suffix and the phone_video
        // name resource.
        videoInfo.setFileID(LocalConfigUtil.getString(mContext, "user_nd_id") + "00019700101000000044");
        videoInfo.setName(mContext.getResources().getString(R.string.phone_video));
        videoInfo.setLocalPath("/");
        return videoInfo;
    }

    private String groupId;

    /**
     * Fields without the private modifier are package-private, so other classes in this package
     * can read or write them directly without going through the setters.
     */
    String parentCatalogID;

    String fileID;

    String name;// 名称

    /**
     * createTime is held as a String, while updateTime and uploadTime are longs. toString prints
     * only updateTime.
     */
    String createTime;// 创建时间

    long updateTime;// 修改时间

    long uploadTime;

    long size;// 文件大小

    String bigThumbnailURL;// 大缩略图URL

    long etag;// 标签

    private String searchDate;// 搜索时间

    private String searchRootId;

    private String suffixUrl;// URL(小缩略图URL)

    String thumbnailURL;// 小缩略图URL

    String digest;// 摘要

    private String modifier;// 修改人用户名称

    private String modifierNickName;// 修改人用户昵称

    private int safeState;

    private int role;

    private String lastUpdateFolderName;// 最新修改的文件夹名称

    private String shareTo;

    /**
     * downloadPath and tempDownloadPath are both consulted by getDownloadPath. uploadPath is only
     * stored and returned.
     */
    private String downloadPath;

    private String tempDownloadPath;

    private String uploadPath;

    String localPath;// 本地存储路径

    /**
     * True means folder. isFolder and setIsFolder are its only accessors.
     */
    boolean isFileFlag;// true=文件夹

    int itemType;// 文件类型

    int totalNum;// 文件夹内包含文件总数

    private int state;

    boolean etagChangeFlag;// 是否检测到标签改变

    String fullPathName;// 文件的完整路径名称

    private String fullParentCatalogPath;// 文件所在父目录的完整路径

    private String fullIdPath;

    boolean isRecShare = false;

    private boolean isSentShare = false;// true= 发出去的文件

    /**
     * Starts as true, so a new model can be selected until setEditable(false) is called.
     */
    private boolean isEditable = true;// 是否可编辑

    boolean isShared;// true= 该文件或文件夹已分享过

    private boolean isSimpleSearch;// 简单搜索

    private boolean isSafeBox;

    /**
     * Numeric type code read by contentType2String. Codes without a case there map to the all-zero
     * string.
     */
    int contentType;

    int fixedDir;

    private String fullPath; // 文件夹完整路径

    String keyWords;// 关键字搜索

    private String descrition;// 文档描述

    private int recommflag;

    private int moved;

    int shareType;

    private int sortBy;

    private String idPath;

    private String sharer;// 文件/目录所有者昵称

    private boolean isFirst;

    private boolean isLast;

    private int ShareLevel;

    long shareTime;// 开始共享时间

    private int tombstoned;

    private int transferstate;// 文件传输状态

    private int subflag;// 文件订阅状态

    /**
     * Holds the caller's array itself. setPos stores the reference and getPos returns it, so
     * changes made through either side are shared.
     */
    private int[] pos;

    /**
     * Written only through setSelected, which masks it with isEditable.
     */
    private boolean isSelected;

    private boolean isFromTimeline;

    /**
     * Public as well as exposed through a getter and setter. It starts at 0.
     */
    public int timeSortingNumber = 0;

    private boolean isGetFileByType;

    private int totalCountBySelect;

    private boolean isShareHaveChildFile;

    private String presentURL;

    private String presentLURL;

    private String presentHURL;

    private boolean isReaded;// 是否已读

    /**
     * Public field with no accessor methods, read and written directly. It stays false until
     * assigned.
     */
    public boolean isAllowCellular;// 是否允许使用移动网络

    /**
     * Every reference field starts null, numbers 0 and flags false, except isEditable, which
     * starts true.
     */
    public CloudFileInfoModel()
    {

    }

    /**
     * Each listed code maps to a 16-character string. Code 0 sets every position, and most other
     * listed codes set exactly one: contentType 3 returns "0010000000000000" and 7 returns
     * "0000100000000000". Codes 4, 6, 9 and 10 break out of the switch and, like any unlisted
     * value, end at the all-zero string.
     */
    public String contentType2String()
    {

        switch (contentType)
        {
            case 0:
                return "1111111111111111";
            case 1:
                return "1000000000000000";
            case 2:
                return "0100000000000000";
            case 3:
                return "0010000000000000";
            case 4:
                break;
            case 5:
                return "0001000000000000";
            case 6:
                break;
            case 7:
                return "0000100000000000";
            case 8:
                return "0000010000000000";
            case 9:
                break;
            case 10:
                break;
            default:
                break;
        }

        return "0000000000000000";
    }

    /**
     * Equality depends on fileID alone and only applies when fileID passes the TransStringUtil.isNotEmpty check;
     * otherwise the result is false.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof CloudFileInfoModel)) {
            return false;
        }
        // Only this object's fileID is tested for emptiness. If the other model has a null fileID,
        // String.equals returns false.
        if(TransStringUtil.isNotEmpty(fileID)) {
            return fileID.equals(((CloudFileInfoModel) o).getFileID());
        }
        return false;
    }

    public String getBigThumbnailURL()
    {
        return bigThumbnailURL;
    }

    public int getContentType()
    {
        return contentType;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public String getDescrition()
    {
        return descrition;
    }

    public String getDigest()
    {
        return digest;
    }

    /**
     * Returns tempDownloadPath only when that path exists according to FileUtil.isFileExist and
     * flag is true, and downloadPath otherwise, which may be null. The existence check is
     * evaluated first, so the file system is queried even when flag is false. Example: flag true
     * with a missing temp file gives downloadPath.
     */
    public String getDownloadPath(boolean flag)
    {
        if (FileUtil.isFileExist(tempDownloadPath) && flag)
        {
            return tempDownloadPath;
        }
        else
        {
            return downloadPath;
        }

    }

    public long getEtag()
    {
        return etag;
    }

    public String getFileID()
    {
        return fileID;
    }

    public int getFixedDir()
    {
        return fixedDir;
    }

    public String getFullIdPath()
    {
        return fullIdPath;
    }

    public String getFullParentCatalogPath()
    {
        return fullParentCatalogPath;
    }

    public String getFullPath()
    {
        return fullPath;
    }

    public String getFullPathName()
    {
        return fullPathName;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public String getIdPath()
    {
        return idPath;
    }

    public int getItemType()
    {
        return itemType;
    }

    public String getKeyWords()
    {
        return keyWords;
    }

    public String getLastUpdateFolderName()
    {
        return lastUpdateFolderName;
    }

    public String getLocalPath()
    {
        return localPath;
    }

    public String getModifier()
    {
        return modifier;
    }

    public String getModifierNickName()
    {
        return modifierNickName;
    }

    public int getMoved()
    {
        return moved;
    }

    public String getName()
    {
        return name;
    }

    public String getParentCatalogID()
    {
        return parentCatalogID;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[] getPos()
    {
        return pos;
    }

    public String getPresentHURL()
    {
        return presentHURL;
    }

    public String getPresentLURL()
    {
        return presentLURL;
    }

    public String getPresentURL()
    {
        return presentURL;
    }

    public int getRecommflag()
    {
        return recommflag;
    }

    public int getRole()
    {
        return role;
    }

    public int getSafeState()
    {
        return safeState;
    }

    public String getSearchDate()
    {
        return searchDate;
    }

    public String getSearchRootId()
    {
        return searchRootId;
    }

    public int getShareLevel()
    {
        return ShareLevel;
    }

    public long getShareTime()
    {
        return shareTime;
    }

    public String getShareTo()
    {
        return shareTo;
    }

    public int getShareType()
    {
        return shareType;
    }

    public String getSharer()
    {
        return sharer;
    }

    public long getSize()
    {
        return size;
    }

    public int getSortBy()
    {
        return sortBy;
    }

    public int getState()
    {
        return state;
    }

    public int getSubflag()
    {
        return subflag;
    }

    public String getSuffixUrl()
    {
        return suffixUrl;
    }

    public String getTempDownloadPath()
    {
        return tempDownloadPath;
    }

    public String getThumbnailURL()
    {
        return thumbnailURL;
    }

    public int getTimeSortingNumber()
    {
        return timeSortingNumber;
    }

    public int getTombstoned()
    {
        return tombstoned;
    }

    public int getTotalCountBySelect()
    {
        return totalCountBySelect;
    }

    public int getTotalNum()
    {
        return totalNum;
    }

    public int getTransferstate()
    {
        return transferstate;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public String getUploadPath()
    {
        return uploadPath;
    }

    public long getUploadTime()
    {
        return uploadTime;
    }

    @Override
    public int hashCode() {
        // Hashes fileID alone, consistent with equals comparing fileID. fileID must be set before
        // the model goes into a hash-based collection. Changing fileID afterwards leaves the model
        // filed under its old hash.
        return fileID.hashCode();
    }

    /**
     * 是否是创建新文件夹的ITEM
     * 
     * @return
     */
    public boolean isCreateNewFolderItem()
    {
        // The comparison is called on the constant, so a model with a null fileID is simply not
        // the placeholder.
        return CREATE_NEW_FOLDER_ITEM_ID.equals(fileID);
    }

    public boolean isEditable()
    {
        return isEditable;
    }

    public boolean isEtagChangeFlag()
    {
        return etagChangeFlag;
    }

    public boolean isFirst()
    {
        return isFirst;
    }

    public boolean isFolder()
    {
        return isFileFlag;
    }

    public boolean isFromTimeline()
    {
        return isFromTimeline;
    }

    public boolean isGetFileByType()
    {
        return isGetFileByType;
    }

    public boolean isLast()
    {
        return isLast;
    }

    public boolean isReaded()
    {
        return isReaded;
    }

    public boolean isRecShare()
    {
        return isRecShare;
    }

    public boolean isSafeBox()
    {
        return isSafeBox;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    public boolean isSentShare()
    {
        return isSentShare;
    }

    public boolean isShareHaveChildFile()
    {
        return isShareHaveChildFile;
    }

    public boolean isShared()
    {
        return isShared;
    }

    public boolean isSimpleSearch()
    {
        return isSimpleSearch;
    }

    public void setContentType(int contentType)
    {
        this.contentType = contentType;
    }

    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    public void setDescrition(String descrition)
    {
        this.descrition = descrition;
    }

    public void setDigest(String digest)
    {
        this.digest = digest;
    }

    /**
     * This path is what getDownloadPath returns when the temp path is absent or flag is false.
     */
    public void setDownloadPath(String downloadPath)
    {
        this.downloadPath = downloadPath;
    }

    /**
     * Does not clear isSelected, so call this before setSelected for the mask to apply.
     */
    public void setEditable(boolean isEditable)
    {
        this.isEditable = isEditable;
    }

    public void setEtag(long etag)
    {
        this.etag = etag;
    }

    public void setEtagChangeFlag(boolean etagChangeFlag)
    {
        this.etagChangeFlag = etagChangeFlag;
    }

    /**
     * Changes both equality and hash code. Re-insert the model into any hash set or map that holds
     * it.
     */
    public void setFileID(String fileID)
    {
        this.fileID = fileID;
    }

    public void setFirst(boolean isFirst)
    {
        this.isFirst = isFirst;
    }

    public void setFixedDir(int fixedDir)
    {
        this.fixedDir = fixedDir;
    }

    public void setFromTimeline(boolean isFromTimeline)
    {
        this.isFromTimeline = isFromTimeline;
    }

    public void setFullIdPath(String fullIdPath)
    {
        this.fullIdPath = fullIdPath;
    }

    public void setFullParentCatalogPath(String fullParentCatalogPath)
    {
        this.fullParentCatalogPath = fullParentCatalogPath;
    }

    public void setFullPath(String fullPath)
    {
        this.fullPath = fullPath;
    }

    public void setFullPathName(String fullPathName)
    {
        this.fullPathName = fullPathName;
    }

    public void setGetFileByType(boolean isGetFileByType)
    {
        this.isGetFileByType = isGetFileByType;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public void setIdPath(String idPath)
    {
        this.idPath = idPath;
    }

    /**
     * Overwrites fileID with the sentinel, which also changes what equals and hashCode give for
     * this instance.
     */
    public void setIsCreateNewFolderItem()
    {
        fileID = CREATE_NEW_FOLDER_ITEM_ID;
    }

    /**
     * Writes isFileFlag, where true means folder.
     */
    public void setIsFolder(boolean value)
    {
        isFileFlag = value;
    }

    public void setIsSafeBox(boolean isSafeBox)
    {
        this.isSafeBox = isSafeBox;
    }

    public void setItemType(int itemType)
    {
        this.itemType = itemType;
    }

    public void setKeyWords(String keyWords)
    {
        this.keyWords = keyWords;
    }

    public void setLast(boolean isLast)
    {
        this.isLast = isLast;
    }

    public void setLastUpdateFolderName(String lastUpdateFolderName)
    {
        this.lastUpdateFolderName = lastUpdateFolderName;
    }

    public void setLocalPath(String localPath)
    {
        this.localPath = localPath;
    }

    public void setModifier(String modifier)
    {
        this.modifier = modifier;
    }

    public void setModifierNickName(String modifierNickName)
    {
        this.modifierNickName = modifierNickName;
    }

    public void setMoved(int moved)
    {
        this.moved = moved;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setParentCatalogID(String parentCatalogID)
    {
        this.parentCatalogID = parentCatalogID;
    }

    public void setPos(int[] pos)
    {
        this.pos = pos;
    }

    public void setPresentHURL(String presentHURL)
    {
        this.presentHURL = presentHURL;
    }

    public void setPresentLURL(String presentLURL)
    {
        this.presentLURL = presentLURL;
    }

    public void setPresentURL(String presentURL)
    {
        this.presentURL = presentURL;
    }

    public void setReaded(boolean isReaded)
    {
        this.isReaded = isReaded;
    }

    public void setRecShare(boolean isRecShare)
    {
        this.isRecShare = isRecShare;
    }

    public void setRecommflag(int recommflag)
    {
        this.recommflag = recommflag;
    }

    public void setRole(int role)
    {
        this.role = role;
    }

    public void setSafeState(int safeState)
    {
        this.safeState = safeState;
    }

    public void setSearchDate(String searchDate)
    {
        this.searchDate = searchDate;
    }

    public void setSearchRootId(String searchRootId)
    {
        this.searchRootId = searchRootId;
    }

    /**
     * Uses the non-short-circuit & on booleans, so with isEditable false, setSelected(true) stores
     * false. The mask is applied only at call time, so a later setEditable(false) leaves an
     * earlier selection in place.
     */
    public void setSelected(boolean isSelected)
    {
        // 不可编辑的设置选中无效
        this.isSelected = isSelected & isEditable();
    }

    /**
     * Takes a boxed Boolean that is unboxed on assignment, so a null argument throws
     * NullPointerException.
     */
    public void setSentShare(Boolean isSentShare)
    {
        this.isSentShare = isSentShare;
    }

    public void setShareHaveChildFile(boolean isShareHaveChildFile)
    {
        this.isShareHaveChildFile = isShareHaveChildFile;
    }

    /**
     * Writes the capitalised ShareLevel field, which getShareLevel reads back.
     */
    public void setShareLevel(int shareLevel)
    {
        ShareLevel = shareLevel;
    }

    public void setShareTime(long shareTime)
    {
        this.shareTime = shareTime;
    }

    public void setShareTo(String shareTo)
    {
        this.shareTo = shareTo;
    }

    public void setShareType(int shareType)
    {
        this.shareType = shareType;
    }

    public void setShared(boolean isShared)
    {
        this.isShared = isShared;
    }

    public void setSharer(String sharer)
    {
        this.sharer = sharer;
    }

    public void setSimpleSearch(boolean isSimpleSearch)
    {
        this.isSimpleSearch = isSimpleSearch;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setSortBy(int sort)
    {
        sortBy = sort;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public void setSubflag(int subflag)
    {
        this.subflag = subflag;
    }

    public void setSuffixUrl(String suffixUrl)
    {
        this.suffixUrl = suffixUrl;
    }

    /**
     * Once this path exists on disk, getDownloadPath(true) returns it instead of downloadPath.
     */
    public void setTempDownloadPath(String tempDownloadPath)
    {
        this.tempDownloadPath = tempDownloadPath;
    }

    public void setThumbnailURL(String thumbnailURL)
    {
        this.thumbnailURL = thumbnailURL;
    }

    public void setTimeSortingNumber(int timeSortingNumber)
    {
        this.timeSortingNumber = timeSortingNumber;
    }

    public void setTombstoned(int tombstoned)
    {
        this.tombstoned = tombstoned;
    }

    /**
     * Stores into totalCountBySelect, which getTotalCountBySelect reads back.
     */
    public void setTotalCountBySelect(int totalCount)
    {
        totalCountBySelect = totalCount;
    }

    public void setTotalNum(int totalNum)
    {
        this.totalNum = totalNum;
    }

    public void setTransferstate(int transferstate)
    {
        this.transferstate = transferstate;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setUploadPath(String uploadPath)
    {
        this.uploadPath = uploadPath;
    }

    public void setUploadTime(long uploadTime)
    {
        this.uploadTime = uploadTime;
    }

    /**
     * Spelled with a lower-case b. This is the only setter for bigThumbnailURL, which
     * getBigThumbnailURL reads.
     */
    public void setbigThumbnailURL(String ThumbnailURL)
    {
        bigThumbnailURL = ThumbnailURL;
    }

    @Override
    public String toString()
    {
        // Prints only a subset of the fields, leaving out the share times, upload time and the
        // download and upload paths. Null strings print as "null".
        return "CloudFileInfoModel [parentCatalogID=" + parentCatalogID + ", fileID=" + fileID + ", name=" + name
                + ", updateTime=" + updateTime + ", size=" + size + ", bigThumbnailURL=" + bigThumbnailURL
                + ", thumbnailURL=" + thumbnailURL + ", digest=" + digest + ", localPath=" + localPath + ", isFileFlag="
                + isFileFlag + ", totalNum=" + totalNum + ", etag=" + etag + ", etagChangeFlag=" + etagChangeFlag
                + ", keyWords=" + keyWords + ", isRecShare=" + isRecShare + ", contentType=" + contentType
                + ", fixedDir=" + fixedDir + ", isShared=" + isShared + ", state=" + state + ", isSelected="
                + isSelected + ", isGetFileByType=" + isGetFileByType + ", idPath=" + idPath + ", sharer=" + sharer
                + "]";
    }

}

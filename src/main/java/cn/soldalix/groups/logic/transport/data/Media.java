/*
 * Describes a media item: file id and name, sizes, duration and watch time, message links, local
 * paths and display flags. It implements BannerView.BannerItem so a banner can show it, handing
 * over fileId as the image value. Values come in through setters or Gson and go out through
 * toJson, which writes every non-static field, local ones included.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.oem.view.BannerView;

public class Media extends BaseData implements BannerView.BannerItem {
    private String createTime;
    private String description;
    /**
     * int, so a missing count reads as 0.
     */
    private int downLoadCount;
    private Long duration;
    private String extension;
    private String fileId;
    private String fileName;
    private Long id;
    private String modifyTime;
    private Long msgId;
    private String remark;
    /**
     * size, fileSize and _localFileSize are three separate strings. size has setSize and getSize,
     * fileSize has only getFileSize, and _localFileSize has its own pair; none of them updates
     * another.
     */
    private String size;
    private String type;
    /***资源观看时长*/
    private Long watchTime;
    /***下载之后的文件的本地大小*/
    private String _localFileSize;

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns fileId unchanged; getFileId and getFileIdValue return the same field.
     */
    @Override
    public String getImageUrl() {
        return fileId;
    }

    public void setWatchTime(Long watchTime) {
        this.watchTime = watchTime;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDescription() {
        return this.description;
    }

    /***
     * 设置本地下载之后的文件大小
     * @param size
     */
    public void setLocalFileSize(String size){
        this._localFileSize = size;
    }

    public int getDownLoadCount() {
        return this.downLoadCount;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Long getId() {
        return this.id;
    }

    public Long getDuration() {
        return this.duration;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setType(String paramString) {
        this.type = paramString;
    }

    public String getFileIdValue() {
        return this.fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    /***
     * 获取本地下载之后的文件大小
     * @return
     */
    public String getLocalFileSize() {
        return this._localFileSize;
    }

    public String getModifyTime() {
        return this.modifyTime;
    }

    public Long getMsgId() {
        return this.msgId;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getSize() {
        return this.size;
    }

    public String getType() {
        return this.type;
    }

    public Long getWatchTime() {
        return this.watchTime;
    }

    /**
     * Exceptions are printed and null is returned, so callers must check the result. localPath and
     * _localFileSize are written as well, so the JSON carries device-local values.
     */
    public String toJson() {
        try {
            return JsonUtils.getGson().toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A second set of fields. name and displayName, path and localPath, and uri and url are
     * distinct fields with separate accessors.
     */
    private String fileSize;
    private String linkId;
    private String localPath;
    private String mediaId;
    private String messageId;
    private String name;
    private String path;
    private String text;
    private String url;
    private String action;
    private String displayName;
    private String mediaFlag;
    private String state;
    private String uploadFlag;
    private String uri;

    public String getFileSize() {
        return fileSize;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMediaFlag(String mediaFlag) {
        this.mediaFlag = mediaFlag;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUploadFlag(String uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Same value as getFileIdValue and getImageUrl.
     */
    public String getFileId() {
        return fileId;
    }
}

/*
 * Serializable holder for one file's metadata: path, name, sizes, times, thumbnails, digest,
 * version, several status flags, an attached UploadFile model and an arbitrary tag. Constructors
 * set only the path and optionally fileType and createTime, and every other value is filled in
 * through setters. Identity rests on id alone, since equals and hashCode both delegate to it. The
 * id must therefore be set before an instance is compared or put in a hash-based collection, and
 * it must not change while the instance is in one.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;

import java.io.Serializable;

public class FileBase implements Serializable {

    /**
     * A fixed serialVersionUID means the JVM does not compute a version from the class shape, so
     * its value only changes when this number is edited.
     */
    private static final long serialVersionUID = 3393120984316726179L;

    private String id;

    private String name;

    private String packageName;

    private String info;

    private long lastModifyTime;

    private String path;

    private String catalogID;

    private long size;

    private long largeSize;

    private String pinyin;

    /**
     * Public field with no getter or setter, so callers read and write it directly.
     */
    public boolean isAllowCellular;

    private boolean isInstall;

    private boolean isLoaded;

    private boolean isChecked;

    private boolean isUpload;

    private String thumbnailUrl;

    private String bigThumbnailUrl;

    private String digest;

    private Long fileVersion;

    /**
     * Starts at -1, so a state of -1 means setState has not been called, unless a caller stores -1
     * itself.
     */
    private int state = -1;

    private long duration;

    private String shotTime;
    private int status;
    private int taskType;

    /**
     * Defaults to an empty string rather than null, so getFileType returns "" after the
     * no-argument or path-only constructor.
     */
    private String fileType = "";

    private String createTime;
    private String versionName;

    /**
     * Not transient, so serializing a FileBase whose tag is not Serializable fails with
     * NotSerializableException; the same applies to model unless UploadFile is Serializable.
     */
    private Object tag;


    @Override
    public boolean equals(Object o) {
        // Only ids are compared; a null id on this object throws NullPointerException, while a
        // null id on the other object gives false; a subclass instance with the same id also
        // counts as equal.
        if (o instanceof FileBase)
            return id.equals(((FileBase) o).getId());
        else
            return false;
    }

    public String getBigThumbnailUrl() {
        return bigThumbnailUrl;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getCatalogID() {
        return catalogID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDigest() {
        return digest;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileType() {
        return fileType;
    }

    public Long getFileVersion() {
        return fileVersion;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public long getLargeSize() {
        return largeSize;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public UploadFile getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getShotTime() {
        return shotTime;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public Object getTag() {
        return tag;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only the id; a null id throws NullPointerException, and
        // changing the id after insertion into a HashSet or HashMap makes the entry unreachable.
        return id.hashCode();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setBigThumbnailUrl(String bigThumbnailUrl) {
        this.bigThumbnailUrl = bigThumbnailUrl;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setCatalogID(String catalogID) {
        this.catalogID = catalogID;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileVersion(Long fileVersion) {
        this.fileVersion = fileVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }

    public void setLargeSize(long largeSize) {
        this.largeSize = largeSize;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    public void setModel(UploadFile model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Writes the pinyin field that getPinyin returns, despite the spelling of the setter name.
     */
    public void setPingyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setShotTime(String shotTime) {
        this.shotTime = shotTime;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * These two are ordinary instance fields; they are read and written by getModel/setModel and
     * getBucketId/setBucketId above.
     */
    private UploadFile model;
    private String bucketId;

    public FileBase(String path) {
        this.path = path;
    }

    public FileBase() {
    }

    /**
     * Sets the three given fields; every other field keeps its default, including state -1.
     */
    public FileBase(String path, String fileType, String createTime) {
        this.path = path;
        this.fileType = fileType;
        this.createTime = createTime;
    }


}

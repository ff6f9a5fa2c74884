/*
 * Serializable holder for one file entry, carrying names, sizes, times, thumbnail addresses,
 * upload and install flags and a backup version through plain getters and setters. Identity rests
 * only on id: equals and hashCode both use it, so hash collections treat two entries with the same
 * id as one whatever their path or size. Apart from fileType and state, fields start at Java
 * defaults. CloudThumbnailTable reads id, lastModifyTime, digest, fileVersion, catalogID, path and
 * name from instances when it writes its rows.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.bean;

import java.io.Serializable;

public class FileBase implements Serializable {
    /**
     * Pinned so that Java serialization compares against this constant instead of a value computed
     * from the class shape.
     */
    private static final long serialVersionUID = 3393120984316726179L;

    private String name;

    /**
     * CloudThumbnailTable writes this value into its big_pic_url column, so for entries saved
     * there it is what gets read back as the big picture URL.
     */
    private String path;

    /**
     * Defaults to the empty string, so instances built with the no-argument or path-only
     * constructor return "" from getFileType rather than null.
     */
    private String fileType = "";

    private long size;

    private long largeSize;

    // 最后修改时间
    private long lastModifyTime;

    // 创建时间
    private String createTime;

    private long duration;

    private UploadFile model;

    private boolean isChecked;

    private Object tag;

    // 缩略图信息
    private String thumbnailUrl;

    private String bigThumbnailUrl;

    private String versionName;

    private String info;

    // apk包名
    private String packageName;

    /**
     * The sole identity of an entry for equals and hashCode; CloudThumbnailTable also stores it as
     * content_id and uses it in the cached thumbnail file name.
     */
    private String id;

    /**
     * Stored by CloudThumbnailTable in its root_catalog_id column.
     */
    private String catalogID;

    private int taskType;

    /**
     * Starts at -1 instead of 0, so a new instance reports -1 until setState is called.
     */
    private int state = -1;

    private int status;

    private boolean isLoaded;

    // 是否已安装(apk)
    private boolean isInstall;

    // 是否已上传
    private boolean isUpload;

    private String pinyin;

    private String digest;

    // 备份版本
    private Long fileVersion;

    //该文件是不是可使用2g/3g上传
    public boolean isAllowCellular;

    private String bucketId;

    /**
     * Leaves every reference field null except fileType, which is "", and leaves state at -1 and
     * all other numbers and flags at zero or false.
     */
    public FileBase() {
    }

    /**
     * 创建一个新的实例 FileBase.
     * 
     * @param path
     */
    public FileBase(String path) {
        super();
        // Only the path is set; id stays null, so equals and hashCode cannot be used on this
        // instance until setId is called.
        this.path = path;
    }

    /**
     * 创建一个新的实例 FileBase.
     * 
     * @param path
     * @param fileType
     * @param createTime
     */
    public FileBase(String path, String fileType, String createTime) {
        super();
        this.path = path;
        this.fileType = fileType;
        // fileType is replaced by the argument here, so passing null undoes the "" default.
        this.createTime = createTime;
    }

    /**
     * Two entries are equal when their ids match, regardless of every other field. The receiver's
     * id must be non-null or the call throws NullPointerException; a null id on the argument just
     * yields false, and any non-FileBase argument yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof FileBase) {
            return id.equals(((FileBase) o).getId());
        }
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

    /**
     * @return the createTime
     */
    public String getCreateTime() {
        return createTime;
    }

    public String getDigest() {
        return digest;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * @return the fileType
     */
    public String getFileType() {
        return fileType;
    }

    /**
     * Boxed Long, so it can be null; CloudThumbnailTable puts it into ContentValues as is, and its
     * thumbnail lookup appends the stored version to the content id to form a file name.
     */
    public Long getFileVersion() {
        return fileVersion;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    /**
     * @return the largeSize
     */
    public long getLargeSize() {
        return largeSize;
    }

    /**
     * @return the lastModifyTime
     */
    public long getLastModifyTime() {
        // Epoch-style long, unlike createTime which is kept as a String; CloudThumbnailTable
        // writes it into a text column as update_time.
        return lastModifyTime;
    }

    /**
     * @return the model
     */
    public UploadFile getModel() {
        return model;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    public String getPinyin() {
        return pinyin;
    }

    /**
     * @return the size
     */
    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    /**
     * @return the tag
     */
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

    /**
     * Consistent with equals because both use only id; a null id throws here, so set id before
     * using an instance as a HashMap key or HashSet element.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * @return the isChecked
     */
    public boolean isChecked() {
        return isChecked;
    }

    public boolean isInstall() {
        return isInstall;
    }

    /**
     * @return the isLoaded
     */
    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * @return the isUpload
     */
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

    /**
     * @param isChecked
     *            the isChecked to set
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * @param createTime
     *            the createTime to set
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @param fileType
     *            the fileType to set
     */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileVersion(Long fileVersion) {
        this.fileVersion = fileVersion;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInstall(boolean isInstall) {
        this.isInstall = isInstall;
    }

    /**
     * @param largeSize
     *            the largeSize to set
     */
    public void setLargeSize(long largeSize) {
        this.largeSize = largeSize;
    }

    /**
     * @param lastModifyTime
     *            the lastModifyTime to set
     */
    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    /**
     * @param isLoaded
     *            the isLoaded to set
     */
    public void setLoaded(boolean isLoaded) {
        this.isLoaded = isLoaded;
    }

    /**
     * @param model
     *            the model to set
     */
    public void setModel(UploadFile model) {
        this.model = model;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @param path
     *            the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    public void setPingyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @param tag
     *            the tag to set
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * @param isUpload
     *            the isUpload to set
     */
    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

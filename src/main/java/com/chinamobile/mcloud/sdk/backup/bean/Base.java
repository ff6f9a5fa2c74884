/*
 * A plain holder for one file of a transfer: its cloud identity (id, parent catalog, id path,
 * group), its local path and download URL, its digest, thumbnail locations and compression
 * settings. Some fields have only a setter and some only a getter, so not every value can be both
 * written and read through this class.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

/**
 * One file of a transfer task: the local file or cloud content it moves, and where.
 */
public class Base {

    private String id;
    private String name;
    private String localPath;
    private String downUrl;
    private String digest;
    private int fileType;
    /**
     * fileVersion, lastModifyTime and state have setters but no getters here, so their values
     * cannot be read back through this class.
     */
    private long fileVersion;
    private String groupId;
    private String groupSharePath;
    private String idPath;
    private long lastModifyTime;
    private String parentCatalogId;
    /**
     * Read by both getFileSize and getSize, which return the same value. setSize is the only
     * writer.
     */
    private long size;
    private int state;
    private String thumbnailPath;
    private String thumbnailUrl;
    private int compressQuality;
    /**
     * Only a getter is declared for this field, so a new Base reports 0.
     */
    private int from;
    private String prePath;
    /**
     * Only a getter is declared for this field, so a new Base reports false.
     */
    private boolean allowCellular;

    /** Size in bytes of the file to move. */
    public long getFileSize() {
        return size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileVersion(long fileVersion) {
        this.fileVersion = fileVersion;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupSharePath() {
        return groupSharePath;
    }

    public void setGroupSharePath(String groupSharePath) {
        this.groupSharePath = groupSharePath;
    }

    public String getIdPath() {
        return idPath;
    }

    public void setIdPath(String idPath) {
        this.idPath = idPath;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getParentCatalogId() {
        return parentCatalogId;
    }

    public void setParentCatalogId(String parentCatalogId) {
        this.parentCatalogId = parentCatalogId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public int getFrom() {
        return from;
    }

    /** The original file of a compressed copy. */
    public String getPrePath() {
        return prePath;
    }

    public void setPrePath(String prePath) {
        this.prePath = prePath;
    }

    public boolean isAllowCellular() {
        return allowCellular;
    }
}

package com.huawei.mcs.cloud.file.node;

import java.io.File;
import java.util.Map;

/**
 * A file of the cloud (or one about to be uploaded) as the transfer tasks carry it.
 */
public class FileNode {

    public enum Type {
        all, photo, video, audio, document, application, searchByExt
    }

    /** kind of file */
    public Type type;
    /** file name */
    public String name;
    /** size in bytes */
    public long size;
    /** digest (MD5) */
    public String digest;
    /** download URL */
    public String url;
    /** local path */
    public String localPath;
    /** thumbnail URL */
    public String thumbnailUrl;
    /** content id */
    public String contentId;
    /** parent catalog id */
    public String parentCatalogId;
    /** id path */
    public String idPath;
    /** share group id */
    public String shareGroupId;
    /** share group path */
    public String shareGroupPath;
    /** extra request values */
    public Map<String, String> extras;
    /** may move over the mobile network */
    public boolean allowCellular;

    public FileNode() {
    }

    /** A node of a local file: its path, name and size. */
    public FileNode(File file) {
        localPath = file.getAbsolutePath();
        name = file.getName();
        size = file.length();
    }
}

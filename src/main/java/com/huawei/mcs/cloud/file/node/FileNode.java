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
    public Type c;
    /** file name */
    public String e;
    /** size in bytes */
    public long g;
    /** digest (MD5) */
    public String h;
    /** download URL */
    public String i;
    /** local path */
    public String j;
    /** thumbnail URL */
    public String k;
    /** content id */
    public String n;
    /** parent catalog id */
    public String o;
    /** id path */
    public String p;
    /** share group id */
    public String r;
    /** share group path */
    public String s;
    /** extra request values */
    public Map<String, String> t;
    /** may move over the mobile network */
    public boolean u;

    public FileNode() {
    }

    /** A node of a local file: its path, name and size. */
    public FileNode(File file) {
        j = file.getAbsolutePath();
        e = file.getName();
        g = file.length();
    }
}

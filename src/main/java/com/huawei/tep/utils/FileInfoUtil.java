package com.huawei.tep.utils;

import java.io.File;

/**
 * Facts about a local file for the backup bookkeeping.
 */
public class FileInfoUtil {

    private FileInfoUtil() {
    }

    /**
     * A file's facts: getLastModified() its last change time (ms).
     */
    public static class FileInfo {
        private final long lastModified;

        FileInfo(long lastModified) {
            this.lastModified = lastModified;
        }

        public Long getLastModified() {
            return lastModified;
        }
    }

    /**
     * The facts of the file at the path, or null when there is no such file.
     */
    public static FileInfo getFileInfo(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return new FileInfo(file.lastModified());
    }
}

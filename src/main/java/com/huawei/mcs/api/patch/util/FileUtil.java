/*
 * Checks paths without opening the files. exists rejects a null or empty path before asking the
 * file system. isImage and isVideo compare the text after the last dot, lower-cased, with fixed
 * lists of extensions.
 */
package com.huawei.mcs.api.patch.util;

import java.io.File;
import java.util.Locale;

/**
 * File checks of the cloud SDK.
 */
public class FileUtil {
    private FileUtil() {
    }

    /** The file exists. */
    public static boolean exists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /** An image, by its extension. */
    public static boolean isImage(String path) {
        return hasExt(path, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    }

    /** A video, by its extension. */
    public static boolean isVideo(String path) {
        return hasExt(path, "mp4", "3gp", "mov", "avi", "mkv", "wmv", "flv", "rmvb", "m4v");
    }

    private static boolean hasExt(String path, String... exts) {
        if (path == null) {
            return false;
        }
        // Uses the last dot, so "a.tar.jpg" gives "jpg"; "/dir.v2/file" gives "v2/file", which
        // matches nothing.
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // A trailing dot leaves an empty extension, which matches no entry.
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}

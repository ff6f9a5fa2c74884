package com.chinamobile.mcloud.sdk.base.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Local file checks and storage space of the SDK.
 */
public class FileUtil {

    private FileUtil() {
    }

    public static boolean isFileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Hidden: the file or one of its folders starts with a dot.
     */
    public static boolean isHideFile(File file) {
        File f = file;
        while (f != null) {
            if (f.getName().startsWith(".")) {
                return true;
            }
            f = f.getParentFile();
        }
        return false;
    }

    /**
     * Size of a file in bytes, 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0L;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0L;
    }

    public static long getFilesSize(String[] paths) {
        long total = 0L;
        if (paths != null) {
            for (String path : paths) {
                total += getFileSize(path);
            }
        }
        return total;
    }

    /**
     * Free bytes on the primary external storage, 0 when it is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0L;
        }
        return getAvailableExternalMemorySize(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Free bytes on the volume that holds the path, 0 when it can't be read.
     */
    public static long getAvailableExternalMemorySize(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    /**
     * Root of a removable card to back up from, "" when there is none.
     */
    public static String getSdcardforStorePath() {
        String sd = SDCardUtils.getSdcardforStore();
        return sd == null ? "" : sd;
    }

    /**
     * The path as it is spelt on disk, found by matching each part regardless of case; null when
     * some part is not there.
     */
    public static String getRealPath(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        String[] parts = path.split("/");
        File current = new File("/");
        for (String part : parts) {
            if (part.length() == 0) {
                continue;
            }
            File exact = new File(current, part);
            if (exact.exists()) {
                current = exact;
                continue;
            }
            String[] names = current.list();
            if (names == null) {
                return null;
            }
            File match = null;
            for (String name : names) {
                if (name.equalsIgnoreCase(part)) {
                    match = new File(current, name);
                    break;
                }
            }
            if (match == null) {
                return null;
            }
            current = match;
        }
        return current.getPath();
    }

    /**
     * Bytes per second for a size moved in the given milliseconds.
     */
    public static float getSizePerSecond(long size, long millis) {
        if (millis <= 0) {
            return 0f;
        }
        return size * 1000f / millis;
    }
}

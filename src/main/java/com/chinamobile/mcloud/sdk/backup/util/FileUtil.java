package com.chinamobile.mcloud.sdk.backup.util;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.CatalogConstant;
import com.chinamobile.mcloud.sdk.common.util.CloudSdkFileUtil;

import java.io.File;
import java.util.Locale;

/**
 * Local file helpers of the backup SDK. The checks it shares with the base SDK (existence,
 * hidden files, free space, real paths, speed) are the base FileUtil's.
 */
public class FileUtil {

    private FileUtil() {
    }

    public static boolean isFileExist(String path) {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.isFileExist(path);
    }

    public static boolean isHideFile(File file) {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.isHideFile(file);
    }

    public static long getAvailableExternalMemorySize() {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.getAvailableExternalMemorySize();
    }

    public static long getAvailableExternalMemorySize(String path) {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.getAvailableExternalMemorySize(path);
    }

    public static String getSdcardforStorePath() {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.getSdcardforStorePath();
    }

    public static String getRealPath(String path) {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.getRealPath(path);
    }

    public static float getSizePerSecond(long size, long millis) {
        return com.chinamobile.mcloud.sdk.base.util.FileUtil.getSizePerSecond(size, millis);
    }

    /** Creates the folder with its parents; true when it is there afterwards. */
    public static boolean createDir(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The cloud content type of a file by its extension: image, music, video, document, software
     * (apk) or all (unknown).
     */
    public static int getFileType(String path) {
        if (path == null) {
            return CatalogConstant.FileTypeConstants.TYPE_ALL;
        }
        String ext = CloudSdkFileUtil.getFileExtends(path);
        ext = ext == null ? "" : ext.toLowerCase(Locale.ROOT);
        if (CloudSdkFileUtil.isImageType(path)) {
            return CatalogConstant.FileTypeConstants.TYPE_IMAGE;
        }
        if (CloudSdkFileUtil.isVideoType(path)) {
            return CatalogConstant.FileTypeConstants.TYPE_VIDEO;
        }
        if (CloudSdkFileUtil.FILE_MUSIC_EXTEND_TYPE.containsKey(ext)) {
            return CatalogConstant.FileTypeConstants.TYPE_MUSIC;
        }
        if (CloudSdkFileUtil.isDocumentType(path)) {
            return CatalogConstant.FileTypeConstants.TYPE_DOCUMENT;
        }
        if ("apk".equals(ext)) {
            return CatalogConstant.FileTypeConstants.TYPE_SOFTWARE;
        }
        return CatalogConstant.FileTypeConstants.TYPE_ALL;
    }

    /**
     * A name for the file that is free in the folder basePath (which ends with a separator):
     * the name itself, or "name(1).ext", "name(2).ext" ... when it is taken.
     */
    public static String checkFileName(String name, String basePath) {
        if (name == null || basePath == null || !new File(basePath + name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        int i = 1;
        String candidate;
        do {
            candidate = stem + "(" + i + ")" + ext;
            i++;
        } while (new File(basePath + candidate).exists());
        return candidate;
    }

    /** A transfer speed in bytes per second as "12K/S" or "1.5M/S". */
    public static String formatSpeed(float bytesPerSecond) {
        if (bytesPerSecond < 0) {
            bytesPerSecond = 0;
        }
        float kb = bytesPerSecond / 1024f;
        if (kb < 1024f) {
            return (int) kb + "K/S";
        }
        return String.format(Locale.US, "%.1fM/S", kb / 1024f);
    }

    /**
     * The files under the node's directory (j), subdirectories included, as FileNodes; with
     * needFilter set, files and directories whose names start with hidePrefix are left out.
     */
    public static java.util.List<com.huawei.mcs.cloud.file.node.FileNode> createWeChatFileList(
            android.content.Context context, com.huawei.mcs.cloud.file.node.FileNode node, boolean needFilter,
            String hidePrefix) {
        java.util.List<com.huawei.mcs.cloud.file.node.FileNode> list = new java.util.ArrayList<>();
        if (node != null && node.localPath != null) {
            addFiles(new File(node.localPath), needFilter, hidePrefix, list);
        }
        return list;
    }

    private static void addFiles(File dir, boolean needFilter, String hidePrefix,
            java.util.List<com.huawei.mcs.cloud.file.node.FileNode> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (needFilter && hidePrefix != null && file.getName().startsWith(hidePrefix)) {
                continue;
            }
            if (file.isDirectory()) {
                addFiles(file, needFilter, hidePrefix, list);
            } else {
                list.add(new com.huawei.mcs.cloud.file.node.FileNode(file));
            }
        }
    }
}

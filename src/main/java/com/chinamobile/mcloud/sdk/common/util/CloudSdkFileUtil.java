/*
 * Sorts files into image, video, music and document kinds by the extension of a name or path. The
 * static block fills the maps once. Each check lower-cases the extension and looks it up, and a
 * path without an extension matches no kind.
 */
package com.chinamobile.mcloud.sdk.common.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File kinds by name extension (lower case, no dot).
 */
public class CloudSdkFileUtil {

    /** extension of pictures and videos -> "image" or "video" */
    public static final Map<String, String> FILE_PHOTO_VIDEO_EXTEND_TYPE = new HashMap<>();
    /** extension of audio -> "music" */
    public static final Map<String, String> FILE_MUSIC_EXTEND_TYPE = new HashMap<>();
    /**
     * Unlike the two public maps, this one is read only by isDocumentType.
     */
    private static final Map<String, String> FILE_DOCUMENT_EXTEND_TYPE = new HashMap<>();

    static {
        for (String ext : new String[]{"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif"}) {
            FILE_PHOTO_VIDEO_EXTEND_TYPE.put(ext, "image");
        }
        for (String ext : new String[]{"mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "rmvb", "m4v"}) {
            FILE_PHOTO_VIDEO_EXTEND_TYPE.put(ext, "video");
        }
        for (String ext : new String[]{"mp3", "wav", "aac", "amr", "flac", "m4a", "ogg", "wma", "ape"}) {
            FILE_MUSIC_EXTEND_TYPE.put(ext, "music");
        }
        for (String ext : new String[]{"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "rtf"}) {
            FILE_DOCUMENT_EXTEND_TYPE.put(ext, "document");
        }
    }

    private CloudSdkFileUtil() {
    }

    /**
     * The extension of a file name or path as written (no dot), or null when it has none.
     */
    public static String getFileExtends(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // "a.jpg" gives "jpg". "a.", "readme" and "dir.v1/readme" (where the last dot comes before
        // the last slash) all give null.
        if (dot < 0 || dot < slash || dot == path.length() - 1) {
            return null;
        }
        return path.substring(dot + 1);
    }

    private static String lowerExt(String path) {
        String ext = getFileExtends(path);
        // Locale.ROOT keeps the lower-casing independent of the device language.
        return ext == null ? null : ext.toLowerCase(Locale.ROOT);
    }

    public static boolean isImageType(String path) {
        // A null extension looks up a null key in the HashMap, which finds nothing, so the check
        // is false.
        return "image".equals(FILE_PHOTO_VIDEO_EXTEND_TYPE.get(lowerExt(path)));
    }

    public static boolean isVideoType(String path) {
        return "video".equals(FILE_PHOTO_VIDEO_EXTEND_TYPE.get(lowerExt(path)));
    }

    public static boolean isDocumentType(String path) {
        return FILE_DOCUMENT_EXTEND_TYPE.containsKey(lowerExt(path));
    }
}

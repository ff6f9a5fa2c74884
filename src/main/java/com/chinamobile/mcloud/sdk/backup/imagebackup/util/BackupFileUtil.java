/*
 * Classifies file paths as image or video by looking up their lowercase extension in a static
 * table. The table is filled once when the class loads. getFileExtends takes the text after the
 * last dot, and isRightType compares the table's category for it with the wanted one. Unknown
 * extensions, paths without a dot, and empty paths match neither category.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import com.chinamobile.mcloud.sdk.base.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class BackupFileUtil {
    public static final String FILETYPE_IMAGE = "image";
    public static final String FILETYPE_VIDEO = "video";
    public static final String FILETYPE_OTHER = "other";

    /**
     * This field must be declared above the static block. Static initializers run in source order,
     * so the map would still be null when the init methods run.
     */
    private static final Map<String, String> FILE_EXTEND_TYPE = new HashMap<String, String>();
    static {

        // Images
        initExtendImage();

        // Videos
        initExtendVideo();
    }

    /**
     * Returns null rather than an empty string when the path is empty or has no dot.
     */
    public static String getFileExtends(String path){
        return getFileExtends(path, null);
    }

    private static void initExtendImage() {
        FILE_EXTEND_TYPE.put("png", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("jpg", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("gif", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("psd", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("eps", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("iff", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("ilbm", FILETYPE_IMAGE);
        // tiff and tif are known extensions but are stored as other, so isImageType rejects them.
        FILE_EXTEND_TYPE.put("tiff", FILETYPE_OTHER);
        FILE_EXTEND_TYPE.put("tif", FILETYPE_OTHER);
        FILE_EXTEND_TYPE.put("mng", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("heic", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("jpeg", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("xpm", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("psp", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("pcx", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("xcf", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("ppm", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("dxf", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("cdr", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("bmp", FILETYPE_IMAGE);
        FILE_EXTEND_TYPE.put("webp", FILETYPE_IMAGE);
    }

    private static void initExtendVideo() {
        FILE_EXTEND_TYPE.put("avi", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mov", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mp4", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("m4v", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mpeg", FILETYPE_VIDEO);             //MPEG-1 or MPEG-2
        FILE_EXTEND_TYPE.put("dat", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("divx", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("xvid", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("rmvb", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("rm", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("qt", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("asf", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("wmv", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("3gp", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("vob", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("navi", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("flv", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("avs", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("ogm", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mkv", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("tp", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("nsv", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("ts", FILETYPE_VIDEO);
        FILE_EXTEND_TYPE.put("mgp", FILETYPE_VIDEO);
    }

    public static boolean isImageType(String path){
        return isRightType(path, FILETYPE_IMAGE);
    }

    /**
     * A null extension is never a key, so containsKey fails first. For example, "IMG_01.JPG" gives
     * "jpg", which maps to image.
     */
    private static boolean isRightType(String path, String type){
        String ext = getFileExtends(path);
        return FILE_EXTEND_TYPE.containsKey(ext) && type.equalsIgnoreCase(FILE_EXTEND_TYPE.get(ext));
    }

    public static boolean isVideoType(String path){
        return isRightType(path, FILETYPE_VIDEO);
    }
    public static String getFileExtends(String path, String defaultValue){
        String ret = defaultValue;

        if (StringUtil.isEmpty(path)) {
            return ret;
        }

        // Uses the last dot anywhere in the path, not only in the file name. "a.b/file" yields
        // "b/file", which matches no entry.
        int pointPos = path.lastIndexOf('.');
        if (-1 != pointPos) {

            ret = path.substring(pointPos + 1).toLowerCase();
        }

        return ret;
    }
}

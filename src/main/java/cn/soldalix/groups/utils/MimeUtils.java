package cn.soldalix.groups.utils;

import android.webkit.MimeTypeMap;

/**
 * 文件名或扩展名对应的 MIME 类型；认不出时为任意类型。
 */
public final class MimeUtils {

    private static final String ANY = "*/*";

    private MimeUtils() {
    }

    public static String getMimeType(String nameOrExtension) {
        if (StringUtils.isEmpty(nameOrExtension)) {
            return ANY;
        }
        String ext = Utility.getFileExtension(nameOrExtension);
        // When no extension is found, the whole input is looked up as the extension, lower-cased
        // in the US locale.
        if (ext.length() == 0) {
            ext = nameOrExtension.toLowerCase(java.util.Locale.US);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? ANY : type;
    }
}

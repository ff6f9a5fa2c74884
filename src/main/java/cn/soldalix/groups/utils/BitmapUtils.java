/*
 * Turns base64 image text, with or without a data-URI prefix, into a Bitmap or null.
 */
package cn.soldalix.groups.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * 图片数据解码。
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** base64 图片数据（可带 "data:image/...;base64," 前缀）解成 Bitmap；不是图片时为 null */
    public static Bitmap decode(String data) {
        if (StringUtils.isEmpty(data)) {
            return null;
        }
        String body = data;
        int comma = data.indexOf("base64,");
        // The prefix is cut only when the text starts with "data:" and contains "base64,"; any
        // other text is decoded whole.
        if (data.startsWith("data:") && comma >= 0) {
            body = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(body, Base64.DEFAULT);
            // Bad base64 throws IllegalArgumentException, caught below; valid base64 that is not
            // an image gives null from decodeByteArray.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtils.warn("BitmapUtils", "not base64 image data");
            return null;
        }
    }
}

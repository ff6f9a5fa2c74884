package com.chinamobile.mcloud.sdk.base.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Facts read from picture files.
 */
public class PictureUtil {

    private PictureUtil() {
    }

    /**
     * When the picture was taken, as its EXIF date ("yyyy:MM:dd HH:mm:ss"); null when it has none.
     */
    public static String getImageShotTime(String path) {
        if (path == null) {
            return null;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            String time = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (time == null) {
                time = exif.getAttribute(ExifInterface.TAG_DATETIME);
            }
            return time;
        } catch (IOException e) {
            return null;
        }
    }
}

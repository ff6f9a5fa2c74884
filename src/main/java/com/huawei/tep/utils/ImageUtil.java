/*
 * Writes a bitmap to disk as a JPEG file, creating the folder first, and reports every failure as
 * false rather than throwing.
 */
package com.huawei.tep.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers.
 */
public class ImageUtil {
    private ImageUtil() {
    }

    /** Saves the bitmap as a JPEG named name in dir; true when written. */
    public static boolean saveJpeg(Bitmap bitmap, String dir, String name) {
        if (bitmap == null || dir == null || name == null) {
            return false;
        }
        File d = new File(dir);
        if (!d.exists() && !d.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(d, name))) {
            // Quality is 90 on the 0 to 100 scale, and the stream is closed even when compress
            // fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.e("ImageSave", "save " + name + " failed: " + e);
            return false;
        }
    }
}

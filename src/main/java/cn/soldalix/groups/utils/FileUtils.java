/*
 * Static helpers for external storage and files. They cover a mounted check (several is* and has*
 * methods forward to it), a directory helper that adds a .nomedia marker, a buffered file copy,
 * JPEG saving of a Bitmap under the external storage root, a QR image path under the public
 * Pictures folder, and a media-scanner broadcast. copyFile and saveBitmap report failure as false
 * or null, and they log IOExceptions through LogUtils instead of throwing them. They close their
 * streams in finally blocks through the quiet close helper.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与外部存储：存储是否可用、准备目录、复制、保存图片、加入媒体库。
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";
    private static final String NO_MEDIA = ".nomedia";
    private static final String QR_CODE_DIR = "QrCode";

    private FileUtils() {
    }

    // ---- 外部存储 ----

    public static boolean isSdCardAvailable() {
        // Returns true only for MEDIA_MOUNTED; a read-only mount (MEDIA_MOUNTED_READ_ONLY) counts
        // as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardMounted() {
        return isSdCardAvailable();
    }

    public static boolean isSdcardReady() {
        return isSdCardAvailable();
    }

    public static boolean isStorageAvailable() {
        return isSdCardAvailable();
    }

    public static boolean hasExternalStorage() {
        return isSdCardAvailable();
    }

    public static boolean isExternalStorageAvailable() {
        return isSdCardAvailable();
    }

    public static boolean isExternalStorageReady() {
        return isSdCardAvailable();
    }

    /** 网络图片要缓存到外部存储，存储可用才载入 */
    public static boolean canLoadImages() {
        return isSdCardAvailable();
    }

    // ---- 文件 ----

    /** 本地文件存在（也接受 file:// 地址） */
    public static boolean exists(String path) {
        // An empty path returns false without touching the file system.
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        String p = path.startsWith("file://") ? path.substring("file://".length()) : path;
        return new File(p).exists();
    }

    /** 建好目录，并放一个 .nomedia，使其中的图片音视频不进系统媒体库 */
    public static boolean prepareDir(File dir) {
        if (dir == null) {
            return false;
        }
        // An existing directory skips mkdirs; when mkdirs returns false, the directory could not
        // be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File noMedia = new File(dir, NO_MEDIA);
        if (!noMedia.exists()) {
            try {
                // A failure to create the marker is only logged; the method still returns true
                // because the directory exists.
                noMedia.createNewFile();
            } catch (IOException e) {
                LogUtils.warn(TAG, "create .nomedia in " + dir + " failed");
            }
        }
        return true;
    }

    public static boolean prepareDirectory(File dir) {
        return prepareDir(dir);
    }

    /** 复制文件；成功为 true */
    public static boolean copyFile(File src, File dest) {
        // The source must be a regular file; directories and missing files return false at once.
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // FileOutputStream truncates an existing destination before writing.
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "copy " + src + " to " + dest, e);
            return false;
        } finally {
            // Both streams are closed even when the copy failed, and errors on close are ignored.
            close(in);
            close(out);
        }
    }

    /** 以 JPEG（quality 为质量）存到外部存储下的 relativePath；失败为 null */
    public static File saveBitmap(Bitmap bitmap, int quality, String relativePath) {
        if (bitmap == null || !isSdCardAvailable()) {
            return null;
        }
        // relativePath is resolved against the external storage root; for example,
        // "Pictures/a.jpg" becomes <root>/Pictures/a.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when it cannot encode the bitmap, and the caller then gets
            // null.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            LogUtils.error(TAG, "save bitmap to " + file, e);
            return null;
        } finally {
            close(out);
        }
    }

    /** 二维码图片的保存路径：图片目录/QrCode/id.ext（ext 为空时用 png） */
    public static String getQrCodePath(String id, String extension) {
        // The result of mkdirs is ignored, so the path is returned even when the directory could
        // not be made.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), QR_CODE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // For example, id "42" with an empty extension gives .../QrCode/42.png, and with "jpg" it
        // gives .../QrCode/42.jpg.
        return new File(dir, id + "." + (StringUtils.isEmpty(extension) ? "png" : extension)).getAbsolutePath();
    }

    /** 让系统媒体库收录这个文件（相册里能看到） */
    @SuppressWarnings("deprecation")
    public static void scanFile(Context context, String path) {
        if (context == null || StringUtils.isEmpty(path)) {
            return;
        }
        // This intent action is deprecated on newer platform levels, hence the suppression on the
        // method.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Errors on close are swallowed so that they cannot replace the result the caller is about to
     * return.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}

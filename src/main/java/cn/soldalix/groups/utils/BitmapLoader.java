/*
 * Image helpers built on BitmapFactory and file utilities: decoding a resource with null instead
 * of an OutOfMemoryError, a camera output path under the public DCIM/Camera folder plus the
 * capture intent that writes to it, gallery scanning, and image MIME types. resolvePath picks the
 * file to upload. It first reads only the image bounds, returns the original path when the image
 * is small enough, and otherwise decodes a subsampled bitmap, scales it to the side limit and
 * writes it as a JPEG under the cache's upload folder. After a successful decode the bitmap is
 * recycled on every way out of the method.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片的读入、拍照路径、加入相册，以及上传前的压缩副本。
 */
public final class BitmapLoader {

    private static final String TAG = "BitmapLoader";
    /** 上传副本的长边上限（像素） */
    private static final int MAX_UPLOAD_SIDE = 1280;
    /** 不超过这个大小、也不超过长边上限的图片原样上传 */
    private static final long MAX_UPLOAD_BYTES = 512 * 1024;
    /**
     * JPEG quality on the 0 to 100 scale used by Bitmap.compress.
     */
    private static final int UPLOAD_QUALITY = 80;
    private static final String UPLOAD_DIR = "upload";
    private static final String CAPTURE_DIR = "Camera";

    private BitmapLoader() {
    }

    /** 读入一张资源图；内存不够时为 null */
    public static Bitmap loadResource(Resources resources, int resId) {
        try {
            return BitmapFactory.decodeResource(resources, resId);
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG, "load resource " + resId, e);
            return null;
        }
    }

    /** 让相册看到这张图 */
    public static void addImageToGallery(Context context, String path) {
        FileUtils.scanFile(context, path);
    }

    /** 拍照存放的路径（图片目录/Camera/name，name 为空时按时间取名）；没有外部存储时为 null */
    public static String createCapturePath(String name) {
        if (!FileUtils.isSdCardAvailable()) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), CAPTURE_DIR);
        // The folder must already exist or be created here; a failed mkdirs gives null.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        if (StringUtils.isEmpty(name)) {
            // Locale.US keeps the digits ASCII whatever the device language; two captures in the
            // same second get the same name.
            name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        }
        return new File(dir, name).getAbsolutePath();
    }

    /** 拍照的意图：照片写到 path */
    public static Intent createCaptureIntent(String path) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        return intent;
    }

    /** 扩展名对应的图片 MIME 类型 */
    public static String getMimeType(String extension) {
        String type = MimeUtils.getMimeType(extension);
        // Used when MimeUtils has no type or a non-image one: the extension is lowercased after
        // "image/", and an empty extension gives image/png.
        if (type == null || !type.startsWith("image/")) {
            type = "image/" + (StringUtils.isEmpty(extension) ? "png" : extension.toLowerCase(Locale.US));
        }
        return type;
    }

    /**
     * 上传用的文件：小图原样返回；大图按长边 {@value #MAX_UPLOAD_SIDE} 缩小，以 JPEG 存进缓存目录后返回副本的路径。
     * 文件不存在或读不出图时为 null。
     */
    public static String resolvePath(Context context, String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        File source = new File(path);
        if (!source.isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds only the width and height are read and no pixel memory is taken;
        // a size that is not positive means the file is not a readable image.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        // Both limits must hold: an 1000-pixel image larger than 512 KB (524288 bytes) is still
        // re-encoded.
        if (longSide <= MAX_UPLOAD_SIDE && source.length() <= MAX_UPLOAD_BYTES) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sample = 1;
        // Doubles the sample size while the halved side still reaches the limit. For a long side
        // of 4000: 4000/2 = 2000 keeps it, 4000/4 = 1000 stops, so sample is 2 and the decoded
        // side is about 2000. For 2000, 2000/2 = 1000 is below the limit, so sample stays 1.
        while (longSide / (sample * 2) >= MAX_UPLOAD_SIDE) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtils.error(TAG, "decode " + path, e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.max(w, h);
        // Exact scale to the limit: 2000x1500 gives scale 0.64 and 1280x960; Math.max keeps a very
        // thin side at 1 pixel.
        if (side > MAX_UPLOAD_SIDE) {
            float scale = (float) MAX_UPLOAD_SIDE / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            // createScaledBitmap can hand back the same object, and recycling it would free the
            // bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        File dir = new File(context.getCacheDir(), UPLOAD_DIR);
        if (!FileUtils.prepareDir(dir)) {
            bitmap.recycle();
            return null;
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // The part before the last dot plus the source's modification time: photo.png becomes
        // photo_<lastModified>.jpg, so an unchanged source maps to the same cache file each time;
        // dot > 0 keeps a name that starts with a dot whole.
        File target = new File(dir, (dot > 0 ? name.substring(0, dot) : name) + "_" + source.lastModified() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // A failed compress gives null; the finally block still recycles the bitmap and closes
            // the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out)) {
                return null;
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            LogUtils.error(TAG, "write " + target, e);
            return null;
        } finally {
            // Runs after every return in the try and catch blocks, so the bitmap is freed and the
            // stream closed on each path.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getUploadFilePath(Context context, String path) {
        return resolvePath(context, path);
    }
}

/*
 * Decodes image files into Bitmaps bounded by a sample size, shrinks photos toward a target JPEG
 * size, builds fixed-size thumbnails, and offers density, path and hashing helpers. Compression
 * runs compressImage, which picks limits from a quality code and may return the source untouched,
 * then imageZoom. imageZoom decodes through getBitmap (pixel cap, EXIF rotation, up to four
 * attempts), measures an in-memory JPEG, and either scales via zoomImage or re-encodes via
 * saveBitmap, then copies EXIF tags with saveExifinfo. dip2px and setDensity write a static
 * density that px2dip and getDensity read. imageZoom, zoomImage and both thumbnail savers
 * synchronize on the class.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.chinamobile.mcloud.sdk.backup.R;
import com.chinamobile.mcloud.sdk.backup.bean.CloudFileInfoModel;
import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.wechat.DisplayConstants;
import com.huawei.mcs.cloud.trans.util.TransStringUtil;
import com.huawei.tep.utils.ImageUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class ImageUtils {
  private static final String TAG = "ImageUtils";
  /**
   * JPEG quality for album output; the low and middle modes encode at 100.
   */
  private static final int COMPRESS_QUALITY_ALBUM = 85;
  private static final int COMPRESS_QUALITY = 100;
  /**
   * Pixel cap passed to getBitmap for the low and middle modes; the album mode uses the larger cap
   * below.
   */
  private static final int COMPRESS_PIXEL_MAX_NUM = 1843200;
  private static final int COMPRESS_PIXEL_MAX_NUM_ALBUM = 3686400;
  /**
   * Size in KB under which compressImage returns the source path unchanged; the album mode
   * replaces it with QUALITY_COMPRESS_ALBUM.
   */
  private static final int COMPRESS_THRESHOLD = 500;
  /**
   * The QUALITY_COMPRESS_* values are target sizes in KB: imageZoom shrinks the image when its
   * in-memory JPEG exceeds them, and album images are always shrunk toward a standard short side.
   */
  private static final int QUALITY_COMPRESS_ALBUM = 200;
  private static final int QUALITY_COMPRESS_MIDDLE = 500;
  private static final int QUALITY_COMPRESS_LOW = 300;
  /**
   * Bounds the retry loops in both public getBitmap overloads; tryCount starts at 1 and is tested
   * after incrementing, so at most four decodes are attempted.
   */
  private static final int MAX_TRY_OPEN_IMAGE = 5;

  public static final int DEFAULT_THUMBNAIL_WIDTH = 210;
  public static final int DEFAULT_THUMBNAIL_HEIGHT = 187;

  /**
   * Read by px2dip and getDensity; it stays 160 until dip2px or setDensity writes it, so px2dip
   * results depend on which of those ran last.
   */
  private static float mDensity = 160;
  /**
   * Filled only by getScreenMetrics; both fields read 0 before that call.
   */
  public static float screen_width;
  public static float screen_height;



  /**
   * Standard short-side lengths in descending order, chosen by aspect ratio in getAlbumZoomRatio
   * and shouldProcessImage; the order matters because getAlbumZoomRatio takes the first length
   * that fits.
   */
  private static final int[] COMMON_16_9_IMG_SHORT_LENGTH = new int[] { 1080, 900, 720, 576, 540 };
  private static final int[] COMMON_4_3_IMG_SHORT_LENGTH = new int[] { 1200, 960, 768, 600, 480 };
  private static final int[] COMMON_OTHER_IMG_LENGTH = new int[] { 1280, 1024, 960, 720, 640 };
  /**
   * Quality codes for compressImage; only QUALITY_LOW, QUALITY_MIDDLE and QUALITY_ALBUM lead to
   * compression, so QUALITY_HIGH, QUALITY_COMPRESSED and any other value return the source path as
   * is.
   */
  public static final int QUALITY_HIGH = 1;//低压缩
  public static final int QUALITY_MIDDLE = 2;//中压缩
  public static final int QUALITY_LOW = 3;//高压缩
  public static final int QUALITY_ALBUM = 4;//相册
  public static final int QUALITY_COMPRESSED = -1;//已压缩图片

  private ImageUtils(){}

  /**
   * 取消获取图片
   */
  public static void cancelAutoTaskThumbnail(ImageView iv) {
    // Clearing the tag detaches whatever was stored on the view under tag_imageView_info; nothing
    // else is stopped here.
    iv.setTag(R.id.tag_imageView_info, null);
  }

  /**
   * 
   * 判断SDcard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
   * 
   */
  public static boolean checkSDCardAvailable() {
    // Read-only media reports a different state, so it counts as unavailable.
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * 
   * 压缩图片,支持相册和网络文件
   * 
   * @param srcPath path
   * @return 压缩后的图片路径
   */
  public static String compressImage(String srcPath, String risId, int quality) {
    // Each branch sets four limits: the KB size under which the file is skipped, the KB target for
    // imageZoom, the JPEG quality and the decode pixel cap. QUALITY_MIDDLE skips files under 500
    // KB and shrinks larger ones toward 500 KB; QUALITY_LOW skips files under 500 KB but shrinks
    // larger ones toward 300 KB.
    int compress_threshold = COMPRESS_THRESHOLD;
      int zoomThreshold;
      int compressQuality = COMPRESS_QUALITY;
      int compressPixelMaxNum;
      if (quality == QUALITY_LOW) {
          zoomThreshold = QUALITY_COMPRESS_LOW;
          compressQuality = COMPRESS_QUALITY;
          compressPixelMaxNum = COMPRESS_PIXEL_MAX_NUM;
      } else if (quality == QUALITY_MIDDLE) {
          zoomThreshold = QUALITY_COMPRESS_MIDDLE;
          compressQuality = COMPRESS_QUALITY;
          compressPixelMaxNum = COMPRESS_PIXEL_MAX_NUM;
      } else if (quality == QUALITY_ALBUM) {
          compress_threshold = QUALITY_COMPRESS_ALBUM;
          zoomThreshold = QUALITY_COMPRESS_ALBUM;
          compressQuality = COMPRESS_QUALITY_ALBUM;
          compressPixelMaxNum = COMPRESS_PIXEL_MAX_NUM_ALBUM;
      } else {
          return srcPath;
      }

      // A file is left untouched only if it passes TransStringUtil.isNotEmpty, already has a standard short side (always
      // the case for non-album), and is under the threshold in KB: 500 for low and middle, 200 for
      // album.
      if (TransStringUtil.isNotEmpty(srcPath) && !shouldProcessImage(srcPath, quality)) {
          File srcFile = new File(srcPath);
          if (srcFile.exists() && srcFile.length() < compress_threshold * 1024) {// 小于门限值，不压缩
              LogUtil.d(TAG, "UploadTask图片小于" + compress_threshold + "K，不进行压缩！");
              return srcPath;
          }
      }

      // The result is what imageZoom returns: the source path when decoding fails, null when
      // saving fails, or a new file under TEMP_COMPRESS_IMAGE.
      String compressedImagePath = srcPath;
      try {
          // 压缩图片
          compressedImagePath = imageZoom(compressedImagePath, risId, zoomThreshold, compressPixelMaxNum,
                  compressQuality, quality);
      } catch (OutOfMemoryError e) {
          LogUtil.e(TAG, "图片内存溢出", e);
          // An OutOfMemoryError reaching this catch gives an empty string, distinct from both the
          // source path and the null of a failed save.
          compressedImagePath = "";
      }
      return compressedImagePath;
  }

  public static int computeSampleSize(BitmapFactory.Options options,
      int minSideLength, int maxNumOfPixels) {
    int dssize = computeInitialSampleSize(options, minSideLength,
                 maxNumOfPixels);

    int roundDssize;
    // Rounds the raw factor up: values up to 8 go to the next power of two, larger ones to the
    // next multiple of 8. So 3 gives 4, 5 gives 8, and 18 gives (18+7)/8*8 = 24.
    if (dssize <= 8) {
      roundDssize = 1;
      while (roundDssize < dssize) {
        roundDssize <<= 1;
      }
    } else {
      roundDssize = (dssize + 7) / 8 * 8;
    }
    return roundDssize;
  }

  private static int computeInitialSampleSize(BitmapFactory.Options options,
                                              int minSideLength, int maxNumOfPixels) {
    double w = options.outWidth;
    double h = options.outHeight;

    // Either limit may be -1 to switch it off. lowerBound is the smallest factor keeping the pixel
    // count under the cap; upperBound is the largest keeping both sides at least minSideLength.
    // For 4000x3000 and a cap of 1843200, 12000000/1843200 = 6.51, sqrt 2.55, so lowerBound is 3,
    // which computeSampleSize turns into 4.
    int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
    int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));

    // When the two limits conflict, the pixel cap wins.
    if (upperBound < lowerBound) {
      return lowerBound;
    }

    // With both limits off the factor is 1; with only the pixel cap it is lowerBound; whenever
    // minSideLength is set, upperBound is used even if a pixel cap is also given.
    if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
      return 1;
    } else if (minSideLength == -1) {
      return lowerBound;
    } else {
      return upperBound;
    }
  }

  private static int computeScale(BitmapFactory.Options options, int maxSide) {
    int inSampleSize = 1;
    // A zero side means no limit, so the image decodes at full size.
    if (maxSide == 0 || maxSide == 0) {
      return 1;
    }

    final int sideLength = maxSide;
    int width = options.outWidth;
    int height = options.outHeight;

    // Images with both sides within the limit keep factor 1.
    if (width > sideLength || height > sideLength) {
      // Calculate ratios of height and width to requested side length
      final int widthRatio = Math.round(((float) width)
          / ((float) sideLength));
      final int heightRatio = Math.round(((float) height)
          / ((float) sideLength));

      // Choose the smallest ratio as inSampleSize value
      inSampleSize = (widthRatio < heightRatio) ? widthRatio : heightRatio;
      LogUtil.v(TAG, "inSampleSize...." + inSampleSize);
      // 奇数向上取为偶数
      int tempInSampleSize = inSampleSize;
      // Odd factors, 1 included, become even. 4000x3000 with maxSide 600 gives ratios 7 and 5, min
      // 5, result 6; 700x500 gives 1 and 1, result 2; 700x200 gives 1 and 0, so the result is 0,
      // which BitmapFactory treats like 1.
      if(tempInSampleSize % 2 != 0) {
        tempInSampleSize++;
      }
      inSampleSize = tempInSampleSize;
    }
    return inSampleSize;

  }

  public static void createPath(String path) {
    File file = new File(path);
    if (!file.exists()) {
      // mkdir creates only the last path segment, so the parent must already exist; the result is
      // not checked.
      file.mkdir();
    }
  }

  /**
   * 
   * 创建需要的文件类路径
   * 
   */
  public static void createThumbnailDir() {
    // Each of the five directories is created with mkdirs on its own; a failure is only logged and
    // does not stop the others.
    File dirOfLocImage = new File(DisplayConstants.TEMP_LOC_IMAGE_PATH);
    File dirOfVideoImage = new File(DisplayConstants.TEMP_VIDEO_IMAGE_PATH);
    if (!dirOfLocImage.exists()) {
      if (!dirOfLocImage.mkdirs()) {
        LogUtil.e(TAG, "Can't create dir: " + DisplayConstants.TEMP_LOC_IMAGE_PATH);
      }
    }
    if (!dirOfVideoImage.exists()) {
      if (!dirOfVideoImage.mkdirs()) {
        LogUtil.e(TAG, "Can't create dir: " + DisplayConstants.TEMP_VIDEO_IMAGE_PATH);
      }
    }

    // The same variable is reused for the remaining three paths.
    dirOfVideoImage = new File(DisplayConstants.TEMP_SOFTWARE_PATH);
    if (!dirOfVideoImage.exists()) {
      if (!dirOfVideoImage.mkdirs()) {
        LogUtil.e(TAG, "Can't create dir: " + DisplayConstants.TEMP_SOFTWARE_PATH);
      }
    }

    dirOfVideoImage = new File(DisplayConstants.TEMP_CLOUD_BIG_IMAGE_PATH);
    if (!dirOfVideoImage.exists()) {
      if (!dirOfVideoImage.mkdirs()) {
        LogUtil.e(TAG, "Can't create dir: " + DisplayConstants.TEMP_CLOUD_BIG_IMAGE_PATH);
      }
    }
    dirOfVideoImage = new File(GlobalConstants.DisplayConstants.TEMP_CLOUD_IMAGE_PATH);
    if (!dirOfVideoImage.exists()) {
      if (!dirOfVideoImage.mkdirs()) {
        LogUtil.e(TAG, "Can't create dir: " + GlobalConstants.DisplayConstants.TEMP_CLOUD_IMAGE_PATH);
      }
    }
  }

  public static Bitmap cutPic(Bitmap bitmap, int desWidth, int desHeight) {
    if (bitmap == null) {
      return null;
    }
    try {
      // On success the result is a new Bitmap of exactly desWidth x desHeight and the input is not
      // recycled; on OutOfMemoryError the uncropped input comes back, so callers may get either
      // size.
      return transform(bitmap, desWidth, desHeight);
    } catch (OutOfMemoryError e) {
      LogUtil.e(TAG, "剪裁图片内存溢出，直接返回剪裁前图片", e);
    }
    return bitmap;
  }

  /**
   * 获取缩略图 表格用的
   * 
   * @param path 图片路径
   * @param desWidth 目标宽度，用于计算采样率
   * @param desHeight 目标高度
   * @return 缩略图
   */
  public static Bitmap decodeThumbBitmapForFile(String path, int desWidth,
      int desHeight) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // This pass only fills outWidth and outHeight; no pixels are allocated.
    BitmapFactory.decodeFile(path, options);
    // computeScale receives only desWidth, so desHeight has no effect on the result.
    options.inSampleSize = computeScale(options, desWidth);
    options.inJustDecodeBounds = false;
    // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return BitmapFactory.decodeFile(path, options);

  }

  public static int dip2px(Context context, float dipValue) {
    // Reads scaledDensity, which includes the user's font scale, and stores it in mDensity before
    // converting; 10 dp at a scaled density of 3.0 gives 30.5, truncated to 30.
    mDensity = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (dipValue * mDensity + 0.5f);
  }

  public static int px2dip(Context context, float pxValue) {
    // Uses the cached density, not the context; with the default 160, 320 px gives 2.5, truncated
    // to 2.
    return (int) (pxValue / mDensity + 0.5f);
  }

  public static int px2sp(Context context, float pxValue) {
    // Reads scaledDensity directly and leaves mDensity untouched.
    float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
    return (int) (pxValue / fontScale + 0.5f);
  }

  public static Bitmap drawable2Bitmap(Drawable drawable) {
    if (drawable == null) {
      return null;
    }
    // 取 drawable 的长宽
    int w = drawable.getIntrinsicWidth();
    // The intrinsic size becomes the bitmap size; opaque drawables get RGB_565, anything else
    // ARGB_8888 to keep transparency.
    int h = drawable.getIntrinsicHeight();

    // 取 drawable 的颜色格式
    Bitmap.Config config =
     drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    // 建立对应 bitmap
    Bitmap bitmap = Bitmap.createBitmap(w, h, config);
    // 建立对应 bitmap 的画布
    Canvas canvas = new Canvas(bitmap);
    // setBounds makes the drawable paint over the whole new bitmap rather than wherever its old
    // bounds were.
    drawable.setBounds(0, 0, w, h);
    // 把 drawable 内容画到画布中
    drawable.draw(canvas);
    return bitmap;
  }
  
  public static Bitmap drawableToBitmapByBD(Drawable drawable){
      // Only BitmapDrawable works; other types fail the cast with ClassCastException, and the
      // drawable's own Bitmap is returned.
      BitmapDrawable bd = (BitmapDrawable)drawable;
      return bd.getBitmap();
   }

  public static void getScreenMetrics(Activity activity) {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    // Stores the default display size into the public static fields.
    screen_width = dm.widthPixels;
    screen_height = dm.heightPixels;
  }
  
  public static int getWidthPixels(Activity activity){
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels;
  }

  /**
   * 获取项目的默认路径
   * 
   * @return 路径
   */
  public static String genProjectPath() {
    String filePath = GlobalConstants.DisplayConstants.TEMP_CAMARE_PATH;
    // createPath makes only the last directory level.
    createPath(filePath);
    return filePath;
  }

  private static double getAlbumZoomRatio(double base_ratio, int width, int height) {
    double imgShortLength = Math.min(width, height);
    double shortLong_ratio = imgShortLength / Math.max(width, height);
    int[] short_length = COMMON_OTHER_IMG_LENGTH;
    // 16:9 needs a ratio within 0.0001 of 0.5625 and 4:3 within 0.01 of 0.75; every other shape
    // uses the general table.
    if (Math.abs(shortLong_ratio - 0.5625) < 0.0001) {
      short_length = COMMON_16_9_IMG_SHORT_LENGTH;
    } else if (Math.abs(shortLong_ratio - 0.75) < 0.01) {
      short_length = COMMON_4_3_IMG_SHORT_LENGTH;
    }

    double ratio;
    // From the largest length down, the first one the short side still reaches after dividing by
    // sqrt(base_ratio) becomes the target, and the returned area ratio makes imageZoom's output
    // short side equal it. For 2000x1500 with base 1, 1500 reaches 1200, ratio 1.5625, output
    // 1600x1200; with base 4, 750 first reaches 600, ratio 6.25, output 800x600.
    for (int len : short_length) {
      if (imgShortLength / Math.sqrt(base_ratio) >= len) {
        ratio = Math.pow(imgShortLength / len, 2);
        return ratio;
      }
    }

    // When the scaled short side is below every table length, the size-based ratio is kept.
    return base_ratio;
  }

  /**
   * 
   * 获取点位图像
   * 
   * @param path 图片的loc
   */
  public static Bitmap getBitmap(String path, int compressSize) {
    Bitmap bitmap = null;

    // Missing or empty paths give null before any decoding.
    if (TransStringUtil.isEmpty(path) || !FileUtil.isFileExist(path)) {
      return null;
    }

    try {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, opts);
      opts.inJustDecodeBounds = false;
      // Only the pixel cap applies here; a cap of 3686400 on a 4000x3000 photo gives factor 2.
      opts.inSampleSize = computeSampleSize(opts, -1, compressSize);
      LogUtil.d(TAG, "获取bitmap，pathFile=" + path);

      int tryCount = 1;
      do {
        if (tryCount > 1) {
          if (opts.inSampleSize < 1) {
            opts.inSampleSize = 1;
          }
          // The factor grows cumulatively: after sample s fails, the next tries use 2s, 6s and
          // 24s. The private getBitmap turns OutOfMemoryError into null, which is what drives
          // these retries.
          opts.inSampleSize *= tryCount;
        }
        bitmap = getBitmap(path, opts);
        // EXIF orientation is read on each attempt and applied by rotating, so the returned pixels
        // are upright.
        int degree = readPictureDegree(path);
        if (bitmap != null && degree % 360 != 0) {
          bitmap = rotaingImageView(degree, bitmap);
        }
        tryCount++;
        LogUtil.d(TAG, "尝试打开图片次数，tryCount=" + tryCount + ",压缩大小=" + opts.inSampleSize);
      } while (bitmap == null && tryCount < MAX_TRY_OPEN_IMAGE);
      return bitmap;
    } catch (Exception e) {
      // Any other exception is printed and the bitmap held so far is returned, null if none.
      e.printStackTrace();
    }
    return bitmap;
  }

  /**
   * 
   * 获取缩略图路径，优先获取下载路径，如果下载路径不存在，获取文件本身路径
   * 
   * @param info CloudFileInfo
   * @return path
   */
  private static String getCloudFilePath(CloudFileInfoModel info) {
    String picturePath = null;
    // Prefers the download copy, then the upload source; null when neither file exists.
    if (FileUtil.isFileExist(info.getDownloadPath(true))) {
      picturePath = info.getDownloadPath(true);
    } else if (FileUtil.isFileExist(info.getUploadPath())) {
      picturePath = info.getUploadPath();
    }
    return picturePath;
  }

  /**
   * 返回当前显示的densit
   * 
   * @return 返回当前显示的densit
   */
  public static float getDensity() {
    return mDensity;
  }

  public static String getItemId(String path, long lastModified) {
      // Hashes the path with the timestamp appended, so the id changes when the file is modified;
      // "/a.jpg" with 1000 hashes "/a.jpg1000".
      return com.huawei.mcs.api.patch.util.DigestUtil.md5(path + lastModified);
  }

  /**
   * 压缩图片
   * 
   * @param image 目标图
   * @return 压缩后的图
   */
  public static Bitmap getPic(Bitmap image) {
    // 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
    int options = 100;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // This first encode only decides whether the loop runs; an image at or under 30 KB at quality
    // 80 is returned from this encoding.
    image.compress(Bitmap.CompressFormat.JPEG, 80, baos);

    // Once entered, the loop tries quality 100, 90 and so on down to 0, stopping at the first
    // result within 30 KB, or after quality 0 whatever the size. KB is integer division, so up to
    // 31743 bytes still counts as 30.
    while (baos.toByteArray().length / 1024 > 30 && options >= 0) { // 循环判断如果压缩后图片是否大于30kb,大于继续压缩
      baos.reset();// 重置baos即让下一次的写入覆盖之前的内容

      image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
      options -= 10;// 每次都减少10
    }

    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
    // The result is a new Bitmap decoded from the JPEG bytes; the input is neither changed nor
    // recycled.
    Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    return bitmap;
  }

  /**
   * 
   * 获取点位图像
   * 
   * @param path 图片的loc
   */
  public static Bitmap getBitmap(String path, int maxSide, int maxPixels) {
    if (TransStringUtil.isEmpty(path) || !FileUtil.isFileExist(path)) {
      return null;
    }

    Bitmap bitmap = null;
    try {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(path, opts);
      opts.inJustDecodeBounds = false;
      // Sampling uses computeScale with a fixed side of 600, so a 4000x3000 photo decodes with
      // factor 6.
      opts.inSampleSize = computeScale(opts, 600);
      LogUtil.d(TAG, "获取bitmap，pathFile=" + path);
      int tryCount = 1;
      do {
        if (tryCount > 1) {
          // computeScale can return 0, so the guard raises it to 1 before multiplying; otherwise
          // every retry would keep the factor at 0.
          if (opts.inSampleSize < 1) {
            opts.inSampleSize = 1;
          }
          opts.inSampleSize *= tryCount;
        }
        bitmap = getBitmap(path, opts);
        int degree = readPictureDegree(path);
        if (bitmap != null && degree % 360 != 0) {
          bitmap = rotaingImageView(degree, bitmap);
        }
        tryCount++;
        LogUtil.d(TAG, "尝试打开图片次数，tryCount=" + tryCount + ",压缩大小=" + opts.inSampleSize);
      } while (bitmap == null && tryCount < MAX_TRY_OPEN_IMAGE);
      return bitmap;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return bitmap;

  }

  /**
   * 
   * 获取点位图像
   * 
   * @param path 图片的loc
   */
  public static Bitmap getThumbnail(String path) {
    Bitmap bitmap;

    if (TransStringUtil.isEmpty(path)) {
      return null;
    }

    File file = new File(path);
    if (!file.exists()) {
      return null;
    }
    try {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // The factor is twice the number of whole 300 KB blocks in the file: 1 MB holds 3 blocks,
      // factor 6; anything under 300 KB gives 0 and decodes at full size. No EXIF rotation is
      // applied, and an undecodable file gives null.
      opts.inSampleSize = (int) (file.length() / (300 * 1024)) * 2;
      bitmap = BitmapFactory.decodeFile(path, opts);
    } catch (OutOfMemoryError e) {
      LogUtil.e(TAG, "图片缩略图获取内存溢出", e);
      return null;
    }

    return bitmap;
  }

  private static Bitmap getBitmap(String path, BitmapFactory.Options options) {
    Bitmap bitmap = null;
    InputStream inputStream = null;
    try {
      // Null comes back for an empty path, a missing file or an OutOfMemoryError, which lets
      // callers retry with a larger factor.
      if (TransStringUtil.isNotEmpty(path)) {
        inputStream = new FileInputStream(path);
        bitmap = BitmapFactory.decodeStream(inputStream,
                null, options);
      }
    } catch (FileNotFoundException e) {
      LogUtil.e(TAG, "没有文件，pathFile=" + path, e);
    } catch (OutOfMemoryError e) {
      // available() reports the bytes still unread, logged with the factor that failed; -1 means
      // it could not be read.
      long avail = -1;
      if(inputStream != null) {
        try {
          avail = inputStream.available();
        } catch (IOException ex) {
          LogUtil.e(TAG, ex.toString(), ex);
        }
      }
      LogUtil.e(TAG, "获取图片内存溢出，option=" + options.inSampleSize + ",length=" + avail);
    } finally {
      // The stream is closed on every path, errors included.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {
          LogUtil.e(TAG, "close InputStream is Error", e);
        }
      }
    }

    return bitmap;
  }

  public static Bitmap readBitMap(Context context, int resId) {
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // RGB_565 halves memory; the purgeable flags are deprecated and ignored on newer Android
    // versions.
    opt.inPreferredConfig = Bitmap.Config.RGB_565;
    opt.inPurgeable = true;
    opt.inInputShareable = true;
    // 获取资源图片
    InputStream is = context.getResources().openRawResource(resId);
    try {
      return BitmapFactory.decodeStream(is, null, opt);
    } finally {
      try {
        is.close();
      } catch (IOException e) {
        LogUtil.e(TAG, e.toString(), e);
      }
    }
  }

  /**
   * 读取照片旋转角度
   * 
   * @param path 照片路径
   * @return 角度
   */
  public static int readPictureDegree(String path) {
    int degree = 0;
    try {
      ExifInterface exifInterface = new ExifInterface(path);
      int orientation =
          exifInterface
              .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                  ExifInterface.ORIENTATION_NORMAL);
      // Only the three pure rotations map to degrees; mirrored, normal and missing orientations,
      // and any exception while reading, give 0.
      switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        degree = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        degree = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        degree = 270;
        break;
      default:
        break;
      }
    } catch (Exception e) {
      LogUtil.e(TAG, "readPictureDegree", e);
      e.printStackTrace();
    }
    return degree;
  }

  /**
   * 将用本地URI的到图片
   * 
   * @param context 上下文内容
   * @param uri 本地图片路径地址
   * @return 图片存放路径
   */
  public static String queryImageByUri(Context context, Uri uri) {
    String[] proj = {MediaStore.Images.Media.DATA};
    Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
    // Null comes back when the query yields no cursor or no rows; getColumnIndexOrThrow throws
    // IllegalArgumentException if the DATA column is absent.
    if (cursor == null) {
      return null;
    }
    try {
      if (!cursor.moveToFirst()) {
        return null;
      }
      // The cursor is closed in finally, on the early return too.
      return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    } finally {
      cursor.close();
    }
  }

  /**
   * 将图片按照某个角度进行旋转
   * 
   * @param bm 需要旋转的图片
   * @param degree 旋转角度
   * @return 旋转后的图片
   */
  public static Bitmap rotaingImageView(int degree, Bitmap bm) {
    // 创建操作图片用的matrix对象
    Matrix matrix = new Matrix();
    // 旋转图片动作
    matrix.postRotate(degree);
    // createBitmap sizes the output to the rotated bounds, so 90 and 270 swap width and height;
    // the input is not recycled.
    return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,
        true);
  }

  public static Bitmap revitionImageSize(String path) throws IOException {
    BufferedInputStream in = new BufferedInputStream(new FileInputStream(
                                                     new File(path)));

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeStream(in, null, options);
    in.close();

    int i = 0;
    Bitmap bitmap = null;
    while (true) {
      // Finds the smallest power of two bringing both sides to 1000 or less: 4000x3000 fails at
      // shifts 0 and 1 and passes at shift 2, so inSampleSize is 4.
      if ((options.outWidth >> i <= 1000)
          && (options.outHeight >> i <= 1000)) {
        in = new BufferedInputStream(new FileInputStream(
                                     new File(path)));
        // A fresh stream is opened because the bounds pass consumed the first one.
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;
        try {
          bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
          in.close();
        }
        return bitmap;
      }
      i += 1;
    }

  }

  public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
      String photoName) {
    // Nothing is written when external storage is not mounted.
    if (checkSDCardAvailable()) {
      File dir = new File(path);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File phoneFile = new File(path, photoName + ".jpg");

      FileOutputStream fileOutputStream = null;
      try {
        // Opening the stream already creates the file, so a null bitmap leaves an empty .jpg;
        // quality 100 is the maximum.
        fileOutputStream = new FileOutputStream(phoneFile);
        if (photoBitmap != null) {
          if (photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, // 压缩率
              fileOutputStream)) // 转换完成
          {
            fileOutputStream.flush();
          }
        }
      } catch (FileNotFoundException e) {
        // An exception while opening or writing deletes the partial file.
        phoneFile.delete();
        e.printStackTrace();
      } catch (IOException e) {
        phoneFile.delete();
        e.printStackTrace();
      } finally {
        if (fileOutputStream != null) {
          try {
            fileOutputStream.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * 保存图片到手机中的相应路径
   * 
   * @param bm 图片内容
   * @param risId 图片loc
   * @return 完整loc
   */
  private static String saveBitmap(Bitmap bm, String risId, int quality) {


      // Output goes to TEMP_COMPRESS_IMAGE under the name risId, replacing any earlier file with
      // that name. Returns null when the directory cannot be created or the file cannot be written.
      boolean result = FileUtil.createDir(DisplayConstants.TEMP_COMPRESS_IMAGE);
    if (!result) {
      return null;
    }

    // risId is appended to the directory constant with no separator added.
    String fileStr = DisplayConstants.TEMP_COMPRESS_IMAGE + risId;
    File f = new File(fileStr);
    FileOutputStream fOut = null;
    boolean saved = false;
    try {
      fOut = new FileOutputStream(f);

      if (bm.compress(Bitmap.CompressFormat.JPEG, quality, fOut)) {
        fOut.flush();
        saved = true;
      }
    } catch (FileNotFoundException e) {
      LogUtil.e(TAG, e.toString(), e);
    } catch (IOException e) {
      LogUtil.e(TAG, e.toString(), e);
    } finally {
      if (fOut != null) {
        try {
          fOut.close();
        } catch (IOException e) {
          // A failed close also counts as a failed save, so the file is deleted and null returned.
          saved = false;
          LogUtil.e(TAG, e.toString(), e);
        }
      }
    }
    if (!saved) {
      f.delete();
      return null;
    }
    return fileStr;
  }

  /**
   * Width and height become a pixel cap for getBitmap. With the defaults, 210*187 = 39270 pixels,
   * so a 4000x3000 photo needs sqrt(12000000/39270) = 17.5, taken as 18 and rounded to 24. This
   * method locks on the class, as do saveBreviaryPicByWidth, imageZoom and zoomImage.
   */
  public static synchronized void saveBreviaryPic(File targetFile, String loc, int width, int height) {

      // Only width decides whether the defaults apply; a zero height with a valid width is kept.
      if (width == 0 || width == -1) {
          width = DEFAULT_THUMBNAIL_WIDTH;
          height = DEFAULT_THUMBNAIL_HEIGHT;
    }
    // The pixel cap is width × height, so height matters here, unlike in saveBreviaryPicByWidth.
    int exPixels = width * height;

    try {

      // getBitmap also applies EXIF rotation, so the saved thumbnail is upright.
      Bitmap bitmap = getBitmap(loc, exPixels);
      if (bitmap == null) {
        return;
      }
      ImageUtil.saveJpeg(bitmap, targetFile.getParent(),
          targetFile.getName());
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    } catch (OutOfMemoryError e) {
      LogUtil.e(TAG, "内存溢出: " + e.toString(), e);
    }
    catch (Exception e) {
      LogUtil.e(TAG, "生成缩略图出错: " + e.toString(), e);
    }

  }

  /**
   * Sampling depends only on width, through computeScale. The bitmap is recycled after being
   * passed to ImageUtil.saveJpeg.
   */
  public static synchronized void saveBreviaryPicByWidth(File targetFile, String loc, int width, int height) {

      // Width 0 or -1 selects both default dimensions.
      if (width == 0 || width == -1) {
          width = DEFAULT_THUMBNAIL_WIDTH;
          height = DEFAULT_THUMBNAIL_HEIGHT;
      }

    try {
      // decodeThumbBitmapForFile applies no EXIF rotation, unlike the getBitmap used by
      // saveBreviaryPic.
      Bitmap bitmap = decodeThumbBitmapForFile(loc, width, height);
      if (bitmap == null) {
        return;
      }
      ImageUtil.saveJpeg(bitmap, targetFile.getParent(),
          targetFile.getName());
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    } catch (OutOfMemoryError e) {
      LogUtil.e(TAG, "内存溢出: " + e.toString(), e);
    }
    catch (Exception e) {
      LogUtil.e(TAG, "生成缩略图出错: " + e.toString(), e);
    }

  }

  private static void saveExifinfo(String oldPath, String newPath, boolean copyOrientation) {
    LogUtil.e(TAG, "saveExifinfo:" + oldPath + "TO:" + newPath);
    ExifInterface exifOld = null;
    ExifInterface exifNew = null;
    try {
      exifOld = new ExifInterface(oldPath);
      exifNew = new ExifInterface(newPath);
      // Tags are copied by API level: below 5 nothing, from 11 the exposure tags, from 9 altitude,
      // from 8 GPS method, date, time and focal length; the remaining tags are copied on any level
      // from 5.
      int curVersion = Build.VERSION.SDK_INT;
      if (curVersion < 5) {
        return;
      }
      if (curVersion >= 11) {
        if (exifOld.getAttribute("ISOSpeedRatings") != null) {
          exifNew.setAttribute("ISOSpeedRatings", exifOld.getAttribute("ISOSpeedRatings"));
        }
        if (exifOld.getAttribute("FNumber") != null) {
          exifNew.setAttribute("FNumber", exifOld.getAttribute("FNumber"));
        }

        if (exifOld.getAttribute("ExposureTime") != null) {
          exifNew.setAttribute("ExposureTime", exifOld.getAttribute("ExposureTime"));
        }
      }
      if (curVersion >= 9) {
        // 海拔
        if (exifOld.getAttribute("GPSAltitude") != null) {
          exifNew.setAttribute("GPSAltitude", exifOld.getAttribute("GPSAltitude"));
        }
        if (exifOld.getAttribute("GPSAltitudeRef") != null) {
          exifNew.setAttribute("GPSAltitudeRef", exifOld.getAttribute("GPSAltitudeRef"));
        }
      }
      if (curVersion >= 8) {
        if (exifOld.getAttribute("GPSProcessingMethod") != null) {
          exifNew.setAttribute("GPSProcessingMethod", exifOld.getAttribute("GPSProcessingMethod"));
        }

        // 拍摄时刻
        if (exifOld.getAttribute("GPSDateStamp") != null) {
          exifNew.setAttribute("GPSDateStamp", exifOld.getAttribute("GPSDateStamp"));
        }
        if (exifOld.getAttribute("GPSTimeStamp") != null) {
          exifNew.setAttribute("GPSTimeStamp", exifOld.getAttribute("GPSTimeStamp"));
        }
        // 相机焦距
        if (exifOld.getAttribute("FocalLength") != null) {
          exifNew.setAttribute("FocalLength", exifOld.getAttribute("FocalLength"));
        }
      }
      // 时间日期
      if (exifOld.getAttribute("DateTime") != null) {
        exifNew.setAttribute("DateTime", exifOld.getAttribute("DateTime"));
      }
      // 闪光灯信息
      if (exifOld.getAttribute("Flash") != null) {
        exifNew.setAttribute("Flash", exifOld.getAttribute("Flash"));
      }

      // 地点
      if (exifOld.getAttribute("GPSLatitude") != null) {
        exifNew.setAttribute("GPSLatitude", exifOld.getAttribute("GPSLatitude"));
      }
      if (exifOld.getAttribute("GPSLatitudeRef") != null) {
        exifNew.setAttribute("GPSLatitudeRef", exifOld.getAttribute("GPSLatitudeRef"));
      }
      if (exifOld.getAttribute("GPSLongitude") != null) {
        exifNew.setAttribute("GPSLongitude", exifOld.getAttribute("GPSLongitude"));
      }
      if (exifOld.getAttribute("GPSLongitudeRef") != null) {
        exifNew.setAttribute("GPSLongitudeRef", exifOld.getAttribute("GPSLongitudeRef"));
      }
      // 照片长、宽
      if (exifOld.getAttribute("ImageLength") != null) {
        exifNew.setAttribute("ImageLength", exifOld.getAttribute("ImageLength"));
      }
      if (exifOld.getAttribute("ImageWidth") != null) {
        exifNew.setAttribute("ImageWidth", exifOld.getAttribute("ImageWidth"));
      }

      // 相机制造商
      if (exifOld.getAttribute("Make") != null) {
        exifNew.setAttribute("Make", exifOld.getAttribute("Make"));
      }
      // 相机型号
      if (exifOld.getAttribute("Model") != null) {
        exifNew.setAttribute("Model", exifOld.getAttribute("Model"));
      }

      // imageZoom passes false: its pixels were already rotated upright by getBitmap, so the old
      // orientation tag would no longer describe them.
      if (copyOrientation) {
        if (exifOld.getAttribute("Orientation") != null) {
          exifNew.setAttribute("Orientation", exifOld.getAttribute("Orientation"));
        }
      }

      // 白平衡情况
      if (exifOld.getAttribute("WhiteBalance") != null) {
        exifNew.setAttribute("WhiteBalance", exifOld.getAttribute("WhiteBalance"));
      }

      // Only saveAttributes writes the file; an IOException from opening either file or saving is
      // printed and the new file keeps its own tags.
      exifNew.saveAttributes();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private synchronized static String imageZoom(String path, String risId, int compress_threshold, int compressPixelMaxNum, int compressQuality,
                       int type) {
    Bitmap bitmap = null;
    ByteArrayOutputStream out = null;
    String newRisID = path;
    try {
      // An empty path comes back unchanged.
      if (TransStringUtil.isEmpty(path)) {
        return path;
      }
      // The pixel cap decides the decode factor, and getBitmap rotates by EXIF, so the bitmap is
      // already sampled and upright.
      bitmap = getBitmap(path, compressPixelMaxNum);
      if (bitmap == null) {
        return path;
      }
      // 图片允许最大空间 单位：KB
      double maxSize = compress_threshold;
      // 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
      out = new ByteArrayOutputStream();
      // Encoding at the output quality gives roughly the size the saved file would have; mid is
      // that size in KB.
      bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
      byte[] imageByte = out.toByteArray();
      // 将字节换成KB
      double mid = imageByte.length / (double) 1024;

      // Album images always go through zoomImage; others only when the encoding exceeds the
      // target.
      if (mid > maxSize || type == QUALITY_ALBUM) {// 判断bitmap占用空间是否大于允许最大空间
        final double base_ratio = 1.0d;
        // 计算缩放比例
        double ratio = base_ratio;
        if (mid > maxSize) {
          // ratio is an area ratio: dividing each side by sqrt(ratio) divides the pixel count by
          // ratio. A 900 KB encoding against the 300 KB low target gives 3, and 2000x1500 becomes
          // about 1155x866.
          ratio = mid / maxSize;
        }
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();

        if (type == QUALITY_ALBUM) {
          // 优化相册压图
          ratio = getAlbumZoomRatio(ratio, imgWidth, imgHeight);
        }
        double i = imgWidth / Math.sqrt(ratio);
        double j = imgHeight / Math.sqrt(ratio);
        // 新建一个压缩后的文件用于传输
        newRisID = zoomImage(bitmap, i, j, path, risId, compressQuality);
      } else {
        // 保存文件，返回压缩后的路径
        newRisID = saveBitmap(bitmap, risId, compressQuality);
      }
      // EXIF is copied only when a file was written; saveBitmap returns null on failure, and null
      // is then returned.
      if (newRisID != null) {
        saveExifinfo(path, newRisID, false);
      }
      return newRisID;
    } catch (OutOfMemoryError e) {
      LogUtil.e(TAG, "压缩图片内存溢出", e);
      // After an OutOfMemoryError the result is whatever newRisID held, the source path unless a
      // save had already finished.
      return newRisID;
    } finally {
      // The decoded bitmap is recycled on every exit, so zoomImage and saveBitmap must be done
      // with it before this method returns.
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          LogUtil.e(TAG, e.toString(), e);
        }
      }
    }
  }



  private synchronized static String zoomImage(Bitmap bitmap, double tagWeight, double tagHeight, String risId, String newRisIdKey, int quality)
      throws OutOfMemoryError {
    // 获得图片的宽高
    float width = bitmap.getWidth();
    float height = bitmap.getHeight();
    // 缩放后的图片
    Bitmap newBitmap = null;
    // 计算缩放比例
    Matrix matrix = new Matrix();
    // The matrix maps the whole source onto tagWeight x tagHeight; newWidth and newHeight select
    // the full source region, not the output size.
    matrix.postScale((float) (tagWeight / width), (float) (tagHeight / height));
    int newWidth = (int) width;
    int newHeight = (int) height;
    // 得到新的图片
    newBitmap = Bitmap.createBitmap(bitmap, 0, 0, newWidth, newHeight, matrix
        , true);
    // 返回保存新的文件的地址
    String newRisID = saveBitmap(newBitmap, newRisIdKey, quality);
    // Only the scaled copy is recycled here; the source belongs to imageZoom.
    if (newBitmap != null && !newBitmap.isRecycled()) {
      newBitmap.recycle();
    }
    return newRisID;
  }

  private static Bitmap transform(Bitmap srcBitmap, int desWidth,
      int desHeight) {

    // Scales uniformly so the image covers the target box, then crops the centre: a source wider
    // than the target shape scales by height, otherwise by width. For 400x200 into 100x100, scale
    // 0.5 gives 200x100 and the crop starts at x = 50.
    float ratioSrc = srcBitmap.getWidth() / (float) srcBitmap.getHeight();
    float ratioDes = desWidth / (float) desHeight;
    float scale = desWidth / (float) srcBitmap.getWidth();
    if (ratioSrc > ratioDes) {
      scale = desHeight / (float) srcBitmap.getHeight();
    }

    // create a matrix object
    Matrix matrix = new Matrix();
    // setup scaling factor
    matrix.setScale(scale, scale);
    // create a bitmap that uses the scaling matrix
    Bitmap scaledBitmap = Bitmap.createBitmap(srcBitmap, 0, 0,
        srcBitmap.getWidth(), srcBitmap.getHeight(), matrix, true);

    // These hold the full overflow; they are halved when used as crop offsets.
    int halfWidthDiff = Math.max(0, scaledBitmap.getWidth() - desWidth);
    int halfHeightDiff = Math.max(0, scaledBitmap.getHeight() - desHeight);

    Bitmap dstBmp = Bitmap.createBitmap(scaledBitmap, halfWidthDiff / 2,
        halfHeightDiff / 2, desWidth, desHeight);

    // The intermediate is recycled only if it is neither the returned bitmap nor the caller's
    // source.
    if (scaledBitmap != dstBmp && scaledBitmap != srcBitmap) {
      scaledBitmap.recycle();
    }
    return dstBmp;
  }

  public static Bitmap writePicToFile(Bitmap srcBitmap, File targetFile, int width, int height) {
      // Width 0 or -1 selects both default dimensions.
      if (width == 0 || width == -1) {
          width = DEFAULT_THUMBNAIL_WIDTH;
          height = DEFAULT_THUMBNAIL_HEIGHT;
      }

    Bitmap scaledBitmap = null;
    if (srcBitmap == null) {
      return null;
    }
    try {
      float ratioSrc =
          srcBitmap.getWidth() / (float) srcBitmap.getHeight();
      float ratioDes = width / (float) height;
      float scale = width / (float) srcBitmap.getWidth();
      // Same covering scale as transform but without the crop, so the saved image can exceed the
      // box on one side: 4000x3000 with the defaults scales by 187/3000, giving about 249x187.
      if (ratioSrc > ratioDes) {
        scale = height / (float) srcBitmap.getHeight();
      }
      // create a matrix object
      Matrix matrix = new Matrix();
      // setup scaling factor
      matrix.setScale(scale, scale);
      // create a bitmap that uses the scaling matrix
      scaledBitmap =
          Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
              srcBitmap.getHeight(), matrix, true);

      ImageUtil.saveJpeg(scaledBitmap,
          targetFile.getParent(), targetFile.getName());
    } catch (OutOfMemoryError e) {
      LogUtil.e(TAG, "剪裁图片内存溢出，直接返回剪裁前图片", e);
    }
    // Returns the scaled bitmap, which the caller owns, or null after OutOfMemoryError; the source
    // is not recycled.
    return scaledBitmap;
  }

  public static String md5(String data) {
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      // UTF-8 bytes are hashed and each digest byte becomes two lowercase hex digits.
      byte[] digest = messageDigest.digest(data.getBytes(StandardCharsets.UTF_8));
      if (0 >= digest.length) {
        return null;
      }
      StringBuilder sb = new StringBuilder(digest.length * 2);
      for (byte aDigest : digest) {
        // 去除最高位多于的符号
        int v = aDigest & 0xff;
        // toHexString drops leading zeros, so values below 16 are padded: 0x0A becomes "0a".
        if (v < 16) {
          sb.append("0");
        }
        sb.append(Integer.toHexString(v));
      }
      return sb.toString();
    } catch (Exception e) {
      // Any exception yields null.
      return null;
    }
  }

  public static void setDensity(float density) {
    // The value lasts until the next dip2px call overwrites it.
    mDensity = density;
  }

  public static String getItemId(String path){
    // An empty or null path gives an empty string.
    if(TextUtils.isEmpty(path)){
      return "";
    }
    File file = new File(path);
    if(file.exists()){
      // The id depends on the absolute path and modification time, so it changes whenever the file
      // is rewritten.
      return getItemId(file.getAbsolutePath(), file.lastModified());
    }else{
      // A path to a missing file is returned as the id itself, unhashed.
      return path;
    }
  }

  public static Bitmap compressImage(Bitmap image) {
    // Same scheme as getPic with a 100 KB limit: a first encode at 80, then qualities 100 down to
    // 0 until the size falls to 100 KB in integer KB or the qualities run out; the result is a
    // newly decoded Bitmap.
    int maxSize = 100;//最大压缩到100kb
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
    int options = 100;
    while (baos.toByteArray().length / 1024 > maxSize && options >= 0) {
      baos.reset();
      image.compress(Bitmap.CompressFormat.JPEG, options, baos);
      options -= 10;
    }
    ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
    Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
    return bitmap;
  }

  public static void cancelRequest() {}

  private static boolean shouldProcessImage(String path, int quality) {
      // True means the image is compressed whatever its file size; non-album modes return false so
      // only the size check decides.
      if (quality != QUALITY_ALBUM) {
          return false;
      }
      try {
          BitmapFactory.Options opts = new BitmapFactory.Options();
          opts.inJustDecodeBounds = true;
          // Only bounds are decoded; for an unreadable file outWidth and outHeight stay -1, no
          // table length matches, and the method returns true.
          BitmapFactory.decodeFile(path, opts);
          int outHeight = opts.outHeight;
          int outWidth = opts.outWidth;

          // Same table choice as getAlbumZoomRatio.
          int shortLength = Math.min(outHeight, outWidth);
          double shortLong_ratio = shortLength / (double) (Math.max(outHeight, outWidth));
          int[] short_length = COMMON_OTHER_IMG_LENGTH;
          if (Math.abs(shortLong_ratio - 0.5625) < 0.0001) {// 16:9
              short_length = COMMON_16_9_IMG_SHORT_LENGTH;
          } else if (Math.abs(shortLong_ratio - 0.75) < 0.01) { // 4:3
              short_length = COMMON_4_3_IMG_SHORT_LENGTH;
          }
          // An exact match means the image already has a standard size: 1920x1080 is 16:9 and
          // matches 1080, giving false; 1920x1079 falls to the general table, matches nothing and
          // gives true.
          for (int len : short_length) {
              if (shortLength == len) {
                  return false;
              }
          }
          return true;
      } catch (Exception e) {
          e.printStackTrace();
      }
      // An exception while reading bounds also forces processing.
      return true;
  }

  
}

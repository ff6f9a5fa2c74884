/*
 * Holds shared display constants: integer state and mode codes, intent extra keys, file-type lists
 * and storage paths under the external storage directory, plus a thumbnail width derived from the
 * window width. Every member is static and the private constructor stops instantiation. The path
 * strings are built once, when the class is initialized. locImageWidth stays 0 until setWidth is
 * called.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

/**
 * 显示相关的常量配置
 */
public final class DisplayConstants {
    
    /**
     * Last value passed to setWidth. It starts at 0 and is read only inside setWidth, to derive
     * locImageWidth.
     */
    private static int windowWidth = 0;
    private static int locImageWidth = 0;

    public static final int STATE_UNSELECT = 1;
    public static final int STATE_SELECTED = 2;
    public static final int STATE_DOWNING = 4;
    public static final int STATE_DOWN = 3;
    public static final int STATE_DELETE = 5;
    public static final int STATE_LOADING = 6;
    public static final int STATE_LOAD_SUCCEED = 7;
    public static final int STATE_ERROR = 10;
    public static final int STATE_UNLOAD = 11;
    public static final int STATE_GET_DOWN = 12;
    public static final int STATE_SHOW =0;
    /**
     * Has the same value 2 as STATE_SELECTED. The two cannot be told apart by value, and they
     * cannot be separate case labels in one switch.
     */
    public static final int STATE_SELECT = 2;
    public static final int STATE_DELETE_SUCCEED = 20;
    public static final int STATE_LOAD_FAIL = 21;
    public static final int STATE_DOWN_FAIL = 22;
    public static final int STATE_LOAD_IMAGE_FAIL = 17;
    
    public static final int STATE_UPLOAD_FAIL = 23;
    /**
     * 图片加载完成
     */
    public static final int STATE_LOAD_IMAGE_FINISH = 24;
    
    /**
     * 图片加载部分完成
     */
    public static final int STATE_LOAD_IMAGE_PART_FINISH = 25;
    
    public static final int STATE_UPLOAD = 13;
    public static final int STATE_UPLOADING = 14;
    public static final int STATE_UPLOAD_SUCCEED = 15;
    /**应用备份的状态*/
    public static final int STATE_APP_BACKUP = 29;
    /**应用安装的状态*/
    public static final int STATE_APP_INSTALL = 30;
    
    /**图片转存缓存中*/
    public static final int STATE_IMAGE_CACHE = 32;
    
    /**刷新成功*/
    public static final int STATE_REFRESH_SUCESS = 33;
    
    /**网络显示*/
    public static final int NET_SHOW = 1;
    public static final int LOC_SHOW = 2;
    
    public static final int VIEW_SHOW = 1;
    public static final int VIEW_OP = 2;
    
    /**任务加载超时*/
    public static final int STATE_TIME_OUT=37;
    
    /**
     * Shares the value 37 with STATE_TIME_OUT, so the same limits on telling them apart apply.
     */
    public static final int STATE_LOAD_DOWNLOAD_SUCESS=37;
    
    /**云端任务失败*/
    public static final int STATE_TASK_FAIL_CLOUD=36;
    public static final int CHANGE_DISPLAY_TYPE = 38;
    
    /**删除失败*/
    public static final int STATE_DELETE_FAIL = 40;
    
    /**
     * 日历同步成功
     */
    public static final int STATE_CALENDAR_SYNC_SUCCESS = 39;
    
    /**本地任务失败*/
    public static final int STATE_TASK_FAIL_LOCAL = 103;
    /**本地显示*/
    public static final int STATE_DISPLAY_LOCAL = 101;
    /**云端显示*/
    public static final int STATE_DISPLAY_CLOUD = 1;
        

    /**
     * Returns 0 until setWidth has run.
     */
    public static int getLocImageWidth() {
        return locImageWidth;
    }
    
    /**
     * Derives the thumbnail width with integer division. For a width of 1080, 1080/3 = 360 minus
     * 1080/10 = 108 gives 252. Each division truncates on its own, so a width of 100 gives 33 - 10
     * = 23.
     */
    public static void setWidth(int windowWidth) {
     
        DisplayConstants.windowWidth = windowWidth;
        locImageWidth = DisplayConstants.windowWidth/3-DisplayConstants.windowWidth/10;      
    }
        
    /**
     * Appended to the external storage directory's string form when the class is initialized.
     * Unlike the other directory paths, it has no trailing slash, so a separator must be added
     * before a file name.
     */
    public static final String TEMP_PATH = Environment.getExternalStorageDirectory()
            + "/M_Cloud/temp";
    
    public static final String MCLOUD_PATH = Environment.getExternalStorageDirectory()
            + "/M_Cloud/";
    
   
    public static final String TEMP_LOC_IMAGE_PATH = Environment.getExternalStorageDirectory()
            + "/M_Cloud/temp/image/";
    
    public static final String TEMP_TRANSFER_IMAGE_PATH = Environment.getExternalStorageDirectory()
            + "/M_Cloud/transfer/image/";
    
    public static final String TEMP_QUCIK_IMAGE_PATH = Environment.getExternalStorageDirectory()
            + "/M_Cloud/temp/qimage/";
    
    public static final String TEMP_VIDEO_IMAGE_PATH =  Environment.getExternalStorageDirectory()
            + "/M_Cloud/temp/video/";
    
    public static final String TEMP_COMPRESS_IMAGE =  Environment.getExternalStorageDirectory()
            + "/M_Cloud/temp_compress/";
    
    public static final String TEMP_SOFTWARE_PATH = Environment.getExternalStorageDirectory()
            + "/M_Cloud/temp/package/";
    
    public static final int FILE_IMAGE = 126;
    
    public static final String THUMBNAIL_IMAGE_PATHNAME = "tempImage1";
    
    /**
     * Entries keep a leading dot and mixed case, such as ".Bmp" and ".PCx". An exact,
     * case-sensitive comparison matches only those spellings.
     */
    public static final String[] IMAGE_TYPES = new String[] { ".Bmp", ".iff", ".ilbm", ".tiff",
            ".tif", ".png", ".gif", ".jpeg", ".jpg", ".mng", ".xpm", ".psp", ".xcf", ".PCx",
            ".ppm", ".dxf", ".cdr" };
    
    /**
     * Unlike IMAGE_TYPES, these extensions have no leading dot. The trailing comma adds no
     * element, leaving 24 entries.
     */
    public static final String[] VIDEO_TYPES = new String[] { "m4v", "Avi", "mpeg", "mpg", "dat",
            "divx", "xvid", "rm", "rmvb", "mov", "qt", "asf", "wmv", "navi", "vob", "3gp", "mp4",
            "flv", "avs", "mkv", "ogm", "ts", "tp", "nsv", };
    
    /**
     * Four MediaStore.Video.Media column names. A cursor queried with this array returns them at
     * indexes 0 to 3, in this order.
     */
    public static final String[] VIDEO_SEARCH_SQL = new String[] { MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE };
  
    public static final SparseArray<String> SOFTWARE_TYPES = new SparseArray<String>();
    
    public static final String TEMP_CLOUD_BIG_IMAGE_PATH =Environment.getExternalStorageDirectory()
            + "/M_Cloud/temp/bigcloudimage/";

    static {
        // Static initializers run in source order, so SOFTWARE_TYPES already exists when this
        // entry under key 1 is added.
        SOFTWARE_TYPES.put(1, ".apk");
    }
    
    public static final String INTENT_SHOW_IMAGE = "intent_show_image";
    
    public static final String INTENT_IMAGE_POSTION = "image_postion";
    
    public static final String INTENT_IMAGE_ID = "image_id";
    public static final String INTENT_IMAGE_THUMBNAIL = "image_thumbnail";
    
    public static final String INTENT_IMAGE_PATH = "image_path";
    
    public static final String APK = ".apk";
    
    public static final String IMAGE_TPATH = ".png";
    /**
     * Private, so the class cannot be instantiated.
     */
    private DisplayConstants(){
        
    }

}

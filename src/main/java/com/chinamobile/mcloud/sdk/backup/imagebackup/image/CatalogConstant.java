/*
 * Holds the shared names, catalog IDs, type codes and storage paths for the backup module, all as
 * static constants. A static block pairs the server catalog names with their IDs by index into
 * SERVER_CATALOG_NAME_CATALOG_ID. getCatalogName maps a few sync catalog IDs to display names. The
 * local paths hang off the external storage root, which is read once when the class is first
 * loaded, so they keep the storage location of that moment.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CatalogConstant {

    public static final String M_CLOUD = "M_Cloud";
    public static final String TEMP = "temp";

    // 服务器端
    public static final String CATALOG_TYPE_SD_BACKUP = "SD卡备份";
    public static final String CATALOG_TYPE_MY_DOCUMENT = "CATALOG_TYPE_MY_DOCUMENT";
    public static final String CATALOG_TYPE_PICTURE = "图片";
    public static final String CATALOG_TYPE_VIDEO = "视频";
    public static final String CATALOG_TYPE_MUSIC = "音乐";
    public static final String CATALOG_TYPE_DOCUMENT = "文档";
    public static final String CATALOG_TYPE_INSTALL_PACKAGE = "安装包";
    public static final String CATALOG_TYPE_CALENDAR = "日历";
    public static final String CATALOG_TYPE_CALL_RECORD = "通话记录";
    public static final String CATALOG_TYPE_BOOK = "电子书";
    public static final String CATALOG_TYPE_FILE = "文件";
    public static final String CATALOG_TYPE_MOBILE = "手机文件夹";
    /**
     * Parallel to SERVER_CATALOG_ID: the name at each index belongs to the ID at the same index,
     * so both arrays must keep the same order and length, which is nine each.
     */
    private static final String[] SERVER_CATALOG_NAME_LIST = {CATALOG_TYPE_SD_BACKUP, CATALOG_TYPE_PICTURE,
            CATALOG_TYPE_VIDEO, CATALOG_TYPE_MUSIC, CATALOG_TYPE_DOCUMENT, CATALOG_TYPE_INSTALL_PACKAGE, CATALOG_TYPE_CALENDAR,
            CATALOG_TYPE_CALL_RECORD, CATALOG_TYPE_BOOK,};
    public static final String SD_BACKUP_CATALOG_ID = "00019700101000000042";
    public static final String SYNC_PICTURE_CATALOG_ID = "00019700101000000043";
    public static final String SYNC_VIDEO_CATALOG_ID = "00019700101000000044";
    public static final String SYNC_MUSIC_CATALOG_ID = "00019700101000000045";
    public static final String SYNC_DOCUMENT_CATALOG_ID = "00019700101000000046";
    public static final String INSTALL_PACKAGE_CATALOG_ID = "00019700101000000048";
    public static final String CALENDAR_CATALOG_ID = "00019700101000000049";
    public static final String CALLLOG_CATALOG_ID = "00019700101000000050";
    public static final String SYNC_BOOK_CATALOG_ID = "00019700101000000064";
    public static final String MY_PUBLIC_ACCOUNTS_ID = "987654321";
    public static final String OFFICIAL_SHARE_CATALOG_ID = "1234567890123";
    public static final String RECEIVE_SHARE_CATALOG_ID = "00019700101000000067";
    public static final String MOBILE_CATALOG_ID = "00019700101000000041";
    public static final String GROUP_FILE_CATALOG_ID = "00019700101000000216";
    public static final String MY_CATALOG_ID = "00019700101000000001";
    public static final String PUBLIC_CATALOG_ID = "00019700101000000503";
    public static final String RECYCLE_BIN_ID = "00019700101000000054";
    public static final String SAFE_BOX_CATALOG_ID = "00019700101000000040";
    public static final String SYNC_USER_EXTERNINFO_ID = "00019700101000000209";
    public static final String SYNC_OTHER_DOCUMENT_CATALOG_ID = "00019700101000000062";
    /**
     * Reordering this array without reordering SERVER_CATALOG_NAME_LIST in the same way would pair
     * the names with the wrong IDs.
     */
    private static final String[] SERVER_CATALOG_ID = {SD_BACKUP_CATALOG_ID, SYNC_PICTURE_CATALOG_ID,
            SYNC_VIDEO_CATALOG_ID, SYNC_MUSIC_CATALOG_ID, SYNC_DOCUMENT_CATALOG_ID, INSTALL_PACKAGE_CATALOG_ID,
            CALENDAR_CATALOG_ID, CALLLOG_CATALOG_ID, SYNC_BOOK_CATALOG_ID};

    /**
     * Filled by the static block below and keyed by server catalog name; for example
     * CATALOG_TYPE_VIDEO maps to SYNC_VIDEO_CATALOG_ID. Names left out of the list, such as
     * CATALOG_TYPE_FILE or CATALOG_TYPE_MOBILE, have no entry.
     */
    public static final Map<String, String> SERVER_CATALOG_NAME_CATALOG_ID = new HashMap<>();

    static {
        // Static initializers run in textual order, so both arrays are already filled when this
        // block runs. The loop length comes from the name list, so an ID array shorter than it
        // would throw ArrayIndexOutOfBoundsException.
        int len = SERVER_CATALOG_NAME_LIST.length;
        for (int i = 0; i < len; i++) {
            SERVER_CATALOG_NAME_CATALOG_ID.put(SERVER_CATALOG_NAME_LIST[i], SERVER_CATALOG_ID[i]);
        }
    }

    /**
     * 获取目录名称
     */
    public static String getCatalogName(String catalogID) {
        // Builds the lookup table again on every call. It returns null for any ID outside the six
        // mapped here, for example SD_BACKUP_CATALOG_ID or a null argument.
        Map<String, String> map = new HashMap<String, String>();
        map.put(SYNC_PICTURE_CATALOG_ID, "手机相册");
        map.put(SYNC_VIDEO_CATALOG_ID, "手机视频");
        map.put(SYNC_DOCUMENT_CATALOG_ID, "手机文档");
        map.put(SYNC_MUSIC_CATALOG_ID, "手机音乐");
        map.put(SYNC_BOOK_CATALOG_ID, "手机电子书");
        map.put(CALENDAR_CATALOG_ID, "calendar");
        return map.get(catalogID);
    }

    // 本地目录
    public static final String LOCAL_SDCARD_BACKUPS = "local_sdcard_backups";
    public static final String LOCAL_PICTURE = "local_picture";
    public static final String LOCAL_VIDEO = "local_video";
    public static final String LOCAL_MUSIC = "local_music";
    public static final String LOCAL_DOCUMENT = "local_doucment";
    public static final String LOCAL_FILES = "local_files";
    public static final String LOCAL_APKPACKAGE = "local_apkPackage";
    public static final String LOCAL_CALENDAR = "local_calendar";
    public static final String LOCAL_CONTACT = "local_contact";
    public static final String LOCAL_SMS = "local_sms";
    public static final String LOCAL_ADDRESSBOOK = "local_addressBook";
    public static final String LOCAL_MY_DOCUMENT = "local_my_document";
    public static final String LOCAL_PHONE_FILES = "local_phone_files";
    /**
     * Lists nine of the local names; LOCAL_CONTACT, LOCAL_SMS, LOCAL_MY_DOCUMENT and
     * LOCAL_PHONE_FILES are not in it.
     */
    public static final String[] LOCAL_CATALOG_NAME_LIST = {LOCAL_SDCARD_BACKUPS, LOCAL_PICTURE, LOCAL_VIDEO,
            LOCAL_MUSIC, LOCAL_DOCUMENT, LOCAL_FILES, LOCAL_APKPACKAGE, LOCAL_CALENDAR, LOCAL_ADDRESSBOOK};

    /**
     * Integer file type codes: the values run 0 to 8 and then 12 to 15, with 9 to 11 unassigned,
     * and TYPE_BOOK (13) is declared before TYPE_SOFTWARE (12).
     */
    public static class FileTypeConstants {

        public static final int TYPE_ALL = 0;

        public static final int TYPE_IMAGE = 1;

        public static final int TYPE_MUSIC = 2;

        public static final int TYPE_VIDEO = 3;

        public static final int TYPE_DOCUMENT = 4;

        public static final int TYPE_OTHER = 5;

        public static final int TYPE_PLUGIN = 6;

        public static final int TYPE_SDCARD_BACKUP = 7;

        public static final int TYPE_APK = 8;

        public static final int TYPE_BOOK = 13;
        public static final int TYPE_SOFTWARE = 12;

        public static final int TYPE_JOIN_IMAGE = 14;

        public static final int TYPE_ROOT_IMAGE = 15;
    }

    /**
     * Integer transfer task codes 1 to 8; TYPE_ALL is 3, placed between upload and the URL
     * download code rather than at either end.
     */
    public static class TaskTypeConstants {

        public static final int TYPE_DOWNLOAD = 1;

        public static final int TYPE_UPLOAD = 2;

        public static final int TYPE_ALL = 3;

        public static final int TYPE_DOWNLOADURL = 4;

        public static final int TYPE_SAFEBOX_DOWNLOAD = 5;

        public static final int TYPE_SAFEBOX_UPLOAD = 6;

        public static final int TYPE_GROUPSHARE_DOWNLOAD = 7;

        public static final int TYPE_GROUPSHARE_UPLOAD = 8;
    }

    /**
     * SD卡根目录
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 音乐文件下载的路径
     */
    public static final String LOCAL_PATH_MUSIC = SDCARD + File.separator + "music";
    /**
     * 文档的下载路径
     */
    public static final String LOCAL_PATH_DOCUMENT = SDCARD + File.separator + "documents";
    /**
     * 电子书的默认下载路径
     */
    public static final String LOCAL_PATH_EBOOK = SDCARD + File.separator + "ebook";
    /**
     * 照片下载的默认路径
     */
    public static final String LOCAL_PATH_CAMERA = SDCARD + File.separator + "DCIM" + File.separator + "Camera";

    /**
     * Every path here is SDCARD joined to folder names with File.separator, and SDCARD is declared
     * above them because static fields are set in textual order. If the storage root is
     * /storage/emulated/0, this path is /storage/emulated/0/DCIM.
     */
    public static final String LOCAL_PATH_CAMERA_ONLY_DCIM = SDCARD + File.separator + "DCIM";

    public static final String LOCAL_PATH_CAMERA_FOP_HTC_U3W = SDCARD + File.separator + "DCIM" + File.separator + "100MEDIA";

    public static final String LOCAL_PATH_XIANGJI = SDCARD + File.separator + "相机";
    /**
     * 云备份恢复的照片与视频的默认下载路径
     */
    public static final String LOCAL_PATH_PHOTO = SDCARD + File.separator + "DCIM" + File.separator + "mcloudphoto";
    /**
     * Counterpart of LOCAL_PATH_PHOTO for restored videos, also placed under DCIM.
     */
    public static final String LOCAL_PATH_VIDEO = SDCARD + File.separator + "DCIM" + File.separator + "mcloudvideo";

    /**
     * M_Cloud根目录
     */
    public static final String LOCAL_PATH_MCLOUD = SDCARD + File.separator + "M_Cloud";

    /**
     * 软件的默认下载路径
     */
    public static final String LOCAL_PATH_SOFT = LOCAL_PATH_MCLOUD + File.separator + "local_my_document" + File.separator + "local_phone_files"
            + File.separator + "local_apkPackage";

    /**
     * Sits under the M_Cloud root like LOCAL_PATH_SOFT, whose literal segments equal
     * LOCAL_MY_DOCUMENT, LOCAL_PHONE_FILES and LOCAL_APKPACKAGE. This path resolves to
     * SDCARD/M_Cloud/download/recover/app.
     */
    public static final String LOCAL_PATH_SOFT_CLOUD_MIGRATE = LOCAL_PATH_MCLOUD + File.separator + "download" + File.separator + "recover"
            + File.separator + "app";

}

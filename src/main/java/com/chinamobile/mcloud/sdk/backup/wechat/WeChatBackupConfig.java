/*
 * Stores the WeChat backup settings in LocalConfigUtil, one key for each setting, with plain
 * static getters and setters that keep no state of their own. Each getter passes its own default,
 * so a key that was never written reads as that default. The four file-type switches default to
 * true, so every type is backed up until one is switched off, and the automatic backup defaults to
 * false. The stop info and the succeed time can be saved here but not read back.
 */
package com.chinamobile.mcloud.sdk.backup.wechat;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;

/**
 * The WeChat backup settings of the signed-in account: which kinds of files are backed up,
 * whether the backup runs by itself, and the last result shown on the screen.
 */
public class WeChatBackupConfig {

    /**
     * The stored values live under these key strings, so renaming a key makes the old value
     * unreachable and the getter falls back to its default. Each setting needs its own distinct
     * key.
     */
    private static final String KEY_IMAGE = "wechat_backup_file_type_image";
    private static final String KEY_VIDEO = "wechat_backup_file_type_video";
    private static final String KEY_DOC = "wechat_backup_file_type_doc";
    private static final String KEY_OTHER = "wechat_backup_file_type_other";
    private static final String KEY_AUTO = "wechat_backup_auto_open";
    private static final String KEY_STOP_INFO = "wechat_backup_stop_info";
    private static final String KEY_SUCCEED_INFO = "wechat_backup_succeed_info";
    private static final String KEY_SUCCEED_TIME = "wechat_backup_succeed_time";

    private WeChatBackupConfig() {
    }

    /**
     * Reads true until setHasBackupImageFileType(false) has been stored, and the other three
     * file-type getters work the same way.
     */
    public static boolean hasBackupImageFileType(Context context) {
        return LocalConfigUtil.getBoolean(context, KEY_IMAGE, true);
    }

    public static void setHasBackupImageFileType(Context context, boolean has) {
        LocalConfigUtil.putBoolean(context, KEY_IMAGE, has);
    }

    public static boolean hasBackupVideoFileType(Context context) {
        return LocalConfigUtil.getBoolean(context, KEY_VIDEO, true);
    }

    public static void setHasBackupVideoFileType(Context context, boolean has) {
        LocalConfigUtil.putBoolean(context, KEY_VIDEO, has);
    }

    public static boolean hasBackupDocFileType(Context context) {
        return LocalConfigUtil.getBoolean(context, KEY_DOC, true);
    }

    public static void setHasBackupDocFileType(Context context, boolean has) {
        LocalConfigUtil.putBoolean(context, KEY_DOC, has);
    }

    public static boolean hasBackupOtherFileType(Context context) {
        return LocalConfigUtil.getBoolean(context, KEY_OTHER, true);
    }

    public static void setHasBackupOtherFileType(Context context, boolean has) {
        LocalConfigUtil.putBoolean(context, KEY_OTHER, has);
    }

    /**
     * Defaults to false, unlike the file-type switches. WeChatFileObserver checks this on every
     * file event, so turning it off stops new files from being queued while the observer keeps
     * running.
     */
    public static boolean hasOpenAutoBackup(Context context) {
        return LocalConfigUtil.getBoolean(context, KEY_AUTO, false);
    }

    public static void setHasOpenAutoBackup(Context context, boolean open) {
        LocalConfigUtil.putBoolean(context, KEY_AUTO, open);
    }

    /** Why the backup stopped ("待备份", "备份失败" ...). */
    public static void saveBackupStopInfo(Context context, String info) {
        LocalConfigUtil.putString(context, KEY_STOP_INFO, info);
    }

    /**
     * This uses a different key from saveBackupStopInfo, so saving a success leaves the last stop
     * text in place.
     */
    public static void saveBackupSucceedInfo(Context context, String info) {
        LocalConfigUtil.putString(context, KEY_SUCCEED_INFO, info);
    }

    /** The text of the last finished backup, "" when none finished yet. */
    public static String getBackupSucceedInfo(Context context) {
        return LocalConfigUtil.getString(context, KEY_SUCCEED_INFO);
    }

    /**
     * The time is stored exactly as given, with no unit conversion. Callers must use the same unit
     * whenever they read it back.
     */
    public static void saveBackupSucceedTime(Context context, long time) {
        LocalConfigUtil.putLong(context, KEY_SUCCEED_TIME, time);
    }
}

package com.chinamobile.mcloud.sdk.backup.imagebackup.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;

/**
 * Settings of the picture and video backup, stored per account.
 */
public final class ConfigUtil {

    private ConfigUtil() {
    }

    /** The signed-in account. */
    public static String getPhoneNumber() {
        return CloudSdkAccountManager.getUserInfo().getAccount();
    }

    /** Whether the automatic backup runs on Wi-Fi only (the default). */
    public static boolean getAutoBackupWifiSet(Context context) {
        return LocalConfigUtil.getBoolean(context, "image_backup_only_wifi", true);
    }

    public static void setAutoBackupWifiSet(Context context, boolean onlyWifi) {
        LocalConfigUtil.putBoolean(context, "image_backup_only_wifi", onlyWifi);
    }

    /** Whether the pictures and videos of the phone are backed up automatically. */
    public static boolean getAutoSyncByPhone(Context context) {
        return LocalConfigUtil.getBoolean(context, "image_auto_sync_by_phone", false);
    }

    public static void setAutoSyncByPhone(Context context, boolean autoSync) {
        LocalConfigUtil.putBoolean(context, "image_auto_sync_by_phone", autoSync);
    }

    /** Whether the automatic backup is switched on (image_config_auto). */
    public static boolean getAutoBackupSyncSet(Context context) {
        return LocalConfigUtil.getBoolean(context, "image_config_auto", false);
    }

    /** Whether restoring from the cloud runs on Wi-Fi only (the default). */
    public static boolean getCloudMigrateRecoveOnlyWifiSet(Context context) {
        return LocalConfigUtil.getBoolean(context, "cloud_migrate_recover_only_wifi", true);
    }

    /** Whether backing up to the cloud for a migration runs on Wi-Fi only (the default). */
    public static boolean getCloudMigrateBackupOnlyWifiSet(Context context) {
        return LocalConfigUtil.getBoolean(context, "cloud_migrate_backup_only_wifi", true);
    }

    /** The image quality setting: 3 low, 2 high, anything else (the default 1) the original. */
    public static int getImageQuality(Context context) {
        return LocalConfigUtil.getInt(context, "image_quality", 1);
    }
}

package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;

/**
 * Settings of the message, WeChat and transfer backups, stored per account (through the
 * account-keyed LocalConfigUtil this class shares with the contacts backup).
 */
public class ConfigUtil extends com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil {

    /** Transfer list options. */
    public static final class TransConfig {
        /** Whether the transfer list starts in selection mode. */
        public static final boolean SELECTION_MODE = false;

        private TransConfig() {
        }
    }

    /** Whether message backups run on Wi-Fi only (the default). */
    public static boolean getWifiSet(Context context) {
        return LocalConfigUtil.getBoolean(context, "sms_backup_only_wifi", true);
    }

    /** Whether messages are backed up automatically. */
    public static boolean getSMSAutoSyncSeting(Context context) {
        return LocalConfigUtil.getBoolean(context, "sms_auto_sync", false);
    }

    /** Whether WeChat files are backed up on Wi-Fi only (the default). */
    public static boolean getWeChatBackupOnlyWifiSet(Context context) {
        return LocalConfigUtil.getBoolean(context, "wechat_backup_only_wifi", true);
    }

    public static void setWeChatBackupOnlyWifiSet(Context context, boolean onlyWifi) {
        LocalConfigUtil.putBoolean(context, "wechat_backup_only_wifi", onlyWifi);
    }

    /** Whether the user asked not to be reminded of the WeChat backup again. */
    public static boolean getNoPromptWechatBackup(Context context) {
        return LocalConfigUtil.getBoolean(context, "wechat_backup_no_prompt", false);
    }
}

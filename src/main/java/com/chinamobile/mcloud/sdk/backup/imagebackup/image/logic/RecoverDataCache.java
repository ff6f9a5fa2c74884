package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.base.config.Constant;

import java.io.File;

/**
 * Where restored files are saved: the folder the account chose, else the SDK's download folder.
 */
public class RecoverDataCache {

    private static final String KEY_RECOVER_PATH = "recover_download_path";

    private static final RecoverDataCache INSTANCE = new RecoverDataCache();

    private RecoverDataCache() {
    }

    public static RecoverDataCache get() {
        return INSTANCE;
    }

    /** The restore folder, created when missing. */
    public String getDownloadPath(Context context) {
        String path = LocalConfigUtil.getString(context, KEY_RECOVER_PATH, Constant.MCS_DOWNLOAD_PATH);
        if (path == null || path.length() == 0) {
            path = Constant.MCS_DOWNLOAD_PATH;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}

package com.chinamobile.mcloud.sdk.backup.imagebackup.image.util;

import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.backup.auto.BackupTask;
import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransferDataManager;

import java.util.List;

/**
 * The pending automatic backups of the picture and video catalogs, kept in the transfer manager
 * database so they survive a restart.
 */
public final class TransManagerUtil {

    private static TransferDataManager manager;

    private TransManagerUtil() {
    }

    private static synchronized TransferDataManager getManager(Context context) {
        if (manager == null) {
            manager = new TransferDataManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return manager;
    }

    /** Records a pending automatic backup of the file into the catalog batchId. */
    public static void addAutoTask(Context context, String path, String batchId) {
        getManager(context).addAutoTask(path, batchId);
    }

    /** The pending automatic backups of the catalog batchId not yet done. */
    public static List<BackupTask> load(Context context, String batchId) {
        return getManager(context).load(batchId);
    }
}

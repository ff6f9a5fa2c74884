package com.chinamobile.mcloud.sdk.trans;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.chinamobile.mcloud.sdk.backup.imagebackup.manager.TransferDataManager;
import com.chinamobile.mcloud.sdk.backup.wechat.DisplayConstants;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's handle on its transfers: started once with the application, it counts the transfers
 * still to do and clears the files the transfers leave behind.
 */
public final class TransferUtil {

    /** Runs the transfer queries off the main thread. */
    public static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private static TransferDataManager dataManager;

    private TransferUtil() {
    }

    public static synchronized void init(Application application) {
        if (dataManager == null) {
            dataManager = new TransferDataManager(application);
        }
    }

    /** Transfers recorded and not finished yet; 0 before init. */
    public static int getTransferCount() {
        TransferDataManager manager;
        synchronized (TransferUtil.class) {
            manager = dataManager;
        }
        if (manager == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = manager.getReadableDatabase().rawQuery("SELECT count(*) FROM "
                    + TransferDataManager.TRANSFER_TABLE_NAME + " WHERE " + TransferDataManager.FINISH + " = ?",
                    new String[]{"0"});
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Deletes the temporary files of the transfers (thumbnails, compressed copies). */
    public static void clearTransferCache(Context context) {
        deleteChildren(new File(DisplayConstants.TEMP_PATH));
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }
}

/*
 * Keeps the transfer records in the database of one TransferDataManager, created by init, and
 * offers counting, adding, finishing, listing and clearing of those records, plus removal of
 * leftover temporary files. Each record method takes the manager under the class lock and then
 * works without the lock. Each returns 0, -1, an empty list or nothing when init has not run.
 * Records added here start with ISAUTO 0 and FINISH 0 until finishTask sets FINISH to 1. Listing
 * and clearing look only at records with ISAUTO 0.
 */
package com.chinamobile.mcloud.sdk.trans;

import android.app.Application;
import android.content.ContentValues;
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

    /**
     * Set once by init and read by every record method. It is null until init runs.
     */
    private static TransferDataManager dataManager;

    private TransferUtil() {
    }

    /**
     * Synchronized so concurrent calls create only one manager. Later calls keep the first manager
     * and ignore their argument.
     */
    public static synchronized void init(Application application) {
        if (dataManager == null) {
            dataManager = new TransferDataManager(application);
        }
    }

    /** Transfers recorded and not finished yet; 0 before init. */
    public static int getTransferCount() {
        TransferDataManager manager;
        // The lock is held only while reading the field; the query itself runs outside it.
        synchronized (TransferUtil.class) {
            manager = dataManager;
        }
        if (manager == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            // Counts every unfinished record, automatic ones included. getTasks and clearFinished,
            // by contrast, only consider records with ISAUTO 0.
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

    /**
     * Records a transfer still to do (taskType 0 upload, 1 download) and gives its row id, -1
     * before init.
     */
    public static long addTask(int taskType, String contentId, String localPath, String sourcePath) {
        TransferDataManager manager;
        synchronized (TransferUtil.class) {
            manager = dataManager;
        }
        if (manager == null) {
            return -1;
        }
        // A new record starts unfinished, unsuccessful and at progress 0, with ISAUTO 0 so that
        // getTasks lists it.
        ContentValues values = new ContentValues();
        values.put(TransferDataManager.TASK_TYPE, taskType);
        values.put(TransferDataManager.ISAUTO, 0);
        values.put(TransferDataManager.CONTENT_ID, contentId);
        values.put(TransferDataManager.LOCAL_PATH, localPath);
        values.put(TransferDataManager.SOURCE_PATH, sourcePath);
        values.put(TransferDataManager.FINISH, 0);
        values.put(TransferDataManager.SUCCESS, 0);
        values.put(TransferDataManager.PROGRESS, 0);
        // The row id returned here is the key that finishTask later needs. SQLite's insert gives
        // -1 when the row could not be added.
        return manager.getWritableDatabase().insert(TransferDataManager.TRANSFER_TABLE_NAME, null, values);
    }

    /** Marks a recorded transfer done, with its outcome. */
    public static void finishTask(long rowId, boolean success) {
        TransferDataManager manager;
        synchronized (TransferUtil.class) {
            manager = dataManager;
        }
        // A negative id, such as the -1 that addTask returns before init, is ignored.
        if (manager == null || rowId < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(TransferDataManager.FINISH, 1);
        values.put(TransferDataManager.SUCCESS, success ? 1 : 0);
        // Progress is set to 100 for a success and back to 0 for a failure.
        values.put(TransferDataManager.PROGRESS, success ? 100 : 0);
        // The update matches by _id, so an id with no row changes nothing.
        manager.getWritableDatabase().update(TransferDataManager.TRANSFER_TABLE_NAME, values, "_id = ?",
                new String[]{String.valueOf(rowId)});
    }

    /** The recorded transfers of one kind (0 upload, 1 download), newest first. */
    public static java.util.List<TransferTask> getTasks(int taskType) {
        java.util.List<TransferTask> tasks = new java.util.ArrayList<>();
        TransferDataManager manager;
        synchronized (TransferUtil.class) {
            manager = dataManager;
        }
        if (manager == null) {
            return tasks;
        }
        Cursor cursor = null;
        try {
            // Selects only manual records (ISAUTO 0) of the given kind, highest _id first.
            cursor = manager.getReadableDatabase().rawQuery("SELECT _id, " + TransferDataManager.LOCAL_PATH + ", "
                    + TransferDataManager.SOURCE_PATH + ", " + TransferDataManager.FINISH + ", " + TransferDataManager.SUCCESS
                    + " FROM " + TransferDataManager.TRANSFER_TABLE_NAME + " WHERE " + TransferDataManager.TASK_TYPE
                    + " = ? AND " + TransferDataManager.ISAUTO + " = ? ORDER BY _id DESC", new String[]{String.valueOf(taskType), "0"});
            while (cursor.moveToNext()) {
                TransferTask task = new TransferTask();
                task.id = cursor.getLong(0);
                task.localPath = cursor.getString(1);
                // The shown name comes from the SOURCE_PATH column, not from the local path.
                task.name = cursor.getString(2);
                // The flags are read as text and compared with "1", so any other stored value
                // counts as false.
                task.finish = "1".equals(cursor.getString(3));
                task.success = "1".equals(cursor.getString(4));
                tasks.add(task);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /** Drops the finished transfers of one kind from the record. */
    public static void clearFinished(int taskType) {
        TransferDataManager manager;
        synchronized (TransferUtil.class) {
            manager = dataManager;
        }
        if (manager == null) {
            return;
        }
        // Removes only finished manual records of the given kind. Unfinished ones stay and are
        // still counted by getTransferCount.
        manager.getWritableDatabase().delete(TransferDataManager.TRANSFER_TABLE_NAME, TransferDataManager.TASK_TYPE
                + " = ? AND " + TransferDataManager.ISAUTO + " = ? AND " + TransferDataManager.FINISH + " = ?",
                new String[]{String.valueOf(taskType), "0", "1"});
    }

    /** One recorded transfer, as the transfer list shows it. */
    public static class TransferTask {
        public long id;
        public String name;
        public String localPath;
        public boolean finish;
        public boolean success;
    }

    /** Deletes the temporary files of the transfers (thumbnails, compressed copies). */
    public static void clearTransferCache(Context context) {
        // Only the contents of the temporary path are removed; the folder itself stays. The
        // context argument is not used.
        deleteChildren(new File(DisplayConstants.TEMP_PATH));
    }

    private static void deleteChildren(File dir) {
        // listFiles gives null for a missing path or a non-directory, which ends that branch of
        // the recursion.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory's children are deleted first because a directory can only be removed
                // once it is empty. Failed deletions are ignored.
                deleteChildren(file);
            }
            file.delete();
        }
    }
}

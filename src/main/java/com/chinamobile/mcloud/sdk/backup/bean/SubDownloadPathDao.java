/*
 * Keeps, for each phone number, where a cloud content item was saved locally, in the
 * DownloadPath_TB table of the helper returned by DBSubHelper.getInstance. One shared instance is
 * handed out per msisdn and is rebuilt when the number changes. Reads go through getDownloadFile,
 * which drops a row once neither its file nor its preview exists on disk. saveDownloadFile uses
 * that same lookup to choose between updating and inserting. The public methods are synchronized
 * on the instance, so a save's lookup and its write do not interleave with other calls on it.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.db.DBSubHelper;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.api.patch.util.FileUtil;

public class SubDownloadPathDao implements ISubDownloadPathDao {
    private static final String TAG = "DownloadPathDao";

    /**
     * Helper bound to the msisdn given at construction; every query and write in this class goes
     * through its writable database.
     */
    private DBSubHelper dbHelper;
    private Context context;
    private String msisdn;

    private void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    private SubDownloadPathDao(Context context,String msisdn) {
        this.context = context;
        this.msisdn = msisdn;
        dbHelper = DBSubHelper.getInstance(context,msisdn);
    }

    private static SubDownloadPathDao mDownloadPathDao = null;

    /**
     * Returns the cached instance while the msisdn matches. A different number replaces it, and
     * references taken earlier keep pointing at the old number's helper.
     */
    public static ISubDownloadPathDao getInstance(Context context,String msisdn) {
        if(mDownloadPathDao == null|| (!msisdn.equals(mDownloadPathDao.msisdn))) {// 号码变化时重新创建
            mDownloadPathDao = new SubDownloadPathDao(context,msisdn);
        }
        return mDownloadPathDao;
    }



    /**
     * 更新本地下载文件路径
     *
     * @param downloadFile
     * @param db
     */
    private void updataDownloadFile(DownloadFile downloadFile, SQLiteDatabase db) {
        // Each non-null path is written in its own update keyed by content id, so a null in either
        // field leaves the stored value unchanged rather than clearing it.
        if (downloadFile.getDownloadPath() != null) {
            ContentValues values = new ContentValues();
            values.put("path", downloadFile.getDownloadPath());

            db.update("DownloadPath_TB", values, "id=?", new String[]{downloadFile.getContentId()});
        }
        if (downloadFile.getPreviewPath() != null) {
            ContentValues values = new ContentValues();
            values.put("preview_path", downloadFile.getPreviewPath());

            db.update("DownloadPath_TB", values, "id=?", new String[]{downloadFile.getContentId()});
        }
        LogUtil.d(TAG, "update table = DownloadPath_TB ; catalogId = "
                + downloadFile.getContentId());
    }

    @Override
    public synchronized void deleteById(String id) {
        // Delegates to the private overload with a writable database.
        deleteById(id, dbHelper.getWritableDatabase());
    }

    @Override
    public synchronized DownloadFile getDownloadFile(String id) {
        DownloadFile downloadFile = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = "id=?";
        String[] selectionArgs = {id};
        Cursor cursor = null;
        try {
            // The positional reads below assume All_Column lists id first, then path, digest,
            // parentId and preview_path in that order.
            cursor = db.query("DownloadPath_TB", ISubDownloadPathDao.All_Column, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String downloadPath = cursor.getString(1);
                String digest = cursor.getString(2);
                String parentId = cursor.getString(3);
                String previewPath = cursor.getString(4);
                // Example: if the path is gone but the preview is still on disk, the row is kept
                // and returned. Only when both are gone is the row deleted, and null is returned.
                if (!FileUtil.exists(downloadPath) && !FileUtil.exists(previewPath)) {//预览图和文件本身都cache掉了的情况下才删除DB记录
                    deleteById(id, db);
                } else {
                    downloadFile = new DownloadFile();
                    downloadFile.setContentId(id);
                    downloadFile.setDigest(digest);
                    downloadFile.setDownloadPath(downloadPath);
                    downloadFile.setParentId(parentId);
                    downloadFile.setPreviewPath(previewPath);
                }
            }
            closeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            closeCursor(cursor);
        }
        return downloadFile;
    }

    @Override
    public synchronized void saveDownloadFile(DownloadFile downloadFile) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Existence is decided through getDownloadFile, which may first delete a stale row; in
        // that case null comes back and a fresh row is inserted.
        if (getDownloadFile(downloadFile.getContentId()) != null) {
            updataDownloadFile(downloadFile, db);
        } else {
            // New rows store all five columns, nulls included, unlike the update path, which skips
            // null paths.
            ContentValues values = new ContentValues();
            values.put("id", downloadFile.getContentId());
            values.put("path", downloadFile.getDownloadPath());
            values.put("digest", downloadFile.getDigest());
            values.put("parentId", downloadFile.getParentId());
            values.put("preview_path", downloadFile.getPreviewPath());

            LogUtil.d(TAG, downloadFile.toString());
            db.insert("DownloadPath_TB", null, values);
        }
    }

    /**
     * Removes every row with this id; an id that is not stored changes nothing.
     */
    private void deleteById(String id, SQLiteDatabase db) {
        db.delete("DownloadPath_TB", "id=?", new String[]{id});
    }
}

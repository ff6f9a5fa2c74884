/*
 * Keeps a per-phone-number SQLite table of upload marks, each row tying an id to a local path, its
 * modification time, digest, parent id and task type, so callers can tell whether a file was
 * already sent. Saving writes two rows: one keyed by the record's id and one keyed by the path
 * itself. Any earlier rows under either key are deleted first. Reads by id or by listing check
 * that the local file still exists and delete rows for a path whose file is gone. The public
 * instance methods are synchronized on the shared instance, so their reads, deletes and writes do
 * not interleave.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.bean.sms.TransferTaskManager;
import com.chinamobile.mcloud.sdk.backup.db.DBStoreHelper;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.UploadFile;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UploadMarkDao implements IUploadMarkDao {

    private static final String TAG = "UploadMarkDao";
    /**
     * The single cached instance, replaced whenever getInstance is called with a different msisdn,
     * so at most one number's DAO is held at a time.
     */
    private static UploadMarkDao uploadMarkDao;
    private Context context = null;
    private String msisdn = null;
    private DBStoreHelper dbHelper = null;

    public static final String _tableName = "UploadMarkDao";

    /**
     * The order here is the index order the cursor readers use: 0 id, 1 path, 2 modifytime, 3
     * digest, 4 parentId, 5 tasktype. Reordering this array shifts every getString, getLong and
     * getInt index below.
     */
    public static final String[] All_Column = new String[]{"id", "path", "modifytime", "digest", "parentId", "tasktype"};

    /**
     * id is the primary key, which is why saveUploadFile deletes by id before inserting; an insert
     * with an id already present would be rejected.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            _tableName + " (" +
            "id Text PRIMARY KEY," +
            "path Text," +
            "modifytime INTEGER," +
            "digest Text," +
            "parentId Text," +
            "tasktype INTEGER" + ")";

    private UploadMarkDao(Context context , String msisdn) {
        this.context = context;
        this.msisdn = msisdn;
        this.dbHelper = DBStoreHelper.getInstance(context,msisdn);
    }

    public static IUploadMarkDao getInstance(Context context, String msisdn) {
        // A new instance is built on first use or when the number changes. msisdn must be non-null
        // or equals throws. Example: calls with A, then B, then A build three instances.
        if (uploadMarkDao == null || !msisdn.equals(uploadMarkDao.msisdn)) {
            // An Activity is swapped for its application context so the long-lived singleton does
            // not keep the Activity alive.
            Context appContext = context instanceof Activity ? context.getApplicationContext() : context;
            uploadMarkDao = new UploadMarkDao(appContext, msisdn);
        }
        return uploadMarkDao;
    }

    /**
     * Looks up by primary key and returns the record only if its local file still exists.
     * Otherwise every row with that path is deleted and null is returned. An empty id gives null
     * without querying.
     */
    public synchronized UploadFile getUploadFileById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        UploadFile uploadFile = null;
        uploadFile = getUploadFile(id, db);
        if (uploadFile != null) {
            String localPath = uploadFile.getPath();
            File file = new File(localPath);
            if (file.exists()) {
                LogUtil.d(TAG, "localPath = " + localPath);
                return uploadFile;
            } else {
                // Deletes by path rather than id, so the companion row keyed by the path is
                // removed as well.
                deleteByFilePath(localPath, db);
                uploadFile = null;
                return uploadFile;
            }
        }
        return uploadFile;
    }

    /**
     * Returns true when the newest row whose path equals the argument has a stored time equal to
     * the file's current lastModified. Failing that, it returns true when the transfer task
     * manager reports a successful task of type 2 for the same string.
     */
    public synchronized boolean isUpload(String pathOrID){
            UploadFile uploadFile = getUploadFile(pathOrID);
            if(uploadFile != null){
                //判断DB中记录的文件的修改时间是否一致，若一致，不上传或下载。
                long lastModified = new File(pathOrID).lastModified();
                if(lastModified == uploadFile.getModifytime()){
                    return true;
                }
            }

            if(TransferTaskManager.getInstance(context).isSucessUploadTask(pathOrID,2)){
                return true;
            }else {
                return false;
            }
    }

    public synchronized void saveUploadMark(UploadFile uploadFile) {
        saveUploadFile(uploadFile);
    }

    public synchronized void deleteById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        deleteById(id, db);
    }

    private void closeCursor(Cursor cursor){
        if(cursor != null){
            cursor.close();
        }
    }

    /**
     * Reads the first row with this id. tasktype is read as a string and parsed, so a SQL NULL
     * becomes 0 instead of throwing.
     */
    private UploadFile getUploadFile(String id ,SQLiteDatabase db) {
        if(TextUtils.isEmpty(id)) {
            return null;
        }
        String where = "id=?";
        String args[] = new String[] { id};
        Cursor cursor = db.query(_tableName, All_Column,
                where, args, null, null, null);
        UploadFile uploadFile = null;
        if (cursor != null && cursor.moveToFirst()) {
            uploadFile = new UploadFile();
            String id_param = cursor.getString(0);
            String path_param = cursor.getString(1);
            long modifyTime = cursor.getLong(2);
            String digest = cursor.getString(3);
            String parentId_param = cursor.getString(4);
            String taskType = cursor.getString(5);
            uploadFile.setId(id_param);
            uploadFile.setPath(path_param);
            uploadFile.setModifytime(modifyTime);
            uploadFile.setDigest(digest);
            uploadFile.setParentId(parentId_param);
            uploadFile.setTaskType(taskType == null ? 0 : Integer.valueOf(taskType));
        }
        closeCursor(cursor);
        return uploadFile;
    }

    /**
     * Looks up by path with newest modifytime first, so when several rows share a path the latest
     * wins. The path-keyed row written by saveUploadFile matches here too, carrying the same
     * modifytime as its id-keyed twin.
     */
    private UploadFile getUploadFile(String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "path=?";
        String args[] = new String[] { path};
        Cursor cursor = db.query(_tableName, All_Column,
                where, args, null, null, "modifytime desc");
        UploadFile uploadFile = null;
        if (cursor != null && cursor.moveToFirst()) {
            uploadFile = new UploadFile();
            String id = cursor.getString(0);
            String localPath = cursor.getString(1);
            long modifyTime = cursor.getLong(2);
            String digest = cursor.getString(3);
            int taskType = cursor.getInt(5);
            uploadFile.setId(id);
            uploadFile.setPath(localPath);
            uploadFile.setModifytime(modifyTime);
            uploadFile.setDigest(digest);
            uploadFile.setTaskType(taskType);
        }
        closeCursor(cursor);
        return uploadFile;
    }

    /**
     * Loads every row into a map keyed by id; because id is the primary key, no entry overwrites
     * another. Path-keyed companion rows appear as entries of their own.
     */
    private Map<String, UploadFile> getUploadFiles(SQLiteDatabase db) {
        Map<String, UploadFile> downFileMap = new HashMap<String, UploadFile>();
        Cursor cursor = db.query(_tableName, All_Column, null,
                null, null, null, null);
        UploadFile uploadFile = null;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                uploadFile = new UploadFile();
                String id = cursor.getString(0);
                String localPath = cursor.getString(1);
                long modifyTime = cursor.getLong(2);
                String digest = cursor.getString(3);
                String parentId = cursor.getString(4);
                int taskType = cursor.getInt(5);
                uploadFile.setId(id);
                uploadFile.setPath(localPath);
                uploadFile.setModifytime(modifyTime);
                uploadFile.setDigest(digest);
                uploadFile.setParentId(parentId);
                uploadFile.setTaskType(taskType);
                downFileMap.put(id, uploadFile);
            } while (cursor.moveToNext());
        }
        closeCursor(cursor);
        return downFileMap;
    }

    /**
     * Drops entries whose local file is gone, both from the returned map and, by path, from the
     * table.
     */
    public synchronized Map<String, UploadFile> getUploadFiles() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Map<String, UploadFile> downFileMap = getUploadFiles(db);
        Iterator<Map.Entry<String, UploadFile>> found = downFileMap.entrySet().iterator();
        while (found.hasNext()) {
            Map.Entry<String, UploadFile> entry = found.next();
            String localPath = entry.getValue().getPath();
            File file = new File(localPath);
            if (!file.exists()) {
                // Iterator.remove lets the map shrink during iteration without a
                // ConcurrentModificationException.
                found.remove();
                deleteByFilePath(localPath, db);
            }
        }
        return downFileMap;
    }

    private void deleteById(String id ,SQLiteDatabase db) {
        db.delete(_tableName, "id=?", new String[] {id });
    }

    private void deleteByFilePath(String path, SQLiteDatabase db) {
        db.delete(_tableName, "path=?", new String[]{path});
    }

    /**
     * Replaces both rows for the file. The full record goes under its id, and a short record goes
     * under its path holding only id, path and modifytime. This gives a later isUpload lookup by
     * path a time to compare.
     */
    private void saveUploadFile(UploadFile downFile) {
        ContentValues cv = new ContentValues();
        cv.put("id", downFile.getId());
        cv.put("path", downFile.getPath());
        cv.put("modifytime", downFile.getModifytime());
        cv.put("digest", downFile.getDigest());
        cv.put("parentId", downFile.getParentId());
        cv.put("tasktype", downFile.getTaskType());

        // second record keyed by the local path
        ContentValues cv_localPath = new ContentValues();
        cv_localPath.put("id", downFile.getPath());
        cv_localPath.put("path", downFile.getPath());
        cv_localPath.put("modifytime", downFile.getModifytime());

        if (dbHelper == null) {
            dbHelper = DBStoreHelper.getInstance(context,msisdn);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Both deletes run before the inserts so neither insert meets an existing primary key;
        // this makes repeated saves of the same file replace rather than fail.
        deleteById(downFile.getId() ,db);
        deleteById(downFile.getPath() ,db);
        db.insert(_tableName, null, cv);
        db.insert(_tableName, null, cv_localPath);
    }

}

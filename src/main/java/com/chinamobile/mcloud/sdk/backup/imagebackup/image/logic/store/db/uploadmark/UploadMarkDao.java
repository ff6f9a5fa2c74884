/*
 * Keeps a per-account SQLite table that records which local image files have been uploaded, and
 * answers whether a file still needs uploading. One shared instance serves one msisdn and opens
 * its database through DBStoreHelper; asking for a different msisdn replaces the instance. Each
 * save writes two rows: one keyed by the cloud id with all fields, and one keyed by the local path
 * with only the path and modify time. Lookups by path compare the stored modify time with the
 * file's current one. Reads by id or over the whole table drop rows whose local file no longer
 * exists.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db.uploadmark;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.UploadFile;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db.DBStoreHelper;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 定时备份的上传云盘的上传数据记录信息的Dao
 */
public class UploadMarkDao implements IUploadMarkDao {
    private static final String TAG = "UploadMarkDao";
    private String msisdn;
    private DBStoreHelper dbHelper;
    private Context context;
    /**
     * The single shared instance, which is replaced rather than reused whenever getInstance is
     * called with a different msisdn.
     */
    private static UploadMarkDao uploadMarkDao = null;
    private UploadMarkDao(Context context, String msisdn) {
        this.context = context;
        this.msisdn = msisdn;
        dbHelper = DBStoreHelper.getInstance(context, msisdn);
    }

    public static synchronized IUploadMarkDao getInstance(Context context, String msisdn) {
        // Example: after getInstance(ctx, "A"), another call with "A" returns the same object,
        // while a call with "B" builds a new one bound to B's database and drops the old one.
        if (uploadMarkDao == null || !msisdn.equals(uploadMarkDao.msisdn)) {
            if (context instanceof Activity) {//由于使用单例，不使用activity中的context，否则内存泄漏
                context = context.getApplicationContext();
            }
            uploadMarkDao = new UploadMarkDao(context, msisdn);
        }
        return uploadMarkDao;
    }
    /** 定时备份的上传云盘的上传数据记录信息表 */
    public static final String _tableName = "UploadMarkDao";
    /**
     * id is the primary key and holds either the cloud id or, for the companion row, the local
     * path itself.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + _tableName
            + " (id Text PRIMARY KEY," //Text类型存储
            + "path Text,"
            + "modifytime INTEGER,"//INTEGER定义的字段存储int long short
            + "digest Text,"
            + "parentId Text,"
            + "tasktype INTEGER)";
    /**
     * Order matters: reads fetch columns by index 0 to 5 in this order, and writes take column
     * names from these positions.
     */
    public static final String[] All_Column = new String[]{
            "id", "path" , "modifytime", "digest", "parentId", "tasktype"
    };
    /**
     * @Title: getUploadFiles
     * @Description: 获取所有的上传文件
     * @return Map<String,UploadFile>
     */
    @Override
    public synchronized Map<String,UploadFile> getUploadFiles() {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Map keys come from the id column, so a saved file appears twice: once under its cloud id
        // and once under its path.
        Map<String,UploadFile> uploadFiles = getUploadFiles(database);
        Set<Map.Entry<String,UploadFile>> entrySet = uploadFiles.entrySet();
        Iterator<Map.Entry<String, UploadFile>> iterator = entrySet
                .iterator();
        while (iterator.hasNext()) {
            UploadFile uploadFile = iterator.next().getValue();
            String path = uploadFile.getPath();
            boolean exist = new File(path).exists();
            if (!exist) {// 本地文件不存在时删除对应记录
                // Removing through the iterator keeps the loop valid. deleteByFilePath clears both
                // rows for the path, and the sibling map entry is removed when the loop reaches
                // it, since it has the same missing path.
                iterator.remove();
                deleteByFilePath(path,database);
            }
        }
        return uploadFiles;
    }

    /**
     * @Title: getUploadFileById
     * @Description: 通过id获取对应的上传记录
     * @param id
     *            本地目录或identity
     * @return UploadFile
     */
    @Override
    public synchronized UploadFile getUploadFileById(String id) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Returns null for an empty id or when no row matches.
        UploadFile uploadFile = getUploadFile(id, database);
        if (uploadFile != null) {
            String localPath = uploadFile.getPath();
            boolean exist = new File(localPath).exists();
            if (exist) {
                Logger.d(TAG,"localPath = " + localPath);
                return uploadFile;
            }
            // The record points at a local file that is gone, so every row with that path is
            // purged and the caller gets null.
            deleteByFilePath(localPath,database);
        }
        return null;
    }

    /**
     * @Title: isUpload
     * @Description: 判断本地文件是否成功上传
     * @param path
     * @return boolean
     */
    @Override
    public synchronized boolean isUpload(String path) {
        // Looks up by the path column, not by id.
        UploadFile uploadFile = getUploadFile(path);

        // A file counts as uploaded only if its current lastModified equals the stored time.
        // Editing the file after upload changes that time, so the result becomes false and the
        // file is treated as not uploaded.
        return uploadFile != null
                && new File(path).lastModified() == uploadFile.getModifytime();
    }

    /**
     * @Title: saveUploadMark
     * @Description: 保存文件上传记录
     * @param file
     */
    @Override
    public synchronized void saveUploadMark(UploadFile file) {
        saveUploadFile(file);
    }

    /**
     * @Title: deleteById
     * @Description: 通过id删除文件上传记录
     * @param id
     */
    @Override
    public synchronized void deleteById(String id) {
        deleteById(id,dbHelper.getWritableDatabase());
    }
    private void saveUploadFile(UploadFile file) {
        ContentValues cv = new ContentValues();
        cv.put(All_Column[0], file.getId());
        cv.put(All_Column[1], file.getPath());
        cv.put(All_Column[2], file.getModifytime());
        cv.put(All_Column[3], file.getDigest());
        cv.put(All_Column[4], file.getParentId());
        cv.put(All_Column[5], file.getTaskType());

        // Companion row keyed by path; digest, parentId and tasktype are left out, so they are
        // stored as null.
        ContentValues cvPath = new ContentValues();
        cvPath.put(All_Column[0], file.getPath());
        cvPath.put(All_Column[1], file.getPath());
        cvPath.put(All_Column[2], file.getModifytime());
        if(dbHelper == null){
            dbHelper = DBStoreHelper.getInstance(context,msisdn);
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Both keys are cleared first because id is the primary key. Without this, re-saving a
        // file would make the inserts be rejected on the existing rows.
        deleteById(file.getId(),database);
        deleteById(file.getPath(),database);
        // Example: id "c1", path "/x/a.jpg" and time 1000 give the rows ("c1", "/x/a.jpg", 1000,
        // digest, parentId, type) and ("/x/a.jpg", "/x/a.jpg", 1000, null, null, null).
        database.insert(_tableName, null, cv);
        database.insert(_tableName, null, cvPath);
    }

    private void deleteById(String id,SQLiteDatabase database) {
        database.delete(_tableName, All_Column[0] + "=?",
                new String[] { id });
    }

    /**
     * Matches on the path column, so it removes both the id-keyed row and the path-keyed row of a
     * file.
     */
    private void deleteByFilePath(String path,SQLiteDatabase database) {
        database.delete(_tableName, All_Column[1] + "=?",
                new String[] { path });
    }

    private UploadFile getUploadFile(String path) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Sorted newest modifytime first, so the most recent row for a path is used. The two rows
        // written by one save have equal times, so either of them can come first.
        Cursor cursor = database.query(_tableName, All_Column, All_Column[1]
                        + "=?", new String[] { path }, null, null,
                All_Column[2] + " desc");
        UploadFile uploadFile = null;
        if (cursor != null && cursor.moveToFirst()) {
            uploadFile = new UploadFile();
            String id = cursor.getString(0);
            String localPath = cursor.getString(1);
            long modifytime = cursor.getLong(2);
            String digest = cursor.getString(3);
            String parentId = cursor.getString(4);
            int tasktype = cursor.getInt(5);
            uploadFile.setId(id);
            uploadFile.setPath(localPath);
            uploadFile.setModifytime(modifytime);
            uploadFile.setDigest(digest);
            uploadFile.setParentId(parentId);
            uploadFile.setTaskType(tasktype);
        }
        closeCursor(cursor);
        return uploadFile;
    }

    /**
     * The returned object's id is the argument, not a value read from the cursor; for a path-keyed
     * row that id is the path.
     */
    private UploadFile getUploadFile(String id, SQLiteDatabase database) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        Cursor cursor = database.query(_tableName, All_Column,
                All_Column[0] + "=?", new String[] { id }, null, null, null);
        UploadFile uploadFile = null;
        if (cursor != null && cursor.moveToFirst()) {
            uploadFile = new UploadFile();
            String localPath = cursor.getString(1);
            long modifytime = cursor.getLong(2);
            String digest = cursor.getString(3);
            String parentId = cursor.getString(4);
            // 以路径为id的记录没有tasktype，按0读取
            int tasktype = cursor.getInt(5);

            uploadFile.setId(id);
            uploadFile.setPath(localPath);
            uploadFile.setModifytime(modifytime);
            uploadFile.setDigest(digest);
            uploadFile.setParentId(parentId);
            uploadFile.setTaskType(tasktype);
        }
        closeCursor(cursor);
        return uploadFile;
    }

    private Map<String,UploadFile> getUploadFiles(SQLiteDatabase database) {
        // Reads every row with no filter; an empty table gives an empty map.
        Cursor cursor = database.query(_tableName, All_Column, null, null,
                null, null, null);
        Map<String,UploadFile> map = new HashMap<String,UploadFile>();
        if (cursor != null && cursor.moveToFirst()) {
            do{
                UploadFile uploadFile = new UploadFile();
                String id = cursor.getString(0);
                String path = cursor.getString(1);
                long modifytime = cursor.getLong(2);
                String digest = cursor.getString(3);
                String parentId = cursor.getString(4);
                int tasktype = cursor.getInt(5);
                uploadFile.setId(id);
                uploadFile.setPath(path);
                uploadFile.setModifytime(modifytime);
                uploadFile.setDigest(digest);
                uploadFile.setParentId(parentId);
                uploadFile.setTaskType(tasktype);
                map.put(id,uploadFile);
            }while (cursor.moveToNext());

        }
        closeCursor(cursor);
        return map;
    }
    /**
     * Accepts a null cursor so callers can close without checking.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}

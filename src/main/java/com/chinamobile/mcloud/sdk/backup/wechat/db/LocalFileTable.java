/*
 * Keeps per-file backup records in the SQLite table local_file. Each row ties a local path to a
 * root catalog id, a last-modify time, an optional digest, an upload state, a status and a type.
 * Every method is static and gets its database through BaseTable. Readers build parameterized
 * selections, map rows through cursorToLocalDirInfo or cursorToFileBase, and close the cursor in
 * finally. Manual-backup rows carry fileType 1: they are inserted, then listed or counted while
 * their state or status is not 1, and finally cleared by cancelUnUploadFileOfManualBackup. Three
 * of the four insertLocalFile overloads are synchronized on the class; the other methods are not.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.chinamobile.mcloud.sdk.backup.wechat.bean.FileBase;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.LocalFileInfo;
import com.huawei.mcs.api.patch.util.DigestUtil;
import com.huawei.tep.utils.FileInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalFileTable extends BaseTable {
    private static final String TAG = "LocalFileTable";

    public static final String TABLE_NAME = "local_file";

    /**
     * The path column has no unique constraint, so one path can occur in several rows. Lookups by
     * path take the first row the cursor returns, while deletes and updates by path affect every
     * matching row. fileState, fileStatus and fileType default to 0 when an insert leaves them
     * out.
     */
    public static final String CREATE_SQL = "create table " + TABLE_NAME + "("
            + "_id INTEGER primary key autoincrement,"
            + Column.ROOT_CATALOG_ID + " text,"
            + Column.PATH + " text,"
            + Column.LAST_MODIFY_TIME + " integer,"
            + Column.FILE_STATE + " integer default 0,"
            + Column.FILE_STATUS + " integer default 0,"
            + Column.FILE_TYPE + " integer default 0,"
            + Column.DIGEST + " text)";
    /**
     * fileState列的值
     */
    public interface FileState {
        /**
         * A row counts as backed up only when fileState equals UPLOAD_SUCCESSED.
         * getHasBackupCount, getBackupedCount and isBackup all test for exactly that value.
         */
        int UPLOAD_NOT = 0;
        int UPLOAD_SUCCESSED = 1;
        int UPLOAD_FILTER = 2;
    }
    /**
     * local_file表的列
     */
    interface Column extends BaseColumns {
        String ROOT_CATALOG_ID = "rootCatalogId";
        String PATH = "path";
        String LAST_MODIFY_TIME = "lastModifyTime";
        String FILE_STATE = "fileState";
        String DIGEST = "digest";
        String FILE_TYPE="fileType";//0:普通上传;1:手动上传
        String FILE_STATUS="fileStatus";
    }

    /**
     * The cursor converters look columns up by name, so the order of this array does not affect
     * how rows are read.
     */
    public static final String[] ALL_COLUMNS = {
            Column._ID,
            Column.ROOT_CATALOG_ID,
            Column.PATH,
            Column.LAST_MODIFY_TIME,
            Column.FILE_STATE,
            Column.DIGEST,
            Column.FILE_TYPE,
            Column.FILE_STATUS
    };

    /**
     * SQLiteDatabase.insert returns -1 on failure, so the result is true only when a row id was
     * actually assigned. The digest is not written, so it stays NULL.
     */
    public static synchronized boolean insertLocalFile(Context context, String catalogId, String path, int state,
                                          long lastModifyTime, int fileType, int status) {
        ContentValues values = new ContentValues();
        values.put(Column.ROOT_CATALOG_ID, catalogId);
        values.put(Column.LAST_MODIFY_TIME, lastModifyTime);
        values.put(Column.PATH, path);
        values.put(Column.FILE_STATE, state);
        values.put(Column.FILE_TYPE, fileType);
        values.put(Column.FILE_STATUS, status);

        SQLiteDatabase db = BaseTable.getWritableDatabase(context);

        long resultId = db.insert(TABLE_NAME, null, values);

        return (resultId > 0);
    }

    public static List<LocalFileInfo> getListByRoot(Context context, String rootId) {
        // If the query throws, lstResult is still null and null is returned. If a row conversion
        // throws later, the rows already read are returned.
        List<LocalFileInfo> lstResult = null;

        SQLiteDatabase db = BaseTable.getReadableDatabase(context);
        String sel = LocalFileTable.Column.ROOT_CATALOG_ID + "=?";
        String[] selArgs = {rootId};

        Cursor cur = null;
        try {
            cur = db.query(TABLE_NAME, ALL_COLUMNS, sel, selArgs, null, null, null);
            // The capacity of 1000 only presizes the list and does not cap how many rows are
            // returned.
            lstResult = new ArrayList<LocalFileInfo>(1000);
            if (cur != null && cur.moveToFirst()) {
                do {
                    LocalFileInfo fileInfo = cursorToLocalDirInfo(cur);
                    lstResult.add(fileInfo);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }

        return lstResult;
    }

    /**
     * The state is passed as a String because selection arguments are strings. getHasBackupCount
     * turns UPLOAD_SUCCESSED into "1" before calling this. Only _id is selected, since the row
     * count is the only thing used.
     */
    public static int getBackupFileCountByState(Context mContext, String state){
        SQLiteDatabase db = BaseTable.getReadableDatabase(mContext);
        String sel = Column.FILE_STATE + "=?";
        String[] selArgs = {state};

        Cursor cur = null;
        try {
            cur = db.query(LocalFileTable.TABLE_NAME, new String[] {LocalFileTable.Column._ID}, sel, selArgs, null, null, null);
            if(null==cur){
                return  0;
            }
            return cur.getCount();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            BaseTable.closeCursor(cur);
        }

        return 0;
    }

    public static int getHasBackupCount(Context mContext) {
        return getBackupFileCountByState(mContext, LocalFileTable.FileState.UPLOAD_SUCCESSED+"");
    }

    /**
     * Counts manual-backup files whose state or status is not yet 1.
     * @param mContext
     * @return
     */
    public static int getUnUploadManualBackupFilesCount(Context mContext) {
        SQLiteDatabase db = BaseTable.getReadableDatabase(mContext);
        // The selection matches manual rows whose state is not 1 or whose status is not 1. The
        // three arguments fill the placeholders in order: state, status, type. For example, a type
        // 1 row with state 1 and status 0 is counted, and a type 1 row with state 1 and status 1
        // is not.
        String strSelectColumn = "(" + LocalFileTable.Column.FILE_STATE+"!=? OR " + LocalFileTable.Column.FILE_STATUS+"!=?)";
        strSelectColumn += " AND " + LocalFileTable.Column.FILE_TYPE+"==?";
        String[] selectionArgs = new String[] { LocalFileTable.FileState.UPLOAD_SUCCESSED +"", "1", "1" };
        Cursor cursor = null;
        try {
            cursor =  db.query(TABLE_NAME, ALL_COLUMNS, strSelectColumn, selectionArgs, null, null, null);
            if(null==cursor){
                return  0;
            }
            return cursor.getCount();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            BaseTable.closeCursor(cursor);
        }

        return 0;
    }

    /**
     * Uses the same selection as getUnUploadManualBackupFilesCount, so the size of this list
     * matches that count for the same table contents. Returns null only if the query itself
     * throws.
     */
    public static List<FileBase> getUnUploadManualBackupFiles(Context mContext) {
        List<FileBase> lstResult = null;
        SQLiteDatabase db = BaseTable.getReadableDatabase(mContext);
        String strSelectColumn = "(" + LocalFileTable.Column.FILE_STATE+"!=? OR " + LocalFileTable.Column.FILE_STATUS+"!=?)";
        strSelectColumn += " AND " + LocalFileTable.Column.FILE_TYPE+"==?";
        String[] selectionArgs = new String[] { LocalFileTable.FileState.UPLOAD_SUCCESSED+"", "1", "1"};

        Cursor cur = null;
        try {
            cur = db.query(TABLE_NAME, ALL_COLUMNS, strSelectColumn, selectionArgs, null, null, null);
            lstResult = new ArrayList<>(1000);
            if (cur != null && cur.moveToFirst()) {
                do {
                    FileBase localFileInfo = LocalFileTable.cursorToFileBase(cur);
                    lstResult.add(localFileInfo);
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cur);
        }

        return lstResult;
    }

    /**
     * Ends a manual backup in two separate statements that are not wrapped in a transaction.
     * First, manual rows still at state 0 are deleted. Then manual rows at state 1 get status 1,
     * so the unuploaded-manual selection no longer matches them. Manual rows in any other state
     * are left alone. For example, 3 pending rows and 2 uploaded rows give 3 deletions plus 2
     * updates, and 5 is returned.
     */
    public static int cancelUnUploadFileOfManualBackup(Context mContext){
        SQLiteDatabase db = BaseTable.getWritableDatabase(mContext);

        //Delete the manual-backup files that have not been uploaded.
        String strWhere = LocalFileTable.Column.FILE_STATE+"==? AND " + LocalFileTable.Column.FILE_TYPE+"=?";
        String[] whereArgs = new String[] { "0", "1" };
        int delete = db.delete(TABLE_NAME, strWhere, whereArgs);

        // Uploaded manual-backup files are kept and their status is set to 1.
        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalFileTable.Column.FILE_STATUS,1);
        strWhere = LocalFileTable.Column.FILE_STATE+"==? AND " + LocalFileTable.Column.FILE_TYPE+"=?";
        whereArgs = new String[] { "1", "1" };
        int update = db.update(TABLE_NAME, contentValues, strWhere, whereArgs);
        return delete+update;
    }

    /**
     * Matches on path alone and returns the first matching row, or null when no row matches or the
     * query throws. Exceptions are printed, not rethrown.
     */
    public static LocalFileInfo getLocalFile(Context context, String fullPath, int FileType){
        SQLiteDatabase db = BaseTable.getReadableDatabase(context);
        String sel = LocalFileTable.Column.PATH + "=?";
        String[] selArgs = {fullPath};

        Cursor cur = null;
        try {
            cur = db.query(TABLE_NAME, ALL_COLUMNS, sel, selArgs,
                    null, null, null);
            if (cur != null && cur.moveToFirst()) {
                LocalFileInfo localFileInfo = cursorToLocalDirInfo(cur);
                return localFileInfo;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            closeCursor(cur);
        }
        return null;
    }

    /**
     * Uses the same path-only lookup, so isBackup and other callers get the first row for the path
     * across all catalogs.
     */
    public static LocalFileInfo getLocalFile(Context context, String fullPath) {
        return getLocalFile(context, fullPath, -1);
    }

    /**
     * Narrows the lookup to one catalog. This overload has no catch block, so a query exception
     * reaches the caller after the cursor is closed.
     */
    public static LocalFileInfo getLocalFile(Context context, String path, String catalogId) {
        SQLiteDatabase db = BaseTable.getReadableDatabase(context);
        String sel = LocalFileTable.Column.ROOT_CATALOG_ID + "=? and " + LocalFileTable.Column.PATH
                + "=?";
        String[] selArgs = {catalogId, path};

        Cursor cur = null;
        try {
            cur = db.query(TABLE_NAME, ALL_COLUMNS, sel, selArgs, null, null, null);

            if (cur != null && cur.moveToFirst()) {
                LocalFileInfo localFileInfo = cursorToLocalDirInfo(cur);
                return localFileInfo;
            }
        } finally {
            closeCursor(cur);
        }
        return null;
    }

    /**
     * Deletes every row whose path matches exactly, whatever its type or catalog, and returns the
     * number of rows removed. The row is matched as stored; nested paths are not affected.
     */
    public static int deleteLocalDir(Context context, String fullPath) {
        SQLiteDatabase db = BaseTable.getWritableDatabase(context);
        String strWhere = LocalFileTable.Column.PATH + "=?";
        String[] whereArgs = new String[] {fullPath};

        return db.delete(TABLE_NAME, strWhere, whereArgs);
    }

    /**
     * Only rows with this path and this fileType are removed. The type is turned into a string to
     * fill the placeholder.
     */
    public static int deleteFile(Context context, String fullPath, int fileType) {
        SQLiteDatabase db = BaseTable.getWritableDatabase(context);
        String strWhere = LocalFileTable.Column.PATH + "==? AND " + LocalFileTable.Column.FILE_TYPE + "=?";
        String[] whereArgs = new String[] {fullPath, fileType + ""};

        return db.delete(TABLE_NAME, strWhere, whereArgs);
    }

    /**
     * In SQLite "==" and "=" compare the same way, so this removes the same rows as
     * deleteLocalDir.
     */
    public static int deleteFileByPath(Context context, String fullPath) {
        SQLiteDatabase db = BaseTable.getWritableDatabase(context);
        String strWhere = LocalFileTable.Column.PATH + "==?";
        String[] whereArgs = new String[] {fullPath};

        return db.delete(TABLE_NAME, strWhere, whereArgs);
    }

    /**
     * Clears every record of one root catalog, whatever the rows' state or type.
     */
    public static int deleteDirsByRootCatalogID(Context context, String rootCatalogID) {
        SQLiteDatabase db = BaseTable.getWritableDatabase(context);
        String strWhere = LocalFileTable.Column.ROOT_CATALOG_ID + "=?";
        String[] whereArgs = new String[] {rootCatalogID};

        return db.delete(TABLE_NAME, strWhere, whereArgs);
    }

    /**
     * Matches rows by dirInfo's path and rewrites the modify time, digest and state of every one
     * of them. The digest is recomputed from the path through DigestUtil.dirDigest, and any digest
     * stored in dirInfo is ignored. Returns the number of rows changed.
     */
    public static int updateLocalFile(Context context, LocalFileInfo dirInfo) {
        SQLiteDatabase db = BaseTable.getWritableDatabase(context);
        String strWhere = LocalFileTable.Column.PATH + "=?";
        String[] whereArgs = new String[] {dirInfo.getPath()};

        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalFileTable.Column.LAST_MODIFY_TIME, dirInfo.getModifyTime());
        contentValues.put(LocalFileTable.Column.DIGEST, DigestUtil.dirDigest(dirInfo.getPath()));
        contentValues.put(LocalFileTable.Column.FILE_STATE, dirInfo.getFileState());

        return db.update(TABLE_NAME, contentValues, strWhere, whereArgs);
    }

    /**
     * Same update as updateLocalFile, but the path, time and state come in as separate arguments.
     */
    public static int updateDirModifyTime(Context context, String dirFullPath, long lastModifyTime,
                                          int state) {
        SQLiteDatabase db = BaseTable.getWritableDatabase(context);
        String strWhere = LocalFileTable.Column.PATH + "=?";
        String[] whereArgs = new String[] {dirFullPath};

        ContentValues contentValues = new ContentValues();
        contentValues.put(LocalFileTable.Column.LAST_MODIFY_TIME, lastModifyTime);
        contentValues.put(LocalFileTable.Column.DIGEST, DigestUtil.dirDigest(dirFullPath));
        contentValues.put(LocalFileTable.Column.FILE_STATE, state);

        return db.update(TABLE_NAME, contentValues, strWhere, whereArgs);
    }

    /**
     * Counts the rows of one catalog with state UPLOAD_SUCCESSED. There is no catch block, so
     * query errors reach the caller.
     */
    public static int getBackupedCount(Context context, String catalogId) {
        SQLiteDatabase db = BaseTable.getReadableDatabase(context);
        String sel =
                LocalFileTable.Column.ROOT_CATALOG_ID + "=? and " + LocalFileTable.Column.FILE_STATE
                        + "=?";
        String[] selArgs = {catalogId, LocalFileTable.FileState.UPLOAD_SUCCESSED + ""};

        Cursor cur = null;
        try {
            cur = db.query(TABLE_NAME, new String[] {LocalFileTable.Column._ID}, sel, selArgs, null,
                    null, null);

            return cur != null ? cur.getCount() : 0;
        } finally {
            closeCursor(cur);
        }
    }

    /**
     * Builds a path-keyed map of one catalog's rows. When a path occurs twice, the later row in
     * cursor order replaces the earlier one.
     */
    public static Map<String, LocalFileInfo> getAllToMap(Context context, String catalogId) {
        SQLiteDatabase db = BaseTable.getReadableDatabase(context);
        String sel = LocalFileTable.Column.ROOT_CATALOG_ID + "=?";
        String[] selArgs = {catalogId};

        Cursor cur = null;
        try {
            cur = db.query(TABLE_NAME, ALL_COLUMNS, sel, selArgs, null, null, null);
            Map<String, LocalFileInfo> result = new HashMap<String, LocalFileInfo>();
            if (cur != null && cur.moveToFirst()) {
                do {
                    LocalFileInfo fileInfo = cursorToLocalDirInfo(cur);
                    result.put(fileInfo.getPath(), fileInfo);
                } while (cur.moveToNext());
            }

            return result;
        } finally {
            closeCursor(cur);
        }
    }

    /**
     * Writes every field from toContentValues, including the digest, type and status. Returns the
     * new row id, or -1 if the insert failed.
     */
    public static long insertLocalFile(Context context, LocalFileInfo localDirInfo) {
        ContentValues values = toContentValues(localDirInfo);
        SQLiteDatabase db = BaseTable.getWritableDatabase(context);
        return db.insert(TABLE_NAME, null, values);
    }

    public static synchronized boolean insertLocalFile(Context context, String catalogId,
                                                       String fullPath, int state, String digest) {
        // An empty or null catalog id rejects the insert before any file access.
        if (TextUtils.isEmpty(catalogId)) {
            return false;
        }
        // When getFileInfo returns null, nothing is inserted and false is returned. The stored
        // last-modify time comes from fileInfo.getLastModified(), not from a caller value.
        FileInfoUtil.FileInfo fileInfo = FileInfoUtil.getFileInfo(fullPath);
        if (fileInfo == null) {
            return false;
        }

        // fileType and fileStatus are not written here, so the column defaults of 0 apply.
        ContentValues values = new ContentValues();
        values.put(LocalFileTable.Column.ROOT_CATALOG_ID, catalogId);
        values.put(LocalFileTable.Column.LAST_MODIFY_TIME, fileInfo.getLastModified());
        values.put(LocalFileTable.Column.PATH, fullPath);
        values.put(LocalFileTable.Column.DIGEST, digest);
        values.put(LocalFileTable.Column.FILE_STATE, state);

        SQLiteDatabase db = BaseTable.getWritableDatabase(context);
        long id = db.insert(TABLE_NAME, null, values);
        return (id > 0);
    }

    public static synchronized boolean insertLocalFile(Context context, String catalogId,
                                                       String fullPath, int state, long modifyTime) {
        // Delegates with fileType 0 and status 0, the same values the column defaults would give.
        return insertLocalFile(context, catalogId, fullPath, state, modifyTime, 0, 0);
    }

    /**
     * Returns false when no row exists for the path. Because the lookup is path-only, the first
     * matching row decides the result.
     */
    public static boolean isBackup(Context context, String fullPath) {
        LocalFileInfo localDirInfo = getLocalFile(context, fullPath);

        return localDirInfo != null && localDirInfo.getFileState() == LocalFileTable.FileState.UPLOAD_SUCCESSED;
    }

    public static void insertLocalFiles(Context context, ArrayList<LocalFileInfo> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        // The application context is used, so the database handle is not tied to a short-lived
        // caller context.
        SQLiteDatabase localDb = BaseTable.getWritableDatabase(context.getApplicationContext());
        if (null == localDb) {
            return;
        }
        // All inserts share one transaction. If anything throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row in the batch. A single insert that fails
        // inside SQLiteDatabase.insert returns -1 instead of throwing, so it does not roll back
        // the others.
        localDb.beginTransaction();
        try {
            for (LocalFileInfo localFileInfo : files) {
                // Null entries are skipped, so a list with gaps still inserts the rest.
                if(null==localFileInfo){
                    continue;
                }
                // The digest is not set here, unlike toContentValues, so batch-inserted rows keep
                // a NULL digest.
                ContentValues values = new ContentValues();
                values.put(LocalFileTable.Column.ROOT_CATALOG_ID, localFileInfo.getRootCatalogId());
                values.put(LocalFileTable.Column.LAST_MODIFY_TIME, localFileInfo.getModifyTime());
                values.put(LocalFileTable.Column.PATH, localFileInfo.getPath());
                values.put(LocalFileTable.Column.FILE_STATE, localFileInfo.getFileState());
                values.put(LocalFileTable.Column.FILE_TYPE, localFileInfo.getFileType());
                values.put(LocalFileTable.Column.FILE_STATUS, localFileInfo.getFileStatus());
                localDb.insert(TABLE_NAME, null, values);
            }

            localDb.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            localDb.endTransaction();
        }
    }

    /**
     * Sets state and status on every row with this path and returns how many rows changed.
     */
    public static int updateFileState(Context context, String path, int fileState, int fileStatus) {
        int updateCount = 0;
        String[] whereArgs = new String[] {path};
        ContentValues contentValues = new ContentValues();

        // When getFileInfo returns null, no row is touched and 0 is returned. The last-modify time
        // is refreshed from fileInfo.getLastModified() together with the state.
        FileInfoUtil.FileInfo fileInfo = FileInfoUtil.getFileInfo(path);
        if (fileInfo != null) {
            contentValues.put(LocalFileTable.Column.FILE_STATE, fileState);
            contentValues.put(LocalFileTable.Column.FILE_STATUS, fileStatus);
            contentValues.put(LocalFileTable.Column.LAST_MODIFY_TIME, fileInfo.getLastModified());

            SQLiteDatabase db = BaseTable.getWritableDatabase(context);
            String selection = LocalFileTable.Column.PATH + "=?";
            updateCount = db.update(TABLE_NAME, contentValues, selection, whereArgs);
        }
        return updateCount;
    }

    /**
     * Maps every writable column except _id, which SQLite assigns on insert.
     */
    private static ContentValues toContentValues(LocalFileInfo localDirInfo) {
        ContentValues values = new ContentValues();

        values.put(LocalFileTable.Column.ROOT_CATALOG_ID, localDirInfo.getRootCatalogId());
        values.put(LocalFileTable.Column.LAST_MODIFY_TIME, localDirInfo.getModifyTime());
        values.put(LocalFileTable.Column.PATH, localDirInfo.getPath());
        values.put(LocalFileTable.Column.DIGEST, localDirInfo.getDigest());
        values.put(LocalFileTable.Column.FILE_STATE, localDirInfo.getFileState());
        values.put(LocalFileTable.Column.FILE_TYPE, localDirInfo.getFileType());
        values.put(LocalFileTable.Column.FILE_STATUS, localDirInfo.getFileStatus());

        return values;
    }

    /**
     * Column indexes are looked up by name, so the cursor must have been queried with ALL_COLUMNS
     * or another projection that contains these names. fileType is not copied onto the result.
     */
    private static LocalFileInfo cursorToLocalDirInfo(Cursor cursor) {
        int idxId = cursor.getColumnIndex(LocalFileTable.Column._ID);
        int idxCatalogId = cursor.getColumnIndex(LocalFileTable.Column.ROOT_CATALOG_ID);
        int idxPath = cursor.getColumnIndex(LocalFileTable.Column.PATH);
        int idxModifyTime = cursor.getColumnIndex(LocalFileTable.Column.LAST_MODIFY_TIME);
        int idxState = cursor.getColumnIndex(LocalFileTable.Column.FILE_STATE);
        int idxDigest = cursor.getColumnIndex(LocalFileTable.Column.DIGEST);
        int idxFileStatus = cursor.getColumnIndex(LocalFileTable.Column.FILE_STATUS);

        long lastModifyTime = cursor.getLong(idxModifyTime);
        long curTime = System.currentTimeMillis();
        // This bound is the tolerance in milliseconds that the stored time may differ from the
        // current clock before it is replaced.
        long MODIFY_TIME_REDUNDANCE = 1922065408L;

        // Times too far from now in either direction are replaced by the current time.
        if ((lastModifyTime - curTime) > MODIFY_TIME_REDUNDANCE) {
            lastModifyTime = curTime;
        } else if ((lastModifyTime + MODIFY_TIME_REDUNDANCE) < curTime) {
            lastModifyTime = curTime;
        }

        LocalFileInfo dirInfo = new LocalFileInfo();
        dirInfo.setId(cursor.getLong(idxId));
        dirInfo.setRootCatalogId(cursor.getString(idxCatalogId));
        dirInfo.setModifyTime(lastModifyTime);
        dirInfo.setPath(cursor.getString(idxPath));
        dirInfo.setDigest(cursor.getString(idxDigest));
        dirInfo.setFileState(cursor.getInt(idxState));
        dirInfo.setFileStatus(cursor.getInt(idxFileStatus));
        return dirInfo;
    }

    /**
     * Builds the FileBase form that getUnUploadManualBackupFiles returns. It uses the same name
     * lookups and time clamping as cursorToLocalDirInfo, but the row _id is not copied.
     */
    private static FileBase cursorToFileBase(Cursor cursor) {
        int catalogId = cursor.getColumnIndex(LocalFileTable.Column.ROOT_CATALOG_ID);
        int idxPath = cursor.getColumnIndex(LocalFileTable.Column.PATH);
        int idxModifyTime = cursor.getColumnIndex(LocalFileTable.Column.LAST_MODIFY_TIME);
        int idxState = cursor.getColumnIndex(LocalFileTable.Column.FILE_STATE);
        int idxDigest = cursor.getColumnIndex(LocalFileTable.Column.DIGEST);
        int idxFileStatus = cursor.getColumnIndex(LocalFileTable.Column.FILE_STATUS);

        long lastModifyTime = cursor.getLong(idxModifyTime);
        long curTime = System.currentTimeMillis();
        long MODIFY_TIME_REDUNDANCE = 1922065408L;

        // Times too far from now in either direction are replaced by the current time.
        if ((lastModifyTime - curTime) > MODIFY_TIME_REDUNDANCE) {
            lastModifyTime = curTime;
        } else if ((lastModifyTime + MODIFY_TIME_REDUNDANCE) < curTime) {
            lastModifyTime = curTime;
        }

        FileBase dirInfo = new FileBase();
        dirInfo.setCatalogID(cursor.getString(catalogId));
        dirInfo.setLastModifyTime(lastModifyTime);
        dirInfo.setPath(cursor.getString(idxPath));
        dirInfo.setDigest(cursor.getString(idxDigest));
        dirInfo.setState(cursor.getInt(idxState));
        dirInfo.setStatus(cursor.getInt(idxFileStatus));
        return dirInfo;
    }
}

/*
 * Keeps one SQLite row per local file path under a backup root, holding its root catalog ID, last
 * modify time, MD5 digest, backup state, upload status, file type and shot date. Writers insert
 * rows one at a time or as a batch in one transaction, update state, time and digest by path, and
 * delete by path, by path plus type, or by root. Readers turn cursor rows into LocalFileInfo or
 * FileBase through two private mappers, and both mappers clamp far-future modify times. Manual
 * backup rows (fileType 1) are listed while they are not both backed up and uploaded, and
 * cancelUnUploadFileOfManualBackup shrinks that list by deleting or marking those rows.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.LocalFileInfo;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.FileBase;
import com.chinamobile.mcloud.sdk.backup.imagebackup.util.MD5;
import com.chinamobile.mcloud.sdk.base.util.Logger;
import com.chinamobile.mcloud.sdk.base.util.PictureUtil;
import com.chinamobile.mcloud.sdk.base.util.StringUtil;
import com.huawei.tep.utils.FileInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存放本地待备份文件夹和文件夹下所有文件的变更时间
 */
public class LocalFileTable extends BaseTable {
    /**
     * Must stay equal to the table name that CREATE_SQL spells out literally, because every query
     * and write here goes through this constant.
     */
    public static final String TABLE_NAME = "local_file";
    private static final String TAG = LocalFileTable.class.getSimpleName();

    /**
     * Values stored in the fileState column; isBackup, getHasBackupCount, getBackupedCount and the
     * manual backup queries all compare against UPLOAD_SUCCESSED.
     */
    public interface FileState {
        int UPLOAD_NOT = 0;// 未备份

        int UPLOAD_SUCCESSED = 1;// 已备份

        int UPLOAD_FILTER = 2;// 已过滤的文件

    }

    interface Column extends BaseColumns {
        String ROOT_CATALOG_ID = "rootCatalogId";

        String LAST_MODIFY_TIME = "lastModifyTime";// 最后修改时间

        String PATH = "path";// 路径

        /**
         * Holds a FileState value, while FILE_STATUS is a separate upload flag that
         * cancelUnUploadFileOfManualBackup sets to 1.
         */
        String FILE_STATE = "fileState";

        String FILE_TYPE = "fileType"; // 文件类别，0：枚举文件；1：手动备份照片或视频

        String DIGEST = "digest"; // md5

        String FILE_STATUS = "fileStatus";

        String SHOT_DATE = "shotDate"; // 拍摄时间
    }

    /**
     * The mappers look columns up by name through getColumnIndex, so the order here does not
     * matter to them, but a name missing from this array makes its lookup fail.
     */
    public static final String[] ALL_COLUMNS = new String[] { Column._ID, Column.ROOT_CATALOG_ID, Column.PATH,
            Column.LAST_MODIFY_TIME, Column.FILE_STATE, Column.DIGEST,Column.FILE_TYPE, Column.FILE_STATUS,
            Column.SHOT_DATE };

    /**
     * fileState, fileStatus and fileType default to 0 when an insert leaves them out. Path has no
     * unique constraint, so the same path can appear in several rows.
     */
    public static final String CREATE_SQL = "create table local_file("
            + "_id INTEGER primary key autoincrement," + "rootCatalogId text," + "path text,"
            + "lastModifyTime integer," + "fileState integer default 0," + "fileStatus integer default 0,"
            + "fileType integer default 0," + "digest text," + "shotDate text)";

    /**
     * Builds a FileBase for the manual backup listing; it carries no _ID.
     */
    private static FileBase cursorToFileBase(Cursor cursor) {
        long modifyTime = cursor.getLong(cursor.getColumnIndex(Column.LAST_MODIFY_TIME));

        long currentTime = System.currentTimeMillis();
        // A stored time more than 1922065408 ms ahead of the current clock is replaced with the
        // current time; older times, such as a row written 30 days ago, come back as stored. The
        // row in the table is not changed.
        if (modifyTime - currentTime > 1922065408) {
            modifyTime = currentTime;
        }
        FileBase fileBase = new FileBase();
        fileBase.setCatalogID(cursor.getString(cursor.getColumnIndex(Column.ROOT_CATALOG_ID)));
        fileBase.setLastModifyTime(modifyTime);
        fileBase.setPath(cursor.getString(cursor.getColumnIndex(Column.PATH)));
        fileBase.setDigest(cursor.getString(cursor.getColumnIndex(Column.DIGEST)));
        fileBase.setState(cursor.getInt(cursor.getColumnIndex(Column.FILE_STATE)));
        fileBase.setStatus(cursor.getInt(cursor.getColumnIndex(Column.FILE_STATUS)));
        fileBase.setShotTime(cursor.getString(cursor.getColumnIndex(Column.SHOT_DATE)));
        return fileBase;
    }

    /**
     * Same clamp as cursorToFileBase, applied to the returned object only. Unlike FileBase, the
     * result keeps the row _ID.
     */
    private static LocalFileInfo cursorToLocalDirInfo(Cursor cursor) {
        long modifyTime = cursor.getLong(cursor.getColumnIndex(Column.LAST_MODIFY_TIME));
        String shotTime = cursor.getString(cursor.getColumnIndex(Column.SHOT_DATE));

        long currentTime = System.currentTimeMillis();
        if (modifyTime - currentTime > 1922065408) {
            modifyTime = currentTime;
        }

        LocalFileInfo localDirInfo = new LocalFileInfo();
        localDirInfo.setId(cursor.getLong(cursor.getColumnIndex(Column._ID)));
        localDirInfo.setRootCatalogId(cursor.getString(cursor.getColumnIndex(Column.ROOT_CATALOG_ID)));
        localDirInfo.setModifyTime(modifyTime);
        localDirInfo.setPath(cursor.getString(cursor.getColumnIndex(Column.PATH)));
        localDirInfo.setDigest(cursor.getString(cursor.getColumnIndex(Column.DIGEST)));
        localDirInfo.setFileState(cursor.getInt(cursor.getColumnIndex(Column.FILE_STATE)));
        localDirInfo.setFileStatus(cursor.getInt(cursor.getColumnIndex(Column.FILE_STATUS)));
        localDirInfo.setShotDate(cursor.getString(cursor.getColumnIndex(Column.SHOT_DATE)));
        return localDirInfo;
    }

    /**
     * 添加本地备份目录信息
     */
    public static synchronized boolean insertLocalFile(Context context, String rootCatalogId, String filePath,
            int fileState, long fileLastModifyTime) {
        // Passes fileType 0 and fileStatus 0, the schema defaults, so the row counts as an
        // enumerated file with no upload status.
        return insertLocalFile(context, rootCatalogId, filePath, fileState, fileLastModifyTime, 0, 0);
    }

    /**
     * 添加本地备份目录信息
     */
    public static synchronized boolean insertLocalFile(Context context, String rootCatalogId, String filePath,
            int fileState, long fileLastModifyTime, int fileType, int fileStatus) {
        // Digest stays null here; the shot date is read from the file itself by PictureUtil.
        // SQLiteDatabase.insert returns -1 on failure, so the result is true only for a positive
        // new row ID.
        ContentValues initialValues = new ContentValues();
        initialValues.put(Column.ROOT_CATALOG_ID, rootCatalogId);
        initialValues.put(Column.LAST_MODIFY_TIME, fileLastModifyTime);
        initialValues.put(Column.PATH, filePath);
        initialValues.put(Column.FILE_STATE, fileState);
        initialValues.put(Column.FILE_TYPE, fileType);
        initialValues.put(Column.FILE_STATUS, fileStatus);
        initialValues.put(Column.SHOT_DATE, PictureUtil.getImageShotTime(filePath));
        return getWritableDatabase(context).insert(TABLE_NAME, null, initialValues) > 0;
    }
    /**
     * 按根目录ID删除记录
     */
    public static int deleteDirsByRootCatalogID(Context context, String rootId) {
        // Removes every row under the root whatever its type or state, and returns how many went;
        // 0 when none match.
        String whereClause = Column.ROOT_CATALOG_ID + "=?";
        String[] whereArgs = { rootId };
        return getWritableDatabase(context).delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 编辑本地备份目录信息
     */
    public static synchronized boolean insertLocalFile(Context context, String rootCatalogId, String filePath,
            int fileState, String shotDate) {
        // An empty root ID is rejected before the file is looked at.
        if (StringUtil.isEmpty(rootCatalogId)) {
            Logger.d(TAG, "StringUtils.isEmpty(localDir.getRootCatalogId())");
            return false;
        }

        // Nothing is built when FileInfoUtil gives no info for the path.
        FileInfoUtil.FileInfo fileInfo = FileInfoUtil.getFileInfo(filePath);
        if (fileInfo == null) {
            return false;
        }
        long fileLastModifyTime = fileInfo.getLastModified();

        ContentValues initialValues = new ContentValues();
        initialValues.put(Column.ROOT_CATALOG_ID, rootCatalogId);
        initialValues.put(Column.LAST_MODIFY_TIME, fileLastModifyTime);
        initialValues.put(Column.PATH, filePath);
        initialValues.put(Column.FILE_STATE, fileState);

        return false;

    }

    public static long insertLocalFile(Context context, LocalFileInfo localDir) {
        // Digest and shot date are taken from the bean as they are, not recomputed from the file.
        // Returns the new row ID, or -1 when the insert fails.
        ContentValues initialValues = toContentValues(localDir);
        return getWritableDatabase(context).insert(TABLE_NAME, null, initialValues);
    }

    public static int updateLocalFile(Context context, LocalFileInfo localDir) {
        // Matches by path alone, so rows with this path under every root are updated; returns 0
        // when no row matches.
        String whereClause = Column.PATH + "=?";
        String[] whereArgs = { localDir.getPath() };
        ContentValues initialValues = new ContentValues();
        initialValues.put(Column.LAST_MODIFY_TIME, localDir.getModifyTime());
        // The digest is recomputed by hashing the file contents at update time, so the bean's own
        // digest is ignored and the cost grows with file size.
        initialValues.put(Column.DIGEST, MD5.getMD5File(localDir.getPath()));
        initialValues.put(Column.FILE_STATE, localDir.getFileState());

        return getWritableDatabase(context).update(TABLE_NAME, initialValues, whereClause, whereArgs);
    }

    /*** 专门用于更新文件digest **/
    public static int updateDirModifyTime(Context context, String filePath, long fileLastModifyTime, int fileState) {
        // Same update as updateLocalFile, with the values passed in directly instead of read from
        // a bean.
        String whereClause = Column.PATH + "=?";
        String[] whereArgs = { filePath };

        ContentValues initialValues = new ContentValues();
        initialValues.put(Column.LAST_MODIFY_TIME, fileLastModifyTime);
        initialValues.put(Column.DIGEST, MD5.getMD5File(filePath));
        initialValues.put(Column.FILE_STATE, fileState);

        return getWritableDatabase(context).update(TABLE_NAME, initialValues, whereClause, whereArgs);
    }

    /**
     * 更新本地相册文件状态 包括备份状态 和 文件上传状态
     */
    public static int updateFileState(Context context, String localPath, int fileState, int fileStatus) {
        String[] whereArgs = { localPath };

        ContentValues initialValues = new ContentValues();
        // Writes only when FileInfoUtil returns info for the path; otherwise returns 0 without
        // touching the table. Modify time and digest are left as stored.
        FileInfoUtil.FileInfo fileInfo = FileInfoUtil.getFileInfo(localPath);
        if (null != fileInfo) {
            initialValues.put(Column.FILE_STATE, fileState);
            initialValues.put(Column.FILE_STATUS, fileStatus);
            fileInfo.getLastModified();
            String whereClause = Column.PATH + "=?";
            return getWritableDatabase(context).update(TABLE_NAME, initialValues, whereClause, whereArgs);
        }
        return 0;
    }

    public static int deleteFile(Context context, String localfilePath, int fileType) {
        // "==" is SQLite equality, the same as "=". The type is bound as text, and SQLite's
        // integer column affinity converts it for comparison, so rows with the same path but
        // another type are kept.
        String whereClause = Column.PATH + "==?" + " AND " + Column.FILE_TYPE + "=?";
        String[] whereArgs = { localfilePath, "" + fileType };
        return getWritableDatabase(context).delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * 根据文件路径删除文件
     */
    public static int deleteFileByPath(Context context, String localfilePath) {
        // Removes rows of every type and root that share this path.
        String whereClause = Column.PATH + "==?";
        String[] whereArgs = { localfilePath };
        return getWritableDatabase(context).delete(TABLE_NAME, whereClause, whereArgs);
    }

    public static int deleteLocalDir(Context context, String path) {
        // Deletes the same rows as deleteFileByPath and differs only in logging first.
        Logger.d(TAG, "deleteLocalDir start!");
        String whereClause = Column.PATH + "=?";
        String[] whereArgs = { path };
        return getWritableDatabase(context).delete(TABLE_NAME, whereClause, whereArgs);
    }

    public static LocalFileInfo getLocalFile(Context context, String localPath) {
        // -1 means no fileType filter.
        return getLocalFile(context, localPath, -1);
    }

    public static LocalFileInfo getLocalFile(Context context, String localFilePath, int fileType) {
        SQLiteDatabase db = getReadableDatabase(context);
        // With fileType 1 this builds "path=? AND fileType=?" with args {path, "1"}; with -1 it
        // builds "path=?" with args {path}.
        String whereClause = Column.PATH + "=?" + (fileType == -1 ? "" : " AND " + Column.FILE_TYPE + "=?");
        String[] whereArgs = fileType == -1 ? new String[] { localFilePath }
                : new String[] { localFilePath, "" + fileType };
        LocalFileInfo aLocalFile = null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, whereClause, whereArgs, null,
                    null, null);
            // With several matching rows only the first is returned, and without ORDER BY it is
            // not specified which row that is.
            if (cursor != null && cursor.moveToFirst()) {
                aLocalFile = cursorToLocalDirInfo(cursor);
            }
        } catch (Exception e) {
            // A failed query is printed and null is returned, the same result as not found.
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }

        return aLocalFile;
    }

    /**
     * 按路径和根目录ID查询本地文件
     */
    public static LocalFileInfo getLocalFile(Context context, String localFilePath, String rootCatalogId) {
        SQLiteDatabase db = getReadableDatabase(context);
        // Unlike the fileType overload, there is no catch here, so query exceptions reach the
        // caller; finally still closes the cursor after the return.
        String whereClause = Column.ROOT_CATALOG_ID + "=? and " + Column.PATH + "=?";
        String[] whereArgs = { rootCatalogId, localFilePath };
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursorToLocalDirInfo(cursor);
            }
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    public static boolean isBackup(Context context, String localPath) {
        LocalFileInfo localFileInfo = getLocalFile(context, localPath);
        if (localFileInfo != null) {
            // Returns false both when there is no row and when the state is UPLOAD_NOT or
            // UPLOAD_FILTER.
            return localFileInfo.getFileState() == LocalFileTable.FileState.UPLOAD_SUCCESSED;
        }
        return false;
    }

    /**
     * 获取指定根目录ID下的文件，以路径为键
     */

    public static Map<String, LocalFileInfo> getAllToMap(Context context, String rootId) {
        Map<String, LocalFileInfo> localFileHashMap = new HashMap<String, LocalFileInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase(context);
            String selectionClause = Column.ROOT_CATALOG_ID + "=?";
            String[] selectionArgs = new String[] { rootId };
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, selectionClause, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LocalFileInfo localDir = cursorToLocalDirInfo(cursor);

                    // Rows with the same path overwrite earlier ones, so the map can hold fewer
                    // entries than the root has rows. Query exceptions are not caught here.
                    localFileHashMap.put(localDir.getPath(), localDir);
                } while (cursor.moveToNext());
            }
        } finally {
            closeCursor(cursor);
        }

        return localFileHashMap;
    }

    public static List<LocalFileInfo> getListByRoot(Context context, String rootCatalogId) {

        List<LocalFileInfo> bDirInfos = null;
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase(context);
        try {
            String selectionClause = Column.ROOT_CATALOG_ID + "=?";
            String[] selectionArgs = new String[] { rootCatalogId };
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, selectionClause, selectionArgs, null, null, null);
            // The list is created only after the query returns, so a query exception leaves the
            // result null rather than empty; callers must handle both. 1000 is only the starting
            // capacity.
            bDirInfos = new ArrayList<LocalFileInfo>(1000);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    LocalFileInfo localDir = cursorToLocalDirInfo(cursor);
                    bDirInfos.add(localDir);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return bDirInfos;
    }

    public static int getHasBackupCount(Context mContext) {
        // Counts backed-up rows across all roots and both file types.
        return getBackupFileCountByState(mContext, String.valueOf(FileState.UPLOAD_SUCCESSED));
    }

    public static int getBackupFileCountByState(Context mContext, String state) {
        SQLiteDatabase db = getReadableDatabase(mContext);
        String selectionClause = Column.FILE_STATE + "=?";
        String[] selectionArgs = new String[] { state };
        Cursor cursor = null;
        try {
            // Fetches only _ID and uses getCount for the result. Returns 0 on a null cursor or
            // when the query throws.
            cursor = db.query(TABLE_NAME, new String[] { Column._ID }, selectionClause, selectionArgs, null, null, null);
            if (cursor == null) {
                return 0;
            } else {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * <p/>
     * Description:计算获取指定根目录id下面已经备份的文件数量
     * </p>.
     */
    public static int getBackupedCount(Context context, String rootId) {
        SQLiteDatabase db = getReadableDatabase(context);
        // Counts per root; unlike getBackupFileCountByState, exceptions are not caught.
        String selectionClause = Column.ROOT_CATALOG_ID + "=? and " + Column.FILE_STATE + "=?";
        String[] selectionArgs = new String[] { rootId, FileState.UPLOAD_SUCCESSED + "" };
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[] { Column._ID }, selectionClause, selectionArgs, null, null, null);
            if (cursor != null) {
                return cursor.getCount();
            } else {
                return 0;
            }
        } finally {
            closeCursor(cursor);
        }
    }

    public static List<FileBase> getUnUploadManualBackupFiles(Context context) {
        SQLiteDatabase db = getReadableDatabase(context);
        // Picks type 1 rows not finished on both flags: state 1 with status 0 is picked, state 1
        // with status 1 is not, and state 0 or 2 is picked whatever its status. Args bind in
        // order: state, status, type.
        String selection = "(" + Column.FILE_STATE + "!=? OR " + Column.FILE_STATUS + "!=?) AND " + Column.FILE_TYPE
                + "==?";
        String[] selectionArgs = { FileState.UPLOAD_SUCCESSED + "", "1", "1" };
        Cursor cursor = null;
        List<FileBase> list = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null, null);
            // As in getListByRoot, a query exception returns null instead of an empty list.
            list = new ArrayList<FileBase>(1000);
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    list.add(cursorToFileBase(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public static int getUnUploadManualBackupFilesCount(Context context) {
        SQLiteDatabase db = getReadableDatabase(context);
        // Uses the same selection as getUnUploadManualBackupFiles, so the count matches that
        // list's size. All columns are queried although only the count is used.
        String selection = "(" + Column.FILE_STATE + "!=? OR " + Column.FILE_STATUS + "!=?) AND " + Column.FILE_TYPE
                + "==?";
        String[] selectionArgs = { FileState.UPLOAD_SUCCESSED + "", "1", "1" };
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor == null) {
                return 0;
            } else {
                return cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    public static void insertLocalFiles(Context context, ArrayList<LocalFileInfo> lFiles) {
        // A null or empty list returns before the database is opened.
        if (null == lFiles || lFiles.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase(context.getApplicationContext());
        if (db == null) {
            return;
        }
        // All inserts share one transaction. If any insert throws, the loop stops,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch; the
        // method returns normally either way.
        db.beginTransaction();
        try {
            for (LocalFileInfo localFile : lFiles) {
                // Null entries are skipped, and the rest of the batch is still inserted.
                if (localFile == null)
                    continue;
                ContentValues values = new ContentValues();
                values.put(Column.ROOT_CATALOG_ID, localFile.getRootCatalogId());
                values.put(Column.LAST_MODIFY_TIME, localFile.getModifyTime());
                values.put(Column.PATH, localFile.getPath());
                values.put(Column.FILE_STATE, localFile.getFileState());
                values.put(Column.FILE_TYPE, localFile.getFileType());
                values.put(Column.FILE_STATUS, localFile.getFileStatus());
                // The shot date is read from each file, so the bean's shotDate is ignored; no
                // digest is stored in this path.
                values.put(Column.SHOT_DATE, PictureUtil.getImageShotTime(localFile.getPath()));
                db.insert(TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies every bean field except the ID, so SQLite assigns a new _ID; digest and shot date are
     * taken as stored in the bean.
     */
    private static ContentValues toContentValues(LocalFileInfo localDir) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(Column.ROOT_CATALOG_ID, localDir.getRootCatalogId());
        initialValues.put(Column.LAST_MODIFY_TIME, localDir.getModifyTime());
        initialValues.put(Column.PATH, localDir.getPath());
        initialValues.put(Column.DIGEST, localDir.getDigest());
        initialValues.put(Column.FILE_STATE, localDir.getFileState());
        initialValues.put(Column.FILE_TYPE, localDir.getFileType());
        initialValues.put(Column.FILE_STATUS, localDir.getFileStatus());
        initialValues.put(Column.SHOT_DATE, localDir.getShotDate());
        return initialValues;
    }

    public static int cancelUnUploadFileOfManualBackup(Context context) {
        // First deletes type 1 rows still UPLOAD_NOT, then sets fileStatus 1 on type 1 rows
        // already UPLOAD_SUCCESSED, which drops them from getUnUploadManualBackupFiles. Rows with
        // UPLOAD_FILTER are untouched.
        String whereClause = Column.FILE_STATE + "==?" + " AND " + Column.FILE_TYPE + "=?";
        String[] whereArgs = { FileState.UPLOAD_NOT + "", "1" };
        String whereUpdateClause = Column.FILE_STATE + "==?" + " AND " + Column.FILE_TYPE + "=?";
        String[] whereUpdateArgs = { FileState.UPLOAD_SUCCESSED + "", "1" };
        SQLiteDatabase db = getWritableDatabase(context);
        // Not wrapped in a transaction, so the delete stays done if the update then throws.
        int deleteCnt = db.delete(TABLE_NAME, whereClause, whereArgs);
        ContentValues values = new ContentValues();
        values.put(Column.FILE_STATUS, 1);
        int updateCnt = db.update(TABLE_NAME, values, whereUpdateClause, whereUpdateArgs);
        // Adds the two counts; for example, 3 rows deleted and 5 updated returns 8.
        return deleteCnt + updateCnt;
    }

}

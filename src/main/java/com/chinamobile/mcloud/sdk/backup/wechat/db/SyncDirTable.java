/*
 * Stores and maintains the rows of the syncdir SQLite table, each pairing a catalog ID and name
 * with a local folder path, a sync token, an enabled flag and a start time. The Context-based
 * public methods get a database from BaseTable's getters and read, insert, update or delete rows
 * by catalog ID, while the methods taking an SQLiteDatabase work on a handle passed in by the
 * caller. insertDefaultRecords seeds rows for three fixed catalog IDs, picking a camera folder by
 * device model, and updateOldRecord and updateCameraPath later rewrite the rows of two of those
 * IDs. One catalog ID can own several rows, because seeding adds a second row per ID for external
 * storage, so single lookups return the first match while updates and deletes touch every match.
 */
package com.chinamobile.mcloud.sdk.backup.wechat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;

import com.chinamobile.mcloud.sdk.backup.bean.GlobalConstants;
import com.chinamobile.mcloud.sdk.backup.util.ConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.FileUtil;
import com.chinamobile.mcloud.sdk.backup.wechat.bean.SyncDirInfo;
import com.chinamobile.mcloud.sdk.backup.util.ModelAdaptationUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only; every public method either opens its own database through BaseTable or uses
 * the SQLiteDatabase it receives, and none keeps state between calls.
 */
public class SyncDirTable extends BaseTable{

        private static final String TAG = SyncDirTable.class.getSimpleName();
        public static final String TABLE_NAME = "syncdir";

        /**
         * Column names shared by CREATE_SQL, ALL_COLUMNS, the cursor reader and the ContentValues
         * builder, so a renamed constant changes all four together.
         */
        interface Column extends BaseColumns {
                String CATALOG_ID = "catalogID";
                String CATALOG_NAME = "catalogName";
                String LOCAL_PATH = "local";
                String SYNC_TOKEN = "syncToken";
                String ENABLED = "enabled";
                String STRAT_TIME = "startTime";
        }

        /**
         * The catalog ID column has no unique constraint, which is what lets insertDefaultRecords
         * and updateOldRecord store two rows under the same ID, one per storage location.
         */
        public static final String CREATE_SQL = "create table " + TABLE_NAME + "("
                        + Column._ID + " INTEGER primary key autoincrement,"
                        + Column.CATALOG_ID + " text,"
                        + Column.CATALOG_NAME + " text,"
                        + Column.LOCAL_PATH + " text,"
                        + Column.SYNC_TOKEN + " long,"
                        + Column.ENABLED + " integer,"
                        + Column.STRAT_TIME + " long)";


        /**
         * Projection used by the ID lookups; it must list every column cursorToSyncDirInfo reads,
         * since a column left out here gives getColumnIndex a result of -1 and the read fails.
         */
        public static final String[] ALL_COLUMNS = {
                Column._ID,
                Column.CATALOG_ID,
                Column.CATALOG_NAME,
                Column.LOCAL_PATH,
                Column.SYNC_TOKEN,
                Column.ENABLED,
                Column.STRAT_TIME,
        };

        /**
         * Reads the row the cursor is currently positioned on, so callers must move the cursor to
         * a row first; each column is found by name, so the projection order does not matter.
         */
        private static SyncDirInfo cursorToSyncDirInfo(Cursor cursor) {
                SyncDirInfo info = new SyncDirInfo();
                info.setId(cursor.getLong(cursor.getColumnIndex(SyncDirTable.Column._ID)));
                info.setCatalogID(cursor.getString(cursor.getColumnIndex(SyncDirTable.Column.CATALOG_ID)));
                info.setCatalogName(cursor.getString(cursor.getColumnIndex(SyncDirTable.Column.CATALOG_NAME)));
                info.setLocalPath(cursor.getString(cursor.getColumnIndex(SyncDirTable.Column.LOCAL_PATH)));
                info.setSyncToken(cursor.getLong(cursor.getColumnIndex(SyncDirTable.Column.SYNC_TOKEN)));
                info.setStartTime(cursor.getLong(cursor.getColumnIndex(Column.STRAT_TIME)));
                // Only a stored value of exactly 1 counts as enabled; 0, any other number or NULL
                // (read as 0) gives false, matching the 1/0 written by toContentValues.
                info.setEnabled(cursor.getInt(cursor.getColumnIndex(SyncDirTable.Column.ENABLED)) == 1 ? true
                                : false);
                return info;
        }

        /**
         * Removes every row with the catalog ID, including a second external-storage row if one
         * exists, and returns how many rows were deleted, 0 when none matched.
         */
        public static int deleteSyncDir(Context context, String catalogId) {
                SQLiteDatabase db = getWritableDatabase(context);
                String whereClause = Column.CATALOG_ID + "=?";
                String[] whereArgs = new String[]{
                                catalogId
                };
                int i = db.delete(TABLE_NAME, whereClause, whereArgs);
                return i;
        }

        /**
         * Returns the first row for the ID, or null when there is no row or the query throws; with
         * no ORDER BY, which of two rows sharing an ID comes first is not fixed by this query.
         */
        public static SyncDirInfo getSyncDir(Context context, String catalogId) {
                SQLiteDatabase db = getReadableDatabase(context);
                String selection = Column.CATALOG_ID + "=?";
                String[] selectionArgs = new String[]{
                                catalogId
                };
                Cursor cursor = null;
                SyncDirInfo info = null;
                try {
                        cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null, null);
                        // An empty result leaves info null, so callers have to handle null as well
                        // as a failed query.
                        if (cursor != null && cursor.moveToFirst()) {
                                info = cursorToSyncDirInfo(cursor);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        closeCursor(cursor);
                }
                return info;
        }

        /**
         * Collects every row of the table through BaseTable's queryAll; an empty table or a failed
         * query gives an empty list rather than null.
         */
        public static List<SyncDirInfo> getSyncDirList(Context context) {
                List<SyncDirInfo> list = new ArrayList<>();
                Cursor cursor = null;
                try {
                        cursor = queryAll(context, TABLE_NAME);
                        if (cursor != null && cursor.moveToFirst()) {
                                do {
                                        SyncDirInfo info = cursorToSyncDirInfo(cursor);
                                        list.add(info);
                                } while (cursor.moveToNext());
                        }
                } catch (Exception e) {
                        // An exception partway through the loop keeps the rows already added, so
                        // the returned list can be partial.
                        e.printStackTrace();
                } finally {
                        closeCursor(cursor);
                }
                return list;
        }

        /**
         * Seeds the defaults on the given database: three disabled rows at local paths, then two
         * more disabled rows for the same first two IDs when an external storage path is
         * available, so up to five rows result.
         */
        public static void insertDefaultRecords(SQLiteDatabase db, Context context) {
                final String CATALOG_ID_PIC = "00019700101000000043";
                final String CATALOG_ID_VIDEO = "00019700101000000044";
                final String CATALOG_ID_CALENDAR = "00019700101000000049";
                // The calendar row's path comes from local config under the key local_calendar
                // instead of being derived here.
                final String calendarLocalPath = ConfigUtil.LocalConfigUtil.getString(context, "local_calendar");
                String sdCardPath = GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA;
                // The device-specific choice runs first and isInXiangJi then overrides it, so for
                // example a vivo device that also passes isInXiangJi always ends up with
                // LOCAL_PATH_XIANGJI whether or not that folder exists.
                sdCardPath = getLocalCameraPath(context, sdCardPath);
                if (ModelAdaptationUtil.isInXiangJi()) {
                        sdCardPath = GlobalConstants.CatalogConstant.LOCAL_PATH_XIANGJI;
                }
                Logger.i(TAG, "insertDefaultRecords backup default path:" + sdCardPath);
                insertRecord(db, CATALOG_ID_PIC, GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_PIC), sdCardPath, false);
                insertRecord(db, CATALOG_ID_VIDEO, GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_VIDEO),
                                sdCardPath, false);
                insertRecord(db, CATALOG_ID_CALENDAR,
                                GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_CALENDAR),
                                calendarLocalPath, false);

                // An empty string means no external path, and then only the three internal rows
                // are inserted.
                String externalStoragePathe = FileUtil.getSdcardforStorePath();
                if (!"".equals(externalStoragePathe)) {
                        insertRecord(db, CATALOG_ID_PIC, GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_PIC), externalStoragePathe, false);
                        insertRecord(db, CATALOG_ID_VIDEO,
                                        GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_VIDEO), externalStoragePathe, false);

                }

        }

        /**
         * Picks a camera folder by model: on vivo, LOCAL_PATH_XIANGJI replaces the input only when
         * that folder exists; on the HTC U3w the HTC path is used unconditionally; otherwise the
         * DCIM-only path is used for the Meizu M6 Note or whenever the input folder is missing,
         * and the input is kept if it exists.
         */
        private static String getLocalCameraPath(Context context, String localPath) {
                File file = new File(localPath);
                if (ModelAdaptationUtil.isVIVO()) {
                        if (new File(GlobalConstants.CatalogConstant.LOCAL_PATH_XIANGJI).exists()) {
                                localPath = GlobalConstants.CatalogConstant.LOCAL_PATH_XIANGJI;
                        }
                } else if (ModelAdaptationUtil.isHTCU3w()) {
                        localPath = GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA_FOP_HTC_U3W;
                } else if (ModelAdaptationUtil.isMeiZuM6Note() || !file.exists()) {
                        localPath = GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
                }
                return localPath;

        }

        /**
         * Writes one row straight into the given database, with sync token 0 and the enabled flag
         * supplied by the caller; the row id from insert is discarded.
         */
        private static void insertRecord(SQLiteDatabase db, String catalogId, String catalogName, String localPath,
                        boolean enabled) {
                // The path is swapped for FileUtil.getRealPath's result when that is non-null, so
                // the stored path can differ from the one passed in, and the external path
                // comparison in updateCameraPath depends on what gets stored here.
                String realPath = FileUtil.getRealPath(localPath);
                if (null != realPath) {
                        localPath = realPath;
                }
                SyncDirInfo info = new SyncDirInfo();
                info.setCatalogID(catalogId);
                info.setCatalogName(catalogName);
                info.setLocalPath(localPath);
                // A new row always starts with token 0; updateSyncDirToken is the method that
                // later advances it.
                info.setSyncToken(0);
                info.setEnabled(enabled);
                db.insert(SyncDirTable.TABLE_NAME, null, toContentValues(info));
        }

        /**
         * Inserts the bean as a new row and returns its row id, which SQLiteDatabase.insert
         * reports as -1 when the insert fails.
         */
        public static long insertSyncDir(Context context, SyncDirInfo info) {
                ContentValues initialValues = toContentValues(info);
                SQLiteDatabase db = getWritableDatabase(context);
                long i = db.insert(SyncDirTable.TABLE_NAME, null, initialValues);
                return i;
        }

        /**
         * Maps a bean to column values without an _ID, so the autoincrement key is always assigned
         * by SQLite and a bean's id is never written back.
         */
        private static ContentValues toContentValues(SyncDirInfo info) {
                final ContentValues values = new ContentValues();
                values.put(SyncDirTable.Column.CATALOG_ID, info.getCatalogID());
                values.put(SyncDirTable.Column.CATALOG_NAME, info.getCatalogName());
                values.put(SyncDirTable.Column.LOCAL_PATH, info.getLocalPath());
                values.put(SyncDirTable.Column.SYNC_TOKEN, info.getSyncToken());
                // The boolean is stored as 1 or 0, the form cursorToSyncDirInfo tests for.
                values.put(SyncDirTable.Column.ENABLED, info.isEnabled() ? 1 : 0);
                values.put(SyncDirTable.Column.STRAT_TIME, info.getStartTime());
                return values;
        }



        /**
         * Sets the enabled flag on every row with the catalog ID, internal and external alike, and
         * returns the number of rows changed.
         */
        public static int updateSyncDir(Context context, String catalogID,
                        boolean enabled) {
                Logger.e(TAG, "更新文件的开关信息   updateSyncDir");
                String whereClause = SyncDirTable.Column.CATALOG_ID + "=?";
                String[] whereArgs = new String[]{
                                catalogID
                };
                final ContentValues values = new ContentValues();
                values.put(SyncDirTable.Column.ENABLED, enabled);
                // Changing the flag also restamps the start time with the current epoch
                // milliseconds.
                values.put(SyncDirTable.Column.STRAT_TIME, System.currentTimeMillis());
                SQLiteDatabase db = getWritableDatabase(context);
                int i = db.update(SyncDirTable.TABLE_NAME, values, whereClause, whereArgs);
                return i;
        }

        /**
         * Stores a new sync token on every row with the catalog ID and restamps the start time,
         * returning the count of changed rows, 0 when the ID has no rows.
         */
        public static int updateSyncDirToken(Context context, String catalogID,
                        long token) {
                Logger.d(TAG, "updateSyncDirToken:" + token);
                String whereClause = SyncDirTable.Column.CATALOG_ID + "=?";
                String[] whereArgs = new String[]{
                                catalogID
                };
                final ContentValues values = new ContentValues();
                values.put(SyncDirTable.Column.SYNC_TOKEN, token);
                values.put(SyncDirTable.Column.STRAT_TIME, System.currentTimeMillis());
                SQLiteDatabase db = getWritableDatabase(context);
                int i = db.update(SyncDirTable.TABLE_NAME, values, whereClause, whereArgs);
                Logger.d(TAG, "updateSyncDirToken rows:" + i);
                return i;
        }

        /**
         * Rebuilds the rows of the first two fixed IDs on the given database: it reads their old
         * enabled flags, deletes all their rows, then reinserts one row per ID at
         * LOCAL_PATH_CAMERA plus external rows when available, all carrying one shared flag and a
         * sync token reset to 0.
         */
        public static void updateOldRecord(SQLiteDatabase db, Context context) {
                final String CATALOG_ID_PIC = "00019700101000000043";
                final String CATALOG_ID_VIDEO = "00019700101000000044";
                //1.查出原有的数据
                SyncDirInfo pictureInfo = getSyncDir(db, CATALOG_ID_PIC);
                SyncDirInfo videoInfo = getSyncDir(db, CATALOG_ID_VIDEO);
                // Only the first row per ID is read, so when an ID has both an internal and an
                // external row, the flag comes from whichever row the query returns first.
                boolean pictureEnabled = pictureInfo != null && pictureInfo.isEnabled();
                boolean videoEnabled = videoInfo != null && videoInfo.isEnabled();
                // The three-way condition reduces to pictureEnabled || videoEnabled: for example
                // old flags false and true give owe true, and both false give owe false, so a
                // single enabled ID turns both back on.
                boolean owe = true;
                if ((pictureEnabled && videoEnabled) || (pictureEnabled && !videoEnabled) || (!pictureEnabled && videoEnabled)) {
                        owe = true;
                } else {
                        owe = false;
                }
                //2.清除原有的数据
                deleteSyncDir(db, CATALOG_ID_PIC);
                // Deleting must come after the reads above, since the flags are taken from the
                // rows being removed here.
                deleteSyncDir(db, CATALOG_ID_VIDEO);
                //3.插入新的数据
                insertRecord(db, CATALOG_ID_PIC, GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_PIC), GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA, owe);
                // The fixed LOCAL_PATH_CAMERA is used here instead of the model-specific choice in
                // getLocalCameraPath, and updateCameraPath is what can later adjust it per device.
                insertRecord(db, CATALOG_ID_VIDEO, GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_VIDEO), GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA, owe);
                //4.日志打印
                Logger.d(TAG, "PicEnabled: " + pictureEnabled + " VideoEnabled: " + videoEnabled + "TotalEnabled :" + owe);

                // Same empty-string check as in insertDefaultRecords: external rows are added only
                // when a path is reported.
                String externalStoragePathe = FileUtil.getSdcardforStorePath();
                if (!"".equals(externalStoragePathe)) {
                        Logger.d(TAG, "externalStoragePathe:" + externalStoragePathe);
                        insertRecord(db, CATALOG_ID_PIC, GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_PIC), externalStoragePathe, owe);
                        insertRecord(db, CATALOG_ID_VIDEO,
                                        GlobalConstants.CatalogConstant.getCatalogName(CATALOG_ID_VIDEO), externalStoragePathe, owe);

                }
        }

        /**
         * 获得数据库中的手机备份路径
         */
        private static String getLocalPathOfDB(SQLiteDatabase db) {
                // Loops over every row with the fixed ID and keeps the last local path seen, so
                // with an internal and an external row the result depends on row order; no rows or
                // a failed query give an empty string.
                Cursor cursor = null;
                String syncDirInfoLocalPath = "";
                try {
                        cursor = db.query(
                                        SyncDirTable.TABLE_NAME,
                                        null,
                                        SyncDirTable.Column.CATALOG_ID + "=?",
                                        new String[]{
                                                        "00019700101000000043"
                                        }, null, null,
                                        null);
                        if (null != cursor) {
                                while (cursor.moveToNext()) {
                                        syncDirInfoLocalPath = cursor.getString(cursor.getColumnIndex(SyncDirTable.Column.LOCAL_PATH));
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        closeCursor(cursor);
                }
                return syncDirInfoLocalPath;
        }

        /**
         * 更新相机路径
         */
        public static void updateCameraPath(SQLiteDatabase db) {
                //查询现在表上的相机路径
                String sdCardPath = getLocalPathOfDB(db);
                //默认路径
                String updatePath = GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
                // Each brand branch either returns early, leaving the table untouched, or settles
                // updatePath and breaks to the shared update below; the brand strings are compared
                // exactly, including case.
                switch (Build.BRAND) {
                        case "vivo":
                                //判断原来的路径是不是相机 + 相册技术的路径
                                boolean flag = GlobalConstants.CatalogConstant.LOCAL_PATH_XIANGJI.equalsIgnoreCase(sdCardPath);
                                // An early return needs both conditions: the stored path equals
                                // LOCAL_PATH_XIANGJI and that folder exists; if the folder has
                                // gone, the code falls through and a new folder is chosen.
                                if (flag) {
                                        Logger.i(TAG, "The default camera path already correct, no need to replace it.");
                                        //路径存在则无需修改
                                        File file = new File(GlobalConstants.CatalogConstant.LOCAL_PATH_XIANGJI);
                                        if (file.exists()) {
                                                return;
                                        }
                                } else {
                                        Logger.i(TAG, "The VIVO phone default camera path needs to be fixed.");
                                }
                                //按优先顺序取第一个存在的相机目录，都不存在时使用系统 DCIM 目录
                                File cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                // Candidates are checked in a fixed order, LOCAL_PATH_CAMERA, then
                                // the DCIM-only path, then LOCAL_PATH_XIANGJI, and the public DCIM
                                // directory set above stays when none of them exists.
                                if (new File(GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA).exists()) {
                                        cameraDir = new File(GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA);
                                } else if (new File(GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM).exists()) {
                                        cameraDir = new File(GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM);
                                } else if (new File(GlobalConstants.CatalogConstant.LOCAL_PATH_XIANGJI).exists()) {
                                        cameraDir = new File(GlobalConstants.CatalogConstant.LOCAL_PATH_XIANGJI);
                                }
                                // The chosen folder is stored as an absolute path, so the vivo
                                // branch always ends in an update.
                                updatePath = cameraDir.getAbsolutePath();
                                break;
                        // updatePath already holds the DCIM-only path, and each Meizu path leaves
                        // it there, so this branch always goes on to rewrite the rows to that
                        // path.
                        case "Meizu":
                                if (ModelAdaptationUtil.compareModel("M6 Note")) {
                                        if (updatePath.equalsIgnoreCase(sdCardPath)) {
                                                updatePath = GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
                                        } else {
                                                Logger.i(TAG, "The MeiZu M6 Note default camera path needs to be fixed.");
                                        }
                                } else {
                                        updatePath = GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
                                }
                                break;
                        // A device with brand htc that fails isHTCU3w keeps the DCIM-only default
                        // and is updated to it.
                        case "htc":
                                if (ModelAdaptationUtil.isHTCU3w()) {
                                        updatePath = GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA_FOP_HTC_U3W;
                                        // An early return happens when the model is not exactly
                                        // HTC U-3w, or when it is and the stored path already
                                        // equals the HTC path.
                                        if (ModelAdaptationUtil.compareModel("HTC U-3w")) {
                                                if (updatePath.equalsIgnoreCase(sdCardPath)) {
                                                        Logger.i(TAG, "updateCameraPath The default camera path already correct, no need to replace it.:" + sdCardPath);
                                                        return;
                                                } else {
                                                        Logger.i(TAG, "The htc U-3w default camera path needs to be fixed.");
                                                }
                                        } else {
                                                Logger.i(TAG, "updateCameraPath The default camera path already correct, no need to replace it.:" + sdCardPath);
                                                return;
                                        }
                                }
                                break;
                        default:
                                // Other brands are left alone when isInXiangJi is true or
                                // LOCAL_PATH_CAMERA exists; only otherwise are the rows moved to
                                // the DCIM-only path.
                                File file = new File(GlobalConstants.CatalogConstant.LOCAL_PATH_CAMERA);
                                if (ModelAdaptationUtil.isInXiangJi() || file.exists()) {
                                        Logger.i(TAG, "updateCameraPath The default camera path already correct, no need to replace it.:" + sdCardPath);
                                        return;
                                }
                                break;
                }

                //修复相机路径
                final String CATALOG_ID_PIC = "00019700101000000043";
                final String CATALOG_ID_VIDEO = "00019700101000000044";
                Logger.i(TAG, "updateCameraPath backup default path:" + updatePath);
                ContentValues values = new ContentValues();
                values.put(SyncDirTable.Column.LOCAL_PATH, updatePath);

                // The update rewrites LOCAL_PATH on every row with the catalog ID, except the
                // external storage rows (stored with getSdcardforStorePath's value).
                String externalPath = FileUtil.getSdcardforStorePath();
                // In SQL a comparison with NULL is not true, so rows whose local path is NULL are
                // not matched by the != test and keep their value.
                String updateWhere = SyncDirTable.Column.CATALOG_ID + "=? AND " + SyncDirTable.Column.LOCAL_PATH + "!=?";
                int rows = db.update(SyncDirTable.TABLE_NAME, values, updateWhere,
                                new String[]{CATALOG_ID_PIC, externalPath});
                int videoRows = db.update(SyncDirTable.TABLE_NAME, values, updateWhere,
                                new String[]{CATALOG_ID_VIDEO, externalPath});

                // The success log needs both updates to change at least one row; if either ID has
                // no matching row, nothing is logged, although the other update still applies.
                if (rows > 0 && videoRows > 0) {
                        Logger.i(TAG, "Successfully modify the correct camera path for the current phone.");
                }

        }

        /**
         * Same delete as the public overload, but on the handle passed in, so updateOldRecord can
         * run within a caller's open database without fetching another one.
         */
        private static int deleteSyncDir(SQLiteDatabase db, String catalogId) {
                return db.delete(TABLE_NAME, Column.CATALOG_ID + "=?", new String[]{catalogId});
        }

        /**
         * Handle-based copy of the public lookup: first matching row or null, with query errors
         * printed and swallowed.
         */
        private static SyncDirInfo getSyncDir(SQLiteDatabase db, String catalogId) {
                String selection = Column.CATALOG_ID + "=?";
                String[] selectionArgs = new String[]{
                                catalogId
                };
                Cursor cursor = null;
                SyncDirInfo info = null;
                try {
                        cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection, selectionArgs, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                                info = cursorToSyncDirInfo(cursor);
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        closeCursor(cursor);
                }
                return info;
        }
}

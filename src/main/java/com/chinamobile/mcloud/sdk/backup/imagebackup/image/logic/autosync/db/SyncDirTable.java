/*
 * Keeps, in one SQLite table, the local folders that are paired with cloud catalogs for automatic
 * sync. Each row holds one catalog ID and one local path, so a catalog ID can have several rows,
 * for example one for internal storage and one for the external card path. The Context-based
 * public methods get the database through BaseTable, while insertDefaultRecords, updateOldRecord
 * and updateCameraPath work on a SQLiteDatabase the caller passes in. Every write goes through
 * toContentValues and every read through cursorToSyncDirInfo, so both must stay in step with
 * CREATE_SQL and ALL_COLUMNS.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.CatalogConstant;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.autosync.bean.SyncDirInfo;
import com.chinamobile.mcloud.sdk.backup.contacts.utils.ConfigUtil.LocalConfigUtil;
import com.chinamobile.mcloud.sdk.backup.util.ModelAdaptationUtil;
import com.chinamobile.mcloud.sdk.base.util.FileUtil;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members; each call opens its own query or write, and cursors are closed in
 * finally blocks through closeCursor.
 */
public class SyncDirTable extends BaseTable {

	private static final String TAG = SyncDirTable.class.getSimpleName();
	public static final String TABLE_NAME = "syncdir";

	/**
	 * Column names of the table; _ID comes from BaseColumns and is filled in by the autoincrement
	 * primary key.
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
	 * Lists the columns in the same order as CREATE_SQL; cursorToSyncDirInfo looks columns up by
	 * name, so a query must return all seven of them.
	 */
	public static final String[] ALL_COLUMNS = new String[] { Column._ID,
			Column.CATALOG_ID, Column.CATALOG_NAME, Column.LOCAL_PATH,
			Column.SYNC_TOKEN, Column.ENABLED, Column.STRAT_TIME };

	public static final String CREATE_SQL = "create table " + TABLE_NAME + "("
			+ Column._ID + " INTEGER primary key autoincrement,"
			+ Column.CATALOG_ID + " text," + Column.CATALOG_NAME + " text,"
			+ Column.LOCAL_PATH + " text," + Column.SYNC_TOKEN + " long,"
			+ Column.ENABLED + " integer," + Column.STRAT_TIME + " long)";

	/**
	 * Returns every row in query order, including several rows for one catalog ID; the list is
	 * empty rather than null when the table is empty or the query throws.
	 */
	public static List<SyncDirInfo> getSyncDirList(Context context) {
		List<SyncDirInfo> syncDirInfoList = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = BaseTable.queryAll(context, TABLE_NAME);
			// moveToFirst returns false for an empty cursor, so the do-while only runs when at
			// least one row exists.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SyncDirInfo info = cursorToSyncDirInfo(cursor);
					syncDirInfoList.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return syncDirInfoList;
	}

	/**
	 * Removes every row with this catalog ID, both the internal and the external path rows, and
	 * returns the number of rows deleted.
	 */
	public static int deleteSyncDir(Context context, String catalogID) {
		String whereClause = Column.CATALOG_ID + "=?";
		String[] whereArgs = { catalogID };
		SQLiteDatabase db = BaseTable.getWritableDatabase(context);
		int ret = db.delete(TABLE_NAME, whereClause, whereArgs);
		return ret;
	}

	/**
	 * Returns only the first matching row, or null when none matches or the query fails; with no
	 * ORDER BY, SQLite decides which of several rows for one ID comes first.
	 */
	public static SyncDirInfo getSyncDir(Context context, String cataID) {
		String selection = Column.CATALOG_ID + "=?";
		String[] selectionArgs = new String[] { cataID };
		Cursor cursor = null;
		SQLiteDatabase db = BaseTable.getReadableDatabase(context);
		SyncDirInfo dirInfo = null;
		try {
			cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection,
					selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				dirInfo = cursorToSyncDirInfo(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return dirInfo;
	}

	/**
	 * Builds a SyncDirInfo from the row the cursor currently points at; the cursor is not moved,
	 * so the caller positions it and closes it.
	 */
	private static SyncDirInfo cursorToSyncDirInfo(Cursor cursor) {
		SyncDirInfo info = new SyncDirInfo();
		info.setId(cursor.getLong(cursor.getColumnIndex(Column._ID)));
		info.setCatalogID(cursor.getString(cursor
				.getColumnIndex(Column.CATALOG_ID)));
		info.setCatalogName(cursor.getString(cursor
				.getColumnIndex(Column.CATALOG_NAME)));
		info.setLocalPath(cursor.getString(cursor
				.getColumnIndex(Column.LOCAL_PATH)));
		info.setSyncToken(cursor.getLong(cursor
				.getColumnIndex(Column.SYNC_TOKEN)));
		info.setStartTime(cursor.getLong(cursor
				.getColumnIndex(Column.STRAT_TIME)));
		// Any stored value other than 1, including 0 and NULL read back as 0, counts as disabled.
		info.setEnabled(cursor.getInt(cursor.getColumnIndex(Column.ENABLED)) == 1);
		return info;
	}

	/**
	 * Returns the new row ID, or -1 if SQLiteDatabase.insert fails; _ID is left out of the values,
	 * so a fresh ID is assigned.
	 */
	public static long insertSyncDir(Context context, SyncDirInfo info) {
		ContentValues values = toContentValues(info);
		SQLiteDatabase db = BaseTable.getWritableDatabase(context);
		long rowID = db.insert(TABLE_NAME, null, values);
		return rowID;
	}

	/**
	 * Chooses a camera path for the device brand and writes it to the rows of the two catalog IDs
	 * used below, unless the brand branch returns early because the stored path is already
	 * accepted.
	 */
	public static void updateCameraPath(SQLiteDatabase db) {
		int picRows = 0;
		int videoRows = 0;
		String defaultCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
		// Reads the path of the last row found for the first catalog ID, or an empty string, so
		// the comparisons below see the stored internal path.
		String oldCameraPath = getLocalPathOfDB(db);
		// Build.BRAND is matched case-sensitively, so a brand reported in other casing falls to
		// the default branch.
		switch (android.os.Build.BRAND) {
			case "vivo":
				if (CatalogConstant.LOCAL_PATH_XIANGJI.equalsIgnoreCase(oldCameraPath)) {
					Logger.i(TAG,"The default camera path already correct, no need to replace it.");
					// The early return needs both conditions: the stored path matches and that
					// folder exists on disk; otherwise the vivo folder search below runs.
					File file = new File(CatalogConstant.LOCAL_PATH_XIANGJI);
					if(file.exists()){
						return;
					}
				} else {
					Logger.i(TAG,"The VIVO phone default camera path needs to be fixed.");
				}
				// Prefer the camera folder, then plain DCIM, then the vivo folder, falling back to the public DCIM dir
				String cameraPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
				File file_one = new File(CatalogConstant.LOCAL_PATH_CAMERA);
				if (file_one.exists()) {
					cameraPath = file_one.getAbsolutePath();
				} else {
					file_one = new File(CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM);
					if (file_one.exists()) {
						cameraPath = file_one.getAbsolutePath();
					} else {
						file_one = new File(CatalogConstant.LOCAL_PATH_XIANGJI);
						if (file_one.exists()) {
							cameraPath = file_one.getAbsolutePath();
						}
					}
				}
				// For example, if only the plain DCIM folder exists, cameraPath becomes that
				// folder's absolute path and the stored value is replaced with it.
				defaultCameraPath = cameraPath;
				break;
			case "htc":
                // Non-U3w HTC devices keep the plain DCIM default and are updated; U3w devices
                // return early unless compareModel matches and the stored path differs.
                if (ModelAdaptationUtil.isHTCU3w()) {
                    defaultCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_FOP_HTC_U3W;
                    if (ModelAdaptationUtil.compareModel("HTC U-3w")) {
                        if (defaultCameraPath.equalsIgnoreCase(oldCameraPath)) {
                            Logger.i(TAG,"updateCameraPath The default camera path already correct, no need to replace it.:" + oldCameraPath);
                            return;
                        }
                        Logger.i(TAG,"The htc U-3w default camera path needs to be fixed.");
                    } else {
                        Logger.i(TAG,"updateCameraPath The default camera path already correct, no need to replace it.:" + oldCameraPath);
                        return;
                    }
                }
				break;
			case "Meizu":
				// The path is set to plain DCIM for every Meizu model; the M6 Note check only adds
				// a log line and does not decide whether the update runs.
				defaultCameraPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
				if (ModelAdaptationUtil.compareModel("M6 Note") && !defaultCameraPath.equalsIgnoreCase(oldCameraPath)) {
					Logger.i(TAG,"The MeiZu M6 Note default camera path needs to be fixed.");
				}
				break;
			default:
				File file = new File(CatalogConstant.LOCAL_PATH_CAMERA);
				// Returns without writing when the device uses the XiangJi folder or the camera
				// folder exists; otherwise the plain DCIM default is written.
				if (ModelAdaptationUtil.isInXiangJi() || file.exists()) {
					Logger.i(TAG,"updateCameraPath The default camera path already correct, no need to replace it.:" + oldCameraPath);
					return;
				}
				break;
		}

		// The external storage rows keep their path (stored with getSdcardforStorePath's value).
		String externalPath = FileUtil.getSdcardforStorePath();
		// Each condition pairs a catalog ID with the external path, so the update below skips rows
		// that point at the card.
		String[] picCondition = {"00019700101000000043", externalPath};
		String[] videoCondition = {"00019700101000000044", externalPath};
		Logger.i(TAG,"updateCameraPath backup default path:" + defaultCameraPath);
		ContentValues newCV = new ContentValues();
		newCV.put(Column.LOCAL_PATH, defaultCameraPath);
		// Updates every row of the catalog whose path differs from the external path, so the
		// internal row gets the new path and the card row keeps its own.
		picRows = db.update(TABLE_NAME, newCV, Column.CATALOG_ID + "=? AND " + Column.LOCAL_PATH + "!=?", picCondition);
		videoRows = db.update(TABLE_NAME, newCV, Column.CATALOG_ID + "=? AND " + Column.LOCAL_PATH + "!=?", videoCondition);
		// This only logs when both updates changed a row; if either count is zero, nothing is
		// logged and nothing else happens.
		if (picRows > 0 && videoRows > 0) {
			Logger.i(TAG,"Successfully modify the correct camera path for the current phone.");
		}
	}

	/**
	 * Sets the switch and restamps startTime on every row with the catalog ID, so the internal and
	 * external rows stay switched together.
	 */
	public static int updateSyncDir(Context context, String catalogID,
									boolean enabled) {
		Logger.e(TAG,"更新文件的开关信息   updateSyncDir");
		String whereClause = Column.CATALOG_ID + "=?";
		String[] whereArgs = { catalogID };
		ContentValues values = new ContentValues();
		values.put(SyncDirTable.Column.ENABLED, enabled);
		values.put(Column.STRAT_TIME, System.currentTimeMillis());
		SQLiteDatabase db = BaseTable.getWritableDatabase(context);
		int ret = db.update(TABLE_NAME, values, whereClause, whereArgs);
		return ret;
	}

	/**
	 * Stores the new token on every row of the catalog and also restamps startTime; returns the
	 * number of rows changed, which is 0 for an unknown ID.
	 */
	public static int updateSyncDirToken(Context context, String catalogID,
										 long maxToken) {
		Logger.d(TAG,"updateSyncDirToken:" + maxToken);
		String whereClause = Column.CATALOG_ID + "=?";
		String[] whereArgs = { catalogID };
		ContentValues values = new ContentValues();
		values.put(SyncDirTable.Column.SYNC_TOKEN, maxToken);
		values.put(Column.STRAT_TIME, System.currentTimeMillis());
		SQLiteDatabase db = BaseTable.getWritableDatabase(context);
		int ret = db.update(TABLE_NAME, values, whereClause, whereArgs);
		Logger.d(TAG,"updateSyncDirToken rows:" + ret);
		return ret;
	}

	// Picks the camera folder that fits the current device model
	private static String getLocalCameraPath(Context context, String defaultPath) {
		// The existence check is made on the path passed in, before any branch replaces it.
		File file = new File(defaultPath);
		// vivo keeps the default path unless the XiangJi folder exists; HTC U3w always gets its
		// own folder; every other device falls back to plain DCIM when it is a Meizu M6 Note or
		// the default folder is missing.
		if (ModelAdaptationUtil.isVIVO()) {
			String xiangjiPath = CatalogConstant.LOCAL_PATH_XIANGJI;
			if (new File(xiangjiPath).exists()) {
				defaultPath = xiangjiPath;
			}
		} else if (ModelAdaptationUtil.isHTCU3w()) {
			defaultPath = CatalogConstant.LOCAL_PATH_CAMERA_FOP_HTC_U3W;
		} else if (ModelAdaptationUtil.isMeiZuM6Note() || !file.exists()) {
			defaultPath = CatalogConstant.LOCAL_PATH_CAMERA_ONLY_DCIM;
		}
		return defaultPath;
	}

	/**
	 * Seeds the table with disabled rows: camera-folder rows for the two media catalogs, a
	 * calendar row whose path comes from local config, and card rows when an external path is
	 * known.
	 */
	public static void insertDefaultRecords(SQLiteDatabase db, Context context) {
		String storePathCal = LocalConfigUtil.getString(context,
				"local_calendar");
		String backupDefaultPath = getLocalCameraPath(context, CatalogConstant.LOCAL_PATH_CAMERA);
		// isInXiangJi overrides the result of getLocalCameraPath, including the vivo and HTC
		// choices.
		if(ModelAdaptationUtil.isInXiangJi()){
			backupDefaultPath = CatalogConstant.LOCAL_PATH_XIANGJI;
		}
		Logger.i(TAG,"insertDefaultRecords backup default path:" + backupDefaultPath);
		insertRecord(db, "00019700101000000043",
				CatalogConstant.getCatalogName("00019700101000000043"),
				backupDefaultPath, false);
		insertRecord(db, "00019700101000000044",
				CatalogConstant.getCatalogName("00019700101000000044"),
				backupDefaultPath, false);
		insertRecord(db, "00019700101000000049",
				CatalogConstant.getCatalogName("00019700101000000049"),
				storePathCal, false);
		String externalStoragePathe = FileUtil.getSdcardforStorePath();
		// An empty external path means no card row is inserted, so updateCameraPath's exclusion
		// then matches only rows whose path is an empty string.
		if(!"".equals(externalStoragePathe)) {
			insertRecord(db, "00019700101000000043",
					CatalogConstant.getCatalogName("00019700101000000043"),
					externalStoragePathe, false);
			insertRecord(db, "00019700101000000044",
					CatalogConstant.getCatalogName("00019700101000000044"),
					externalStoragePathe, false);
		}
	}

	/**
	 * Rebuilds the rows of the two media catalogs with the camera path and the card path, keeping
	 * one combined enabled flag; other catalog IDs are untouched.
	 */
	public static void updateOldRecord(SQLiteDatabase db, Context context) {
		// Only the first row of each catalog is read, so the enabled state of any further rows is
		// not taken into account.
		SyncDirInfo picInfo = getSyncDir(db, "00019700101000000043");
		SyncDirInfo videoInfo = getSyncDir(db, "00019700101000000044");
		boolean picEnabled = picInfo != null && picInfo.isEnabled();
		boolean videoEnabled = videoInfo != null && videoInfo.isEnabled();
		boolean removeEnabled;
		// Taken together the three branches make removeEnabled true when either catalog is
		// enabled; for example, pictures on and videos off gives true, so both catalogs come back
		// enabled.
		if(picEnabled && videoEnabled){
			removeEnabled = true;
		}
		else if(picEnabled && !videoEnabled){
			removeEnabled = true;
		}
		else if(!picEnabled && videoEnabled){
			removeEnabled = true;
		}
		else {
			removeEnabled = false;
		}

		// The old rows must be deleted before the inserts, or each catalog would keep its earlier
		// rows next to the new ones.
		deleteSyncDir(db, "00019700101000000043");
		deleteSyncDir(db, "00019700101000000044");

		// The fixed camera path is used here, without the per-device choice that
		// getLocalCameraPath makes.
		insertRecord(db, "00019700101000000043",
				CatalogConstant.getCatalogName("00019700101000000043"),
				CatalogConstant.LOCAL_PATH_CAMERA, removeEnabled);
		insertRecord(db, "00019700101000000044",
				CatalogConstant.getCatalogName("00019700101000000044"),
				CatalogConstant.LOCAL_PATH_CAMERA, removeEnabled);
		Logger.d(TAG,"PicEnabled: " + picEnabled + " VideoEnabled: " + videoEnabled + "TotalEnabled :" + removeEnabled);
		//同时也在移动卡上同步相机和相册
		String externalStoragePathe = FileUtil.getSdcardforStorePath();
		// With no card path, each catalog ends up with only the internal row.
		if(!"".equals(externalStoragePathe)) {
			Logger.d(TAG,"externalStoragePathe:" + externalStoragePathe);
			insertRecord(db, "00019700101000000043",
					CatalogConstant.getCatalogName("00019700101000000043"),
					externalStoragePathe, removeEnabled);
			insertRecord(db, "00019700101000000044",
					CatalogConstant.getCatalogName("00019700101000000044"),
					externalStoragePathe, removeEnabled);
		}
	}

	/**
	 * Inserts one row with the sync token reset to 0; getRealPath's result replaces the given path
	 * only when it is non-null, otherwise the path is stored as passed.
	 */
	private static void insertRecord(SQLiteDatabase db, String catalogID,
			String catalogName, String localPath, boolean enabled) {
		String realPath = FileUtil.getRealPath(localPath);
		if(realPath != null){
			localPath = realPath;
		}
		SyncDirInfo info = new SyncDirInfo();
		info.setCatalogID(catalogID);
		info.setCatalogName(catalogName);
		info.setLocalPath(localPath);
		info.setSyncToken(0);
		info.setEnabled(enabled);

		ContentValues values = toContentValues(info);
		db.insert(TABLE_NAME, null, values);
	}

	/**
	 * Reads every row of the first media catalog and keeps the last path seen; it returns an empty
	 * string when there are no rows or the query throws.
	 */
	private static String getLocalPathOfDB(SQLiteDatabase db) {
		String selection = Column.CATALOG_ID + "=?";
		String[] selectionArgs = new String[] { "00019700101000000043" };
		Cursor cursor = null;
		String path = "";
		try {
			cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
			if (cursor != null) {
				while(cursor.moveToNext()) {
					 path = cursor.getString(cursor.getColumnIndex(SyncDirTable.Column.LOCAL_PATH));
				}
			}
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		finally {
			closeCursor(cursor);
		}
		return path;
	}

	/**
	 * Same delete as the Context version, on a handle the caller already holds, so it can run
	 * where BaseTable's database is not used.
	 */
	private static int deleteSyncDir(SQLiteDatabase db, String catalogID) {
		String whereClause = Column.CATALOG_ID + "=?";
		String[] whereArgs = { catalogID };
		int ret = db.delete(TABLE_NAME, whereClause, whereArgs);
		return ret;
	}

	/**
	 * Same lookup as the Context version: the first matching row or null, with exceptions only
	 * printed.
	 */
	private static SyncDirInfo getSyncDir(SQLiteDatabase db, String cataID) {
		String selection = Column.CATALOG_ID + "=?";
		String[] selectionArgs = new String[] { cataID };
		Cursor cursor = null;
		SyncDirInfo info = null;
		try {
			cursor = db.query(TABLE_NAME, ALL_COLUMNS, selection,
					selectionArgs, null, null, null);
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
	 * Maps every column except _ID; enabled is written as 1 or 0 to match the check in
	 * cursorToSyncDirInfo.
	 */
	private static ContentValues toContentValues(SyncDirInfo info) {
		ContentValues values = new ContentValues();
		values.put(Column.CATALOG_ID, info.getCatalogID());
		values.put(Column.CATALOG_NAME, info.getCatalogName());
		values.put(Column.LOCAL_PATH, info.getLocalPath());
		values.put(Column.SYNC_TOKEN, info.getSyncToken());
		values.put(Column.ENABLED, info.isEnabled() ? 1 : 0);
		values.put(Column.STRAT_TIME, info.getStartTime());
		return values;
	}
}

/*
 * Keeps the records of downloaded files in table DownloadPath_TB, mapping a content id to a local
 * path, preview path, digest, parent id and task type. One shared instance serves one msisdn at a
 * time, and getInstance replaces it when a different msisdn is requested. Each read checks the
 * stored paths against the file system and deletes the row when neither file exists, so lookups
 * also prune stale records. saveDownloadFile relies on getDownloadFile to choose between an update
 * and an insert. All public methods except getDownloadFileByPath are synchronized on the instance.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.chinamobile.mcloud.sdk.backup.db.DBStoreHelper;
import com.chinamobile.mcloud.sdk.backup.util.LogUtil;
import com.huawei.mcs.api.patch.util.FileUtil;

import java.util.HashMap;
import java.util.Map;

public class DownloadPathDao implements IDownloadPathDao {
	private static final String TAG = "DownloadPathDao";
	private String msisdn;
	private DBStoreHelper dbHelper;
	private static DownloadPathDao mDownloadPathDao;

	/**
	 * The database helper is obtained from DBStoreHelper for this context and msisdn.
	 */
	private DownloadPathDao(Context cx, String msisdn) {
		this.msisdn = msisdn;
		dbHelper = DBStoreHelper.getInstance(cx, msisdn);
	}
	private void closeCursor(Cursor cursor) {
		if(cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 获取单例
	 * 
	 * @param cx
	 * @param msisdn
	 * @return
	 */
	public static IDownloadPathDao getInstance(Context cx, String msisdn) {
		// The instance is rebuilt whenever the msisdn differs from the cached one; an Activity is
		// swapped for its application context, so the cached instance does not keep the Activity.
		if (mDownloadPathDao == null
				|| !msisdn.equals(mDownloadPathDao.msisdn)) {
			if (cx instanceof Activity) {
				cx = cx.getApplicationContext();
			}
			mDownloadPathDao = new DownloadPathDao(cx, msisdn);
		}

		return mDownloadPathDao;
	}

	/**
	 * 更新下载记录
	 * 
	 * @param downloadFile
	 * @param db
	 */
	private void updataDownloadFile(DownloadFile downloadFile,
			SQLiteDatabase db) {
		// Only non-null paths are written, each in its own update; a null path keeps the stored
		// value, and digest, parentId and tasktype are never changed here.
		String whereClause = "id=?";
		String[] args = { downloadFile.getContentId() };
		if (downloadFile.getDownloadPath() != null) {
			ContentValues values = new ContentValues();
			values.put("path", downloadFile.getDownloadPath());
			db.update("DownloadPath_TB", values, whereClause, args);
		}
		if (downloadFile.getPreviewPath() != null) {
			ContentValues values = new ContentValues();
			values.put("preview_path", downloadFile.getPreviewPath());
			db.update("DownloadPath_TB", values, whereClause, args);
		}
		LogUtil.d(TAG, "update table = " + "DownloadPath_TB" + " ; "
				+ "catalogId = " + downloadFile.getContentId());
	}

	@Override
	public synchronized void deleteById(String catalogId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		deleteById(catalogId, db);
	}

	/**
	 * 删除下载记录byId
	 * 
	 * @param catalogId
	 * @param db
	 */
	private void deleteById(String catalogId, SQLiteDatabase db) {
		String whereClause = "id=?";
		String[] args = { catalogId };
		db.delete("DownloadPath_TB", whereClause, args);
	}

	/**
	 * 根据ID获取下载记录
	 * 
	 * @param downloadId
	 * @return
	 */
	@Override
	public synchronized DownloadFile getDownloadFile(String downloadId) {
		DownloadFile downloadFile = null;
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selection = "id=?";
		String[] args = { downloadId };
		try {
			// The indexes read below expect All_Column to list id, path, digest, parentId,
			// preview_path and tasktype in that order.
			cursor = db.query("DownloadPath_TB", All_Column, selection, args,
					null, null, null);
			// Only the first matching row is used.
			if (cursor != null && cursor.moveToFirst()) {
				String downloadPath = cursor.getString(1);
				String digest = cursor.getString(2);
				String parentId = cursor.getString(3);
				String previewPath = cursor.getString(4);
				int tasktype = cursor.getInt(5);
				// When the FileUtil.exists check fails for both paths, the row is deleted, so a plain lookup
				// can remove the record and return null.
				if (FileUtil.exists(downloadPath)
						|| FileUtil.exists(previewPath)) {
					downloadFile = new DownloadFile();
					downloadFile.setContentId(downloadId);
					downloadFile.setDigest(digest);
					downloadFile.setDownloadPath(downloadPath);
					downloadFile.setParentId(parentId);
					downloadFile.setPreviewPath(previewPath);
					downloadFile.setTaskType(tasktype);
				} else {
					deleteById(downloadId, db);
				}
			}

			closeCursor(cursor);
		} catch (Exception ex) {
			ex.printStackTrace();
			closeCursor(cursor);
		}
		return downloadFile;
	}

	/**
	 * 获取下载记录byPath
	 * 
	 * @param downloadPath
	 * @return
	 */
	public DownloadFile getDownloadFileByPath(String downloadPath) {
		DownloadFile downloadFile = null;
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selection = "path=?";
		String[] args = { downloadPath };
		try {
			cursor = db.query("DownloadPath_TB", All_Column, selection, args,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String catalogId = cursor.getString(0);
				String digest = cursor.getString(2);
				String parentId = cursor.getString(3);
				String previewPath = cursor.getString(4);
				int tasktype = cursor.getInt(5);
				// The path checked on disk is the argument itself, and a missing file removes the
				// row by its stored id.
				if (FileUtil.exists(downloadPath)
						|| FileUtil.exists(previewPath)) {
					downloadFile = new DownloadFile();
					downloadFile.setContentId(catalogId);
					downloadFile.setDigest(digest);
					downloadFile.setDownloadPath(downloadPath);
					downloadFile.setParentId(parentId);
					downloadFile.setPreviewPath(previewPath);
					downloadFile.setTaskType(tasktype);
				} else {
					deleteById(catalogId, db);
				}
			}
			closeCursor(cursor);
		} catch (Exception ex) {
			ex.printStackTrace();
			closeCursor(cursor);
		}
		return downloadFile;
	}

	/**
	 * 获取下载记录
	 * 
	 * @return
	 */
	@Override
	public synchronized Map<String, DownloadFile> getDownloadFiles() {
		Map<String, DownloadFile> infoList = new HashMap<String, DownloadFile>();

		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			cursor = db.query("DownloadPath_TB", All_Column, null, null, null,
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String catalogId = cursor.getString(0);
					String downloadPath = cursor.getString(1);
					String digest = cursor.getString(2);
					String parentId = cursor.getString(3);
					String previewPath = cursor.getString(4);
					int tasktype = cursor.getInt(5);
					if (FileUtil.exists(downloadPath)
							|| FileUtil.exists(previewPath)) {
						DownloadFile downloadFile = new DownloadFile();
						downloadFile.setContentId(catalogId);
						downloadFile.setDigest(digest);
						downloadFile.setDownloadPath(downloadPath);
						downloadFile.setParentId(parentId);
						downloadFile.setPreviewPath(previewPath);
						downloadFile.setTaskType(tasktype);
						infoList.put(catalogId, downloadFile);
					} else {
						// Stale rows are deleted while the cursor is still iterating over the
						// table.
						deleteById(catalogId, db);
					}
				} while (cursor.moveToNext());
			}
			closeCursor(cursor);
		} catch (Exception ex) {
			// After a failure, the map still holds the rows read before it.
			ex.printStackTrace();
			closeCursor(cursor);
		}
		return infoList;
	}

	/**
	 * 保存下载记录
	 * 
	 * @param downloadFile
	 */
	public synchronized void saveDownloadFile(DownloadFile downloadFile) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The existence check goes through getDownloadFile. A record whose files are both gone is
		// deleted there and then inserted again with the new values.
		if (getDownloadFile(downloadFile.getContentId()) != null) {
			updataDownloadFile(downloadFile, db);
		} else {
			ContentValues values = new ContentValues();
			values.put("id", downloadFile.getContentId());
			values.put("path", downloadFile.getDownloadPath());
			values.put("digest", downloadFile.getDigest());
			values.put("parentId", downloadFile.getParentId());
			values.put("preview_path", downloadFile.getPreviewPath());
			values.put("tasktype", downloadFile.getTaskType());
			LogUtil.d(TAG,downloadFile.toString());
			// The insert writes all six columns, including any null values.
			db.insert("DownloadPath_TB", null, values);
		}
	}
}

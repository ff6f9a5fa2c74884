/*
 * Opens the SQLite database "fastdownload.db" at version 1 and, on first creation, builds a
 * fastdownload table holding a digest, file name and local path for each auto-numbered row.
 */
package com.chinamobile.mcloud.sdk.backup.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 快速下载数据库类
 */
public class FastDownloadDB extends SQLiteOpenHelper {
	/**
	 * 快速传输数据库
	 * 
	 * @param context
	 *            上下文
	 */
	public FastDownloadDB(Context context) {
		// The short constructor fixes the name and version and passes no cursor factory.
		this(context, "fastdownload.db", null, 1);
	}

	/**
	 * 快速传输数据库
	 * 
	 * @param context
	 *            上下文
	 * @param name
	 *            数据库名称
	 * @param factory
	 *            SQLiteDatabase.CursorFactory
	 * @param version
	 *            版本号
	 */
	public FastDownloadDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * 建表
	 */
	public final void onCreate(SQLiteDatabase sqLiteDatabase) {
		// SQLiteOpenHelper runs this only when the database file is first created.
		String sql = "create table fastdownload(_id INTEGER primary key autoincrement,"
				+ "digest text,"
				+ "filename text,"
				+ "localpath text"
				+ ")";
		sqLiteDatabase.execSQL(sql);
	}

	/**
	 * 升级
	 */
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
	}
}

/*
 * Opens a per-user SQLite database whose file name is "STORE_DB" followed by the msisdn. One
 * helper is kept process-wide and is replaced when a different msisdn is requested. On first
 * creation the newContents table and the UploadMarkDao table are built. On upgrade, each version
 * step is applied in order by reflectively calling upgradeVersionN for N from oldVersion+1 to
 * newVersion.
 */
package com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.chinamobile.mcloud.sdk.backup.imagebackup.image.logic.store.db.uploadmark.UploadMarkDao;
import com.chinamobile.mcloud.sdk.base.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DBStoreHelper extends SQLiteOpenHelper {


    /**
     * Joined with a target version number to form a step method name, for example
     * upgradeVersion12.
     */
    private static final String UPGRADE_METHOD_NAME = "upgradeVersion";
    private static DBStoreHelper dbHelper;

    private static interface TableName {
        final static String NEW_CONTENTS_TABLE = "newContents";
    }

    private static final String DB_NAME = "STORE_DB";
    /**
     * When this is raised, a matching upgradeVersionN method is needed; without it the step's
     * NoSuchMethodException is only logged.
     */
    private static final int DB_VERSION = 20;

    private static final String TAG = "DBStoreHelper";
    private String msisdn;


    /**
     * 使用了WAL日志策略
     */
    @SuppressLint("NewApi")
    private DBStoreHelper(Context ctx, String msisdn) {
        // The application context keeps the static helper from holding a shorter-lived context;
        // for msisdn "123" the file is "STORE_DB123".
        this(ctx.getApplicationContext(), DB_NAME + msisdn, null, DB_VERSION);
        this.msisdn = msisdn;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Calling getWritableDatabase here opens the file at once, so onCreate or onUpgrade
            // runs inside the constructor.
            getWritableDatabase().enableWriteAheadLogging();
        }
    }

    public DBStoreHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ctx, name, factory, version);
    }

    public static synchronized void closeDb() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    public static synchronized DBStoreHelper getInstance(Context ctx, String msisdn) {
        // A request for a different msisdn closes the current helper before replacing it; a null
        // msisdn throws NullPointerException.
        if (dbHelper == null || !msisdn.equals(dbHelper.msisdn)) {
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = new DBStoreHelper(ctx, msisdn);
        }

        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createNewContentsTable);
        db.execSQL(UploadMarkDao.CREATE_TABLE);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion <= oldVersion) {
            return;
        }
        Class<?>[] classes = new Class[1];
        classes[0] = SQLiteDatabase.class;

        // 依次通过反射调用 upgradeVersionN(SQLiteDatabase)
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            // Each failure is logged and the loop continues, so a missing or failing step does not
            // stop later steps.
            try {
                Method m = getClass().getDeclaredMethod(UPGRADE_METHOD_NAME + i, classes);
                m.invoke(this, db);
            } catch (SecurityException e) {
                Logger.e(TAG, "数据库升级时发生异常!", e);
            } catch (NoSuchMethodException e) {
                Logger.e(TAG, "数据库升级时发生异常!", e);
            } catch (IllegalArgumentException e) {
                Logger.e(TAG, "数据库升级时发生异常!", e);
            } catch (IllegalAccessException e) {
                Logger.e(TAG, "数据库升级时发生异常!", e);
            } catch (InvocationTargetException e) {
                Logger.e(TAG, "数据库升级时发生异常!", e);
            }
        }
    }


    /**
     * newContents表的建表语句
     */
    private static final String createNewContentsTable = "create table " + TableName.NEW_CONTENTS_TABLE
            + "( " + "_id INTEGER primary key autoincrement," + "parentCatalogID text," + "contentID text,"
            + "state integer," + "isFileFlag integer )";

    /**
     * No upgradeVersion6 is declared, so an upgrade passing through version 6 logs
     * NoSuchMethodException for that step and carries on.
     */
    protected void upgradeVersion5(SQLiteDatabase db) {
    }

    protected void upgradeVersion7(SQLiteDatabase db) {

    }

    protected void upgradeVersion8(SQLiteDatabase db) {

    }

    protected void upgradeVersion9(SQLiteDatabase db) {

    }

    protected void upgradeVersion10(SQLiteDatabase db) {

    }

    protected void upgradeVersion11(SQLiteDatabase db) {

    }

    protected void upgradeVersion12(SQLiteDatabase db) {
        // Databases created before version 12 lack the newContents table, so this step creates it
        // with the same statement onCreate uses.
        db.execSQL(createNewContentsTable);
    }

    protected void upgradeVersion13(SQLiteDatabase db) {
    }

    protected void upgradeVersion14(SQLiteDatabase db) {

    }

    protected void upgradeVersion15(SQLiteDatabase db) {

    }

    protected void upgradeVersion16(SQLiteDatabase db) {

    }

    protected void upgradeVersion17(SQLiteDatabase db) {
    }

    protected void upgradeVersion18(SQLiteDatabase db) {

    }

    protected void upgradeVersion19(SQLiteDatabase db) {

    }

    protected void upgradeVersion20(SQLiteDatabase db) {

    }

}

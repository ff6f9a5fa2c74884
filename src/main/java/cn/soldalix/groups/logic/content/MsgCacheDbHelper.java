package cn.soldalix.groups.logic.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The message cache database (MsgCacheV2.db), attached to the main connection by MGProvider as
 * MsgCache. It holds the search cache (MsgCacheSearch), with the same columns as the main tables.
 */
public class MsgCacheDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MsgCacheV2.db";
    private static final int VERSION = 1;

    private static MsgCacheDbHelper instance;
    private static Context owner;

    /** One helper per application (a new application, as in a fresh process, opens its own). */
    public static synchronized MsgCacheDbHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || owner != app) {
            instance = new MsgCacheDbHelper(app);
            owner = app;
        }
        return instance;
    }

    private MsgCacheDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MainDbHelper.createTable(db, "MsgCacheSearch");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}

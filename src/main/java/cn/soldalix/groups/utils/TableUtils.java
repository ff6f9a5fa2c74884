/*
 * Answers questions about tables from SQLite's sqlite_master catalogue. tableExists closes its own
 * cursor, while queryTableNames hands back an open cursor over the name column that the caller
 * must close.
 */
package cn.soldalix.groups.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库的表：是否存在、列出表名。
 */
public final class TableUtils {

    private TableUtils() {
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (db == null || StringUtils.isEmpty(tableName)) {
            return false;
        }
        Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
        try {
            // A first row means the table exists; the finally block closes the cursor on the
            // return and on any exception.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** 表名（列 name）；where 为对 sqlite_master 的附加条件，空时列出全部表 */
    public static Cursor queryTableNames(SQLiteDatabase db, String where) {
        String sql = "SELECT name FROM sqlite_master WHERE type='table'";
        if (!StringUtils.isBlank(where)) {
            sql += " AND (" + where + ")";
        }
        return db.rawQuery(sql, null);
    }
}

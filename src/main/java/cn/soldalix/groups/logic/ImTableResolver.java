package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.soldalix.groups.logic.content.MainDbHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Names the per-session IM message tables: the messages of session TAG live in "IMMsg_TAG".
 * The instance remembers which of those tables the database already holds (read at start by
 * initialize, forgotten on logout by reset).
 */
public class ImTableResolver {

    private static final String PREFIX = "IMMsg_";
    private static ImTableResolver instance;

    private final Set<String> knownTables = new HashSet<>();

    public static synchronized ImTableResolver getInstance(Context context) {
        if (instance == null) {
            instance = new ImTableResolver();
        }
        return instance;
    }

    /** The table of session tag, or null for a tag that is not a plain name. */
    public static String getTableName(String tag) {
        if (tag == null || !tag.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        return PREFIX + tag;
    }

    /** Reads the names of the IM tables already in the database. */
    public synchronized void initialize(Context context) {
        knownTables.clear();
        SQLiteDatabase db = MainDbHelper.getInstance(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE ?",
                new String[]{PREFIX + "%"});
        try {
            while (c.moveToNext()) {
                knownTables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
    }

    public synchronized void reset() {
        knownTables.clear();
    }
}

/*
 * Backs the "sms" authority with an in-memory SQLite table created in onCreate, so queries,
 * updates and deletes work on real rows. Any other authority gets an empty cursor, or 0 changed
 * rows. Tests seed messages with add, which writes to the table directly.
 */
package cn.soldalix.mcscloud;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's message store that Robolectric lacks, for the SMS jobs' tests: content://sms rows (thread_id,
 * address, body, date, type 1 received / 2 sent, read, locked) in a database of its own; content://mms empty.
 */
public class SmsStore extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes the database in-memory, so each provider instance has its own rows,
        // and they go when it goes.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, body TEXT,"
                + " date INTEGER, type INTEGER, read INTEGER DEFAULT 0, locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)");
        return true;
    }

    private boolean isSms(Uri uri) {
        return "sms".equals(uri.getAuthority());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (!isSms(uri)) {
            // An empty cursor with the caller's columns, or just _id when none are given.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        return db.query("sms", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey("thread_id")) {
            // Without a thread id, one is made from the address hash: a hash of -1234 gives -1234
            // % 1000 = -234, then 234. The same address always lands in the same thread, in 0 to
            // 999.
            values.put("thread_id", Math.abs(String.valueOf(values.get("address")).hashCode() % 1000));
        }
        // The returned URI ends with the new row id; SQLiteDatabase.insert gives -1 when the
        // insert fails.
        return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return isSms(uri) ? db.delete("sms", selection, args) : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return isSms(uri) ? db.update("sms", values, selection, args) : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Adds a message: type 1 received from address, 2 sent to it. */
    void add(long threadId, String address, String body, long date, int type) {
        // read, locked and seen are left to the table's defaults of 0, so seeded messages start
        // unread.
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("type", type);
        db.insert("sms", null, values);
    }
}

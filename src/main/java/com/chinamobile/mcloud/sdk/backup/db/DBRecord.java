/*
 * Stores operation records in the record table of DBRecordUtil's database and reads them back as
 * BaseRecord objects. Every insert enters a row as unsent, and the count and list queries filter
 * on record_status, so the two public pairs differ only in the status they pass. All database
 * access goes through DBRecordUtil, which owns the helper. Every cursor opened here is closed in a
 * finally block before the result is returned.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.chinamobile.mcloud.sdk.backup.bean.BaseRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation records waiting for upload (record_status 0) or already uploaded (record_status 1),
 * oldest first.
 */
public final class DBRecord {

    /**
     * Must match the table name created by DBRecordUtil's helper; a mismatch makes every call here
     * fail against a missing table.
     */
    private static final String TABLE = "record";
    /**
     * Matches the column's DEFAULT 0 in the record table, so a row inserted without record_status
     * would also count as unsent.
     */
    private static final int STATUS_UNSENT = 0;
    private static final int STATUS_SENT = 1;

    private DBRecord() {
    }

    /**
     * Returns -1 for a null context or record without touching the database, otherwise the new row
     * id from SQLiteDatabase.insert, which is also -1 if the insert fails. record_id is not put,
     * so SQLite assigns the next autoincrement value.
     */
    public static long insertRecord(Context ctx, BaseRecord record) {
        if (ctx == null || record == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        // The stored status is always STATUS_UNSENT, whatever the BaseRecord holds.
        values.put("record_status", STATUS_UNSENT);
        values.put("record_key", record.getKey());
        values.put("opr_start_time", record.getOprStartTime());
        values.put("opr_end_time", record.getOprEndTime());
        values.put("owner", record.getOwner());
        values.put("result", record.getResult());
        values.put("client_ver", record.getClientVer());
        values.put("net_type", record.getNetType());
        values.put("dev_model", record.getDevModel());
        values.put("dev_type", record.getDevType());
        values.put("os", record.getOs());
        values.put("duration", record.getDuration());
        values.put("opr_count", record.getCount());
        values.put("other", record.getOther());
        values.put("coid", record.getCoid());
        values.put("caid", record.getCaid());
        values.put("content_type", record.getContentType());
        values.put("file_name", record.getFileName());
        values.put("body_size", record.getBodySize());
        values.put("req_chunnel", record.getReqChunnel());
        values.put("channel", record.getChannel());
        // DBRecordUtil.insert goes to the writable database, so the database file and table are
        // created on the first call.
        return DBRecordUtil.insert(ctx, TABLE, values);
    }

    public static int getUnSendRecordCount(Context ctx) {
        return count(ctx, STATUS_UNSENT);
    }

    public static int getSendedRecordCount(Context ctx) {
        return count(ctx, STATUS_SENT);
    }

    /** At most limit records not uploaded yet, oldest first. */
    public static List<BaseRecord> getToSendRecords(Context ctx, int limit) {
        return list(ctx, STATUS_UNSENT, limit);
    }

    /** At most limit uploaded records, oldest first. */
    public static List<BaseRecord> getSendedRecords(Context ctx, int limit) {
        return list(ctx, STATUS_SENT, limit);
    }

    private static int count(Context ctx, int status) {
        int count = 0;
        Cursor cursor = null;
        try {
            // count(*) yields a single row even when no row matches, so the result is 0 for an
            // empty table and also when the cursor is null or empty.
            cursor = DBRecordUtil.query(ctx, TABLE, new String[]{"count(*)"}, "record_status=?",
                    new String[]{String.valueOf(status)}, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    private static List<BaseRecord> list(Context ctx, int status, int limit) {
        List<BaseRecord> records = new ArrayList<BaseRecord>();
        Cursor cursor = null;
        try {
            cursor = DBRecordUtil.query(ctx, TABLE, null, "record_status=?", new String[]{String.valueOf(status)},
                    "record_id asc", limit > 0 ? String.valueOf(limit) : null);
            // Null is checked on every pass, so a null cursor gives an empty list rather than an
            // exception.
            while (cursor != null && cursor.moveToNext()) {
                BaseRecord record = new BaseRecord();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the table, so a column renamed in the schema fails here rather than reading
                // a wrong index.
                record.setId(cursor.getInt(cursor.getColumnIndexOrThrow("record_id")));
                record.setKey(cursor.getString(cursor.getColumnIndexOrThrow("record_key")));
                record.setOprStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("opr_start_time")));
                record.setOprEndTime(cursor.getLong(cursor.getColumnIndexOrThrow("opr_end_time")));
                record.setOwner(cursor.getString(cursor.getColumnIndexOrThrow("owner")));
                record.setResult(cursor.getString(cursor.getColumnIndexOrThrow("result")));
                record.setClientVer(cursor.getString(cursor.getColumnIndexOrThrow("client_ver")));
                record.setNetType(cursor.getString(cursor.getColumnIndexOrThrow("net_type")));
                record.setDevModel(cursor.getString(cursor.getColumnIndexOrThrow("dev_model")));
                record.setDevType(cursor.getString(cursor.getColumnIndexOrThrow("dev_type")));
                record.setOs(cursor.getString(cursor.getColumnIndexOrThrow("os")));
                record.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
                record.setCount(cursor.getInt(cursor.getColumnIndexOrThrow("opr_count")));
                record.setOther(cursor.getString(cursor.getColumnIndexOrThrow("other")));
                record.setCoid(cursor.getString(cursor.getColumnIndexOrThrow("coid")));
                record.setCaid(cursor.getString(cursor.getColumnIndexOrThrow("caid")));
                record.setContentType(cursor.getString(cursor.getColumnIndexOrThrow("content_type")));
                record.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
                record.setBodySize(cursor.getInt(cursor.getColumnIndexOrThrow("body_size")));
                record.setReqChunnel(cursor.getString(cursor.getColumnIndexOrThrow("req_chunnel")));
                record.setChannel(cursor.getString(cursor.getColumnIndexOrThrow("channel")));
                records.add(record);
            }
        } finally {
            // Runs even if mapping a row throws, so a failed read does not leave the cursor open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }
}

/*
 * Reads one account's failed-message records of one operation type from sms_fail and turns each
 * row into a FailSMS.
 */
package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.mcloud.sdk.backup.bean.sms.FailSMS;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of an account that failed to back up (op type 1) or restore (op type 2), kept in
 * sms_fail so a list can mark them.
 */
public final class DBSMSFailUtil {

    private DBSMSFailUtil() {
    }

    /**
     * A new list of the rows that match both opType and user; a null context or user returns an
     * empty list without querying.
     */
    public static List<FailSMS> getSMSFailLists(Context context, int opType, String user) {
        List<FailSMS> list = new ArrayList<FailSMS>();
        if (context == null || user == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            // The order of this projection fixes the indexes 0 to 3 read in the loop below.
            cursor = DBUtils.query(context, "sms_fail", new String[]{"sms_id", "sms_type", "op_type", "description"},
                    "op_type = ? and user = ?", new String[]{String.valueOf(opType), user}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                FailSMS failSMS = new FailSMS();
                failSMS.setSmsId(cursor.getString(0));
                failSMS.setType(cursor.getInt(1));
                failSMS.setOpType(cursor.getInt(2));
                failSMS.setDescription(cursor.getString(3));
                list.add(failSMS);
            }
        } finally {
            // With no catch, a failing read still closes the cursor here and then reaches the
            // caller.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}

package com.chinamobile.mcloud.sdk.backup.util;

import android.content.ContentValues;
import android.content.Context;

import com.chinamobile.mcloud.sdk.backup.comm.sms.SMSModel;

/**
 * The messages of an account already backed up (sms_uploaded), grouped by conversation: the
 * address of the other party.
 */
public final class DBUploadedSMSUtil {

    private DBUploadedSMSUtil() {
    }

    /** Records the message as backed up for the user, replacing an earlier record of it. */
    public static void insert(Context context, SMSModel sms, String user) {
        if (context == null || sms == null || user == null) {
            return;
        }
        DBUtils.delete(context, "sms_uploaded", "sms_id = ? and user = ?", new String[]{sms.getId(), user});
        ContentValues values = new ContentValues();
        values.put("sms_id", sms.getId());
        values.put("session_id", sms.getAddress());
        values.put("address", sms.getAddress());
        values.put("sms_date", sms.getDate());
        values.put("sms_type", sms.getType());
        values.put("user", user);
        DBUtils.insert(context, "sms_uploaded", values);
    }

    /** Forgets every backed-up message of the conversation for the user. */
    public static void delete(Context context, String sessionId, String user) {
        if (context == null || sessionId == null || user == null) {
            return;
        }
        DBUtils.delete(context, "sms_uploaded", "session_id = ? and user = ?", new String[]{sessionId, user});
    }
}

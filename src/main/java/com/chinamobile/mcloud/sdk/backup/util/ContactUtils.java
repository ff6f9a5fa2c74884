package com.chinamobile.mcloud.sdk.backup.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

/**
 * Names from the phone's contacts.
 */
public final class ContactUtils {

    private ContactUtils() {
    }

    /** The contact's name for the number, or the number itself when no contact has it. */
    public static String getContactName(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) {
            return number;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // no contacts permission or store: the number stands for the name
        }
        return number;
    }
}

/*
 * Recounts a user's unread messages per group. refresh reads every (gNo, type) pair on that user's
 * rows of the message table and closes the cursor. For each pair it gets the count of unread
 * messages from countUnread and writes it into C_COUNT of the matching rows. Nothing happens when
 * there is no application instance or the user is null.
 */
package cn.soldalix.groups.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;

/**
 * After messages were marked read: brings the user's unread counts (Unread, C_COUNT per group
 * number and type) in line with the messages of those groups that are still unread, so the
 * badges that watch the counts update.
 */
public final class ReadStatusHelper {

    private ReadStatusHelper() {
    }

    public static void refresh(String userId) {
        Context context = MGApp.getInstance();
        if (context == null || userId == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        List<String[]> keys = new ArrayList<String[]>();
        Cursor cursor = resolver.query(ContentUris2.MessageTable.CONTENT_URI, new String[]{"gNo", "type"},
                "userId=?", new String[]{userId}, null);
        try {
            // A null cursor yields no pairs, so nothing is updated.
            while (cursor != null && cursor.moveToNext()) {
                keys.add(new String[]{cursor.getString(0), cursor.getString(1)});
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        // Updates begin only after the reading cursor is closed, so no rows change while that
        // cursor walks the same table.
        for (String[] key : keys) {
            String number = key[0];
            String type = key[1];
            if (number == null) {
                continue;
            }
            int unread = countUnread(resolver, number, type, userId);
            ContentValues values = new ContentValues();
            values.put("C_COUNT", unread);
            // type=? can never match a null column, so rows without a type need IS NULL.
            if (type == null) {
                resolver.update(ContentUris2.MessageTable.CONTENT_URI, values, "gNo=? AND type IS NULL AND userId=?",
                        new String[]{number, userId});
            } else {
                resolver.update(ContentUris2.MessageTable.CONTENT_URI, values, "gNo=? AND type=? AND userId=?",
                        new String[]{number, type, userId});
            }
        }
    }

    public static void refreshUnread(String userId) {
        refresh(userId);
    }

    /** The messages of the group (of type, or of any type when null) the user has not read. */
    private static int countUnread(ContentResolver resolver, String groupNumber, String type, String userId) {
        // readed<>1 evaluates to NULL, not true, when readed is NULL, so rows with no value count
        // as unread only through IS NULL.
        String selection = "userId=? AND (readed IS NULL OR readed<>1)";
        String[] args = new String[]{userId};
        if (type != null) {
            selection += " AND type=?";
            args = new String[]{userId, type};
        }
        // Only the uri from MessageService.getMessageUri picks the group; the selection narrows by
        // user and, when a type is given, by type.
        Cursor cursor = resolver.query(MessageService.getMessageUri(groupNumber), new String[]{"msgId"}, selection,
                args, null);
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            ContentHelper.closeCursor(cursor);
        }
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.MessageItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads about messages for the home screens.
 */
public class MessageQuery {

    private final Context context;

    public MessageQuery(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The user's unread counts (Unread: C_COUNT per group number gNo and type), summed per group
     * number and in all.
     */
    public UnreadStats queryUnreadStats(String userId) {
        UnreadStats stats = new UnreadStats();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.withAppendedPath(ContentUris2.MessageTable.CONTENT_URI, "gb/gNo"),
                    new String[]{"gNo", "SUM(C_COUNT)"}, "userId=?", new String[]{userId}, null);
            while (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(1);
                if (cursor.getString(0) != null && count > 0) {
                    stats.counts.put(cursor.getString(0), count);
                    stats.total += count;
                }
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return stats;
    }

    /**
     * The newest kept message of each of the user's groups (its group's message table), by the
     * group id the message carries.
     */
    public Map<String, MessageItem.Data> queryLatestMessages(String userId) {
        Map<String, MessageItem.Data> latest = new HashMap<>();
        for (ContentHelper.ContentRecord group : ContentHelper.ContentRecord.queryList(context,
                ContentUris2.Groups.CONTENT_URI, userId)) {
            String number = group.getGroupNumber();
            if (number == null) {
                continue;
            }
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MessageService.getMessageUri(number),
                        new String[]{"groupId", "content", "cTime"}, "userId=?", new String[]{userId}, "cTime DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    MessageItem.Data data = new MessageItem.Data();
                    data.groupId = cursor.getString(0) != null ? cursor.getString(0) : number;
                    data.content = cursor.getString(1);
                    data.createTime = cursor.getString(2);
                    latest.put(data.groupId, data);
                }
            } finally {
                ContentHelper.closeCursor(cursor);
            }
        }
        return latest;
    }

    /** Unread messages of the user: per group number, and in all. */
    public static class UnreadStats {
        public final Map<String, Integer> counts = new HashMap<String, Integer>();
        public int total;
    }
}

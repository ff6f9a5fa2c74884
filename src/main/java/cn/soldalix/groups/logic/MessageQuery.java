package cn.soldalix.groups.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.MessageItem;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

    /**
     * Keeps items as the latest messages of their groups for the user: each is written to its group's
     * message table, where queryLatestMessages reads it, with readed as its read state. An item's
     * groupId is its group's number, as GroupInfo.getGroupId() and the server's messages carry it.
     */
    public void insertMessages(List<MessageItem.Data> items, String userId, int readed) {
        if (items == null || userId == null) {
            return;
        }
        for (MessageItem.Data item : items) {
            if (item == null || item.groupId == null) {
                continue;
            }
            String number = item.groupId;
            Date time = StringUtils.isEmpty(item.createTime) ? null : DateUtils.parseDate(context, item.createTime);
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("gNo", number);
            values.put("groupId", item.groupId);
            values.put("content", item.content);
            values.put("cTime", time != null ? time.getTime() : System.currentTimeMillis());
            values.put("readed", readed);
            context.getContentResolver().insert(MessageService.getMessageUri(number), values);
        }
    }

    /** The same for the items of a reply, given as the JSON text of their list. */
    public void insertMessages(String json, String userId, int readed) {
        if (StringUtils.isEmpty(json)) {
            return;
        }
        List<MessageItem.Data> items;
        try {
            items = JsonUtils.getGson().fromJson(json, new TypeToken<List<MessageItem.Data>>() {
            }.getType());
        } catch (RuntimeException e) {
            return;
        }
        insertMessages(items, userId, readed);
    }

    /**
     * How many kept messages of the group each of memberIds sent, by member id; the messages whose
     * ids are in filterIds are not counted. Members without messages are left out. groupId is the
     * group's number, as GroupInfo.getGroupId() carries it.
     */
    public static HashMap<String, Integer> queryCounts(Context context, String groupId, ArrayList<String> memberIds,
            ArrayList<String> filterIds) {
        HashMap<String, Integer> counts = new HashMap<>();
        if (groupId == null || memberIds == null || memberIds.isEmpty()) {
            return counts;
        }
        String number = groupId;
        StringBuilder selection = new StringBuilder();
        String[] args = ContentHelper.buildInSelection(selection, "fuId", memberIds.toArray(new String[0]), null, null);
        Set<String> filtered = filterIds == null ? new HashSet<String>() : new HashSet<>(filterIds);
        // A message kept for several users is counted once.
        Set<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MessageService.getMessageUri(number),
                    new String[]{"fuId", "msgId"}, selection.toString(), args, null);
            while (cursor != null && cursor.moveToNext()) {
                String member = cursor.getString(0);
                String msgId = cursor.getString(1);
                if (msgId == null || filtered.contains(msgId) || !seen.add(msgId)) {
                    continue;
                }
                Integer count = counts.get(member);
                counts.put(member, count == null ? 1 : count + 1);
            }
        } finally {
            ContentHelper.closeCursor(cursor);
        }
        return counts;
    }

    /** Unread messages of the user: per group number, and in all. */
    public static class UnreadStats {
        public final Map<String, Integer> counts = new HashMap<String, Integer>();
        public int total;
    }
}

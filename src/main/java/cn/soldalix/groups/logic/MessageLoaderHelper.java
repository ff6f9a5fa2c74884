package cn.soldalix.groups.logic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.LogUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The lookups of the message lists (MessageListLoader): each reads the rows that belong to the given
 * message ids and the login user from one table and fills in the matching models of messages.
 * The per-group tables are those of MessageService.getUriA (members of a message with their read
 * state and pin), getUriB (the message's own state) and getUriC (praises).
 */
public class MessageLoaderHelper {

    private static final String TAG = "MessageLoaderHelper";

    /** Told when the media of a batch have been read (the last lookup of a load). */
    public interface MessageResultListener {
        void onMessageResult(ArrayList<MessageModel> messages);
    }

    /** Told when the states of a batch have been read. */
    public interface GroupResultListener {
        void onGroupResult(ArrayList<MessageModel> messages);
    }

    /** Told when the members or the pins of a batch have been read. */
    public interface HandledResultListener {
        void onHandledResult(ArrayList<MessageModel> messages);
    }

    private static Cursor query(Context context, Uri uri, String column, String[] values, String userId) {
        if (values == null || values.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String[] args = userId == null
                ? ContentHelper.buildInSelection(sb, column, values, null, null)
                : ContentHelper.buildInSelection(sb, column, values, new String[]{"userId"}, new String[]{userId});
        try {
            return context.getContentResolver().query(uri, null, sb.toString(), args, null);
        } catch (RuntimeException e) {
            LogUtils.error(TAG, "query " + uri + " error cause:" + e.getMessage());
            return null;
        }
    }

    private static MessageModel find(ArrayList<MessageModel> messages, String msgId) {
        for (MessageModel m : messages) {
            if (msgId != null && msgId.equals(m.getMsgId())) {
                return m;
            }
        }
        return null;
    }

    private static String string(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    private static int integer(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    /** The message's own state (readed, local status) from the table of getUriB. */
    public static void loadStatusInfo(Context context, Uri uri, String[] msgIds, String userId, boolean notify,
            ArrayList<MessageModel> messages, GroupResultListener listener) {
        Cursor c = query(context, uri, "msgId", msgIds, userId);
        try {
            while (c != null && c.moveToNext()) {
                MessageModel m = find(messages, string(c, "msgId"));
                if (m != null) {
                    m.setReaded(integer(c, "readed"));
                    m.setLocalStatus(integer(c, "ls"));
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
        if (listener != null) {
            listener.onGroupResult(messages);
        }
    }

    /**
     * How many members of each message have read it, from the table of getUriA. ids, when given,
     * collects the messages that someone has read.
     */
    public static void loadGroupInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages, boolean notify, HandledResultListener listener, boolean count,
            ArrayList<String> ids) {
        countReaders(context, uri, msgIds, userId, messages, ids);
        if (listener != null) {
            listener.onHandledResult(messages);
        }
    }

    /** Receipts: how many receivers of each message have read it. */
    public static void loadReceiptInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages) {
        countReaders(context, uri, msgIds, userId, messages, null);
    }

    private static void countReaders(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages, ArrayList<String> ids) {
        Cursor c = query(context, uri, "msgId", msgIds, userId);
        try {
            for (String msgId : msgIds) {
                MessageModel m = find(messages, msgId);
                if (m != null) {
                    m.setReadCount(0);
                }
            }
            while (c != null && c.moveToNext()) {
                MessageModel m = find(messages, string(c, "msgId"));
                if (m != null && integer(c, "readed") == 1) {
                    m.setReadCount(m.getReadCount() == null ? 1 : m.getReadCount() + 1);
                    if (ids != null && !ids.contains(m.getMsgId())) {
                        ids.add(m.getMsgId());
                    }
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
    }

    /** Whether the user pinned each message (isTop of its rows in the table of getUriA). */
    public static void loadTopInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages, HandledResultListener listener) {
        Cursor c = query(context, uri, "msgId", msgIds, userId);
        try {
            while (c != null && c.moveToNext()) {
                MessageModel m = find(messages, string(c, "msgId"));
                if (m != null && integer(c, "isTop") == 1) {
                    m.setIsTop(1);
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
        if (listener != null) {
            listener.onHandledResult(messages);
        }
    }

    /** The praises of each message (the table of getUriC): their count, and whether the user praised. */
    public static void loadDmInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages, HandledResultListener listener) {
        Cursor c = query(context, uri, "msgId", msgIds, userId);
        try {
            for (String msgId : msgIds) {
                MessageModel m = find(messages, msgId);
                if (m != null) {
                    m.setLikeCount(0);
                }
            }
            while (c != null && c.moveToNext()) {
                MessageModel m = find(messages, string(c, "msgId"));
                if (m != null) {
                    m.setLikeCount(m.getLikeCount() + 1);
                    if (userId != null && userId.equals(string(c, "fuId"))) {
                        m.setLikeState(1);
                    }
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
        if (listener != null) {
            listener.onHandledResult(messages);
        }
    }

    /** The attachments of type type of message msgId kept in uri, in the order they were kept. */
    private static ArrayList<ContentHelper.AttachmentRecord> attachmentsOf(Context context, Uri uri, String msgId,
            String userId, String type) {
        ArrayList<ContentHelper.AttachmentRecord> list = new ArrayList<ContentHelper.AttachmentRecord>();
        if (uri == null || msgId == null || userId == null) {
            return list;
        }
        for (ContentHelper.AttachmentRecord record : ContentHelper.AttachmentRecord.queryList(context, uri, msgId, userId)) {
            if (type.equals(record.getType())) {
                list.add(record);
            }
        }
        return list;
    }

    /**
     * The photos (attachments of type "photo") of each message, kept in uri (its group's attachment
     * table); with fullWidth they are also the images the message shows full width.
     */
    public static void loadPhotos(Context context, Uri uri, String[] msgIds, String userId, boolean fullWidth,
            ArrayList<MessageModel> messages, MessageResultListener listener) {
        for (String msgId : msgIds) {
            MessageModel m = find(messages, msgId);
            if (m != null) {
                ArrayList<ContentHelper.AttachmentRecord> photos = attachmentsOf(context, uri, msgId, userId, "photo");
                m.setPhotos(photos);
                if (fullWidth) {
                    m.setImages(photos);
                }
            }
        }
        if (listener != null) {
            listener.onMessageResult(messages);
        }
    }

    /** The replies of each message kept in uri (its group's reply table), in the order they were kept. */
    public static void loadReplies(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages, MessageResultListener listener) {
        for (String msgId : msgIds) {
            MessageModel m = find(messages, msgId);
            if (m == null) {
                continue;
            }
            ArrayList<MessageModel.ReplyInfo> infos = new ArrayList<MessageModel.ReplyInfo>();
            for (cn.soldalix.groups.logic.transport.data.Reply reply : loadReplies(context, uri, msgId, userId, false)) {
                MessageModel.ReplyInfo info = JsonUtils.getGson().fromJson(reply.toJson(), MessageModel.ReplyInfo.class);
                if (info != null) {
                    infos.add(info);
                }
            }
            m.setReplies(infos);
        }
        if (listener != null) {
            listener.onMessageResult(messages);
        }
    }

    /**
     * How many replies of each message are kept in uri (its group's reply table): with count, the
     * messages' reply counts; ids, when given, collects the messages that have replies.
     */
    public static void loadReplyDetails(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages, boolean notify, HandledResultListener listener, boolean count,
            ArrayList<String> ids) {
        for (String msgId : msgIds) {
            MessageModel m = find(messages, msgId);
            if (m == null) {
                continue;
            }
            int replies = loadReplies(context, uri, msgId, userId, false).size();
            if (count) {
                m.setReplyCount(replies);
            }
            if (ids != null && replies > 0 && !ids.contains(msgId)) {
                ids.add(msgId);
            }
        }
        if (listener != null) {
            listener.onHandledResult(messages);
        }
    }

    /** The voice records (attachments of type "audio") of each message, kept in uri. */
    public static void loadAudios(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages, MessageResultListener listener) {
        for (String msgId : msgIds) {
            MessageModel m = find(messages, msgId);
            if (m != null) {
                m.setAudios(attachmentsOf(context, uri, msgId, userId, "audio"));
            }
        }
        if (listener != null) {
            listener.onMessageResult(messages);
        }
    }

    /** The attachments of each message, as a JSON array (url, type, name, size) in mediaJson. */
    public static void loadMediaInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages, MessageResultListener listener) {
        Cursor c = query(context, uri, "msgId", msgIds, userId);
        try {
            ArrayList<String> seen = new ArrayList<String>();
            ArrayList<JsonArray> medias = new ArrayList<JsonArray>();
            while (c != null && c.moveToNext()) {
                MessageModel m = find(messages, string(c, "msgId"));
                if (m == null) {
                    continue;
                }
                int i = seen.indexOf(m.getMsgId());
                if (i < 0) {
                    seen.add(m.getMsgId());
                    medias.add(new JsonArray());
                    i = seen.size() - 1;
                    m.setMediaType(string(c, "mType"));
                }
                JsonObject media = new JsonObject();
                media.addProperty("url", string(c, "url"));
                media.addProperty("type", string(c, "mType"));
                media.addProperty("name", string(c, "fileName"));
                media.addProperty("size", string(c, "size"));
                medias.get(i).add(media);
            }
            for (int i = 0; i < seen.size(); i++) {
                find(messages, seen.get(i)).setMediaJson(JsonUtils.getGson().toJson(medias.get(i)));
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
        if (listener != null) {
            listener.onMessageResult(messages);
        }
    }

    /**
     * A message about another one (type 1034, 1031, 1040) shows the title of the message it refers
     * to (pMsgId), read from the same message table.
     */
    private static void loadParents(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages) {
        ArrayList<String> children = new ArrayList<String>();
        ArrayList<String> parents = new ArrayList<String>();
        Cursor c = query(context, uri, "msgId", msgIds, userId);
        try {
            while (c != null && c.moveToNext()) {
                String parentId = string(c, "pMsgId");
                if (parentId != null && !"0".equals(parentId)) {
                    children.add(string(c, "msgId"));
                    parents.add(parentId);
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
        c = query(context, uri, "msgId", new LinkedHashSet<String>(parents).toArray(new String[0]), userId);
        try {
            while (c != null && c.moveToNext()) {
                String parentId = string(c, "msgId");
                for (int i = 0; i < parents.size(); i++) {
                    MessageModel m = find(messages, children.get(i));
                    if (m != null && parents.get(i).equals(parentId)) {
                        m.setExtTitle(string(c, "title"));
                        m.setSubtitle(string(c, "content"));
                    }
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
    }

    public static void loadType1034Info(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages) {
        loadParents(context, uri, msgIds, userId, messages);
    }

    public static void loadType1031Info(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages) {
        loadParents(context, uri, msgIds, userId, messages);
    }

    public static void loadType1040MessageInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages) {
        loadParents(context, uri, msgIds, userId, messages);
    }

    public static void loadType1040DmInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages) {
        loadDmInfo(context, uri, msgIds, userId, messages, null);
    }

    /** The name and logo of the group of each message, from the groups table (by gNo). */
    public static void loadType1040GroupInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages) {
        LinkedHashSet<String> numbers = new LinkedHashSet<String>();
        for (String msgId : msgIds) {
            MessageModel m = find(messages, msgId);
            if (m != null && m.getGroupNumber() != null) {
                numbers.add(m.getGroupNumber());
            }
        }
        Cursor c = query(context, uri, "gNo", numbers.toArray(new String[numbers.size()]), null);
        try {
            while (c != null && c.moveToNext()) {
                String number = string(c, "gNo");
                for (String msgId : msgIds) {
                    MessageModel m = find(messages, msgId);
                    if (m != null && number != null && number.equals(m.getGroupNumber())) {
                        m.setGroupName(string(c, "name"));
                        m.setGroupLogo(string(c, "logo"));
                    }
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
    }

    /** Notices (types 1077, 1039 ...): whether the user has read each. */
    public static void loadNoticeInfo(Context context, Uri uri, String[] msgIds, String userId,
            ArrayList<MessageModel> messages) {
        Cursor c = query(context, uri, "msgId", msgIds, userId);
        try {
            while (c != null && c.moveToNext()) {
                MessageModel m = find(messages, string(c, "msgId"));
                if (m != null) {
                    m.setReaded(integer(c, "readed"));
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
    }

    /**
     * The replies kept in uri (a live room's replies, MessageService.saveReplies) of the room or
     * message msgId for the user, in the order they were kept; newestFirst turns the order round.
     */
    public static ArrayList<cn.soldalix.groups.logic.transport.data.Reply> loadReplies(Context context, Uri uri,
            String msgId, String userId, boolean newestFirst) {
        ArrayList<cn.soldalix.groups.logic.transport.data.Reply> replies =
                new ArrayList<cn.soldalix.groups.logic.transport.data.Reply>();
        if (context == null || uri == null || msgId == null || userId == null) {
            return replies;
        }
        Cursor c = context.getContentResolver().query(uri, new String[]{"json"}, "msgId=? AND userId=?",
                new String[]{msgId, userId}, newestFirst ? "_id DESC" : "_id ASC");
        try {
            while (c != null && c.moveToNext()) {
                String json = c.getString(0);
                if (json == null) {
                    continue;
                }
                try {
                    cn.soldalix.groups.logic.transport.data.Reply reply =
                            cn.soldalix.groups.logic.transport.data.Reply.fromJson(json);
                    if (reply != null) {
                        replies.add(reply);
                    }
                } catch (RuntimeException e) {
                    LogUtils.w("MessageLoaderHelper", "bad reply " + json);
                }
            }
        } finally {
            ContentHelper.closeCursor(c);
        }
        return replies;
    }

    /**
     * The id of the newest message kept in uri for userId (of the types, all when null) created at
     * or before time; -1 when there is none. groupId and groupNumber narrow it to one group when
     * given; accountType (0: every kind) keeps the rows kept for that kind of account, as
     * MessageListLoader.setAccountType does, so both see the same rows.
     */
    public static long queryMessageId(Context context, Uri uri, String groupId, String groupNumber, long time,
            String userId, int accountType, String[] types) {
        StringBuilder selection = new StringBuilder("userId=? AND cTime<=?");
        java.util.List<String> args = new java.util.ArrayList<>();
        args.add(userId);
        args.add(String.valueOf(time));
        if (groupId != null) {
            selection.append(" AND groupId=?");
            args.add(groupId);
        }
        if (groupNumber != null) {
            selection.append(" AND gNo=?");
            args.add(groupNumber);
        }
        if (types != null && types.length > 0) {
            selection.append(" AND type");
            ContentHelper.appendInPlaceholders(types.length, selection);
            java.util.Collections.addAll(args, types);
        }
        if (accountType != 0) {
            selection.append(" AND (userType=? OR userType IS NULL)");
            args.add(String.valueOf(accountType));
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"msgId"}, selection.toString(),
                args.toArray(new String[0]), "cTime DESC");
        try {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                try {
                    return Long.parseLong(cursor.getString(0));
                } catch (NumberFormatException e) {
                    return -1L;
                }
            }
            return -1L;
        } finally {
            ContentHelper.closeCursor(cursor);
        }
    }
}

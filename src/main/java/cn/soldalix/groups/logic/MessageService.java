package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.api.MessageServer;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.AccumulatePointsResp;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GradeSubmitReq;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.MessageTemplate;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.TemplateItem;
import cn.soldalix.groups.logic.transport.data.TimeInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonObject;

import retrofit2.Call;

/**
 * Messages: the list of a group or category (request 1087), one message (1034, kept in its
 * group's table), sending one (request 1026), editing one (1027, kept like a sent one), the user's to-do items (1031), and
 * the names of the per-group message tables that MGProvider creates (Message_TAG, Reply_TAG,
 * MsgMember_TAG, Praise_TAG, Notify_TAG).
 * <p>
 * Other request ids the screens switch on: 1086 a message by id alone, 1067 the latest notices,
 * 1097 messages submitted for others, 9736 a message's approvers, 1077 / 1060 a message's
 * questionnaire and its answer, 1094 / 1093 / 1092 the points bank's setting, its saving and its
 * accounts, 1047 / 1074 checking a plan's week / month (the TimeInfo comes back as the request
 * data), 1049 / 1061 homework grades published / kept, 1079 templates, 1080 saving a template,
 * 1099 the recycle box, 1029 / 1046 / 1033 sending / loading / deleting replies, 1037 an action on a
 * message (kept like a sent one), 1032 a message's detail (the action asked for is the request data's seq),
 * 1078 its QR code, 1082 the messages waiting for the user, 1036 / 1038 deleting / hiding a message (its kept copy goes on success).
 */
public class MessageService extends BaseLogic {

    private static MessageService instance;

    private final MessageServer messageServer;

    private MessageService(Context context) {
        super(context);
        messageServer = createServer(MessageServer.class);
    }

    public static synchronized MessageService getInstance(Context context) {
        if (instance == null) {
            instance = new MessageService(context.getApplicationContext());
        }
        return instance;
    }

    public static MessageService newInstance(Context context) {
        return new MessageService(context.getApplicationContext());
    }

    /** The request data of a message-list call: its sequence number and options. */
    public static class RequestData {
        private final int seq;
        private final Message message;
        private final String userId;
        private final Uri uri;

        public RequestData(int seq, Message message, String userId, Uri uri) {
            this.seq = seq;
            this.message = message;
            this.userId = userId;
            this.uri = uri;
        }

        public int getSeq() {
            return seq;
        }

        /** The page asked for, where the request pages (replies). */
        public Integer getPage() {
            return seq;
        }

        public Message getMessage() {
            return message;
        }

        public String getUserId() {
            return userId;
        }

        public Uri getUri() {
            return uri;
        }
    }

    /** The request data of a call about one message: its group (flag) and the user. */
    public static class MessageRequest {
        private final String flag;
        private final String userId;
        private final Uri uri;
        /** The id of the copy kept before sending (saveMessage), which the stored message replaces. */
        private String keptId;
        /** The message asked for (its id), when the call is about one message. */
        private Message message;

        public MessageRequest(String flag, String userId) {
            this(flag, userId, null);
        }

        public MessageRequest(String flag, String userId, Uri uri) {
            this.flag = flag;
            this.userId = userId;
            this.uri = uri;
        }

        /** The table the reply's message is kept in; the group's message table when null. */
        public Uri getUri() {
            return uri != null ? uri : getMessageUri(flag);
        }

        public String getFlag() {
            return flag;
        }

        public String getUserId() {
            return userId;
        }

        /** The message the call asks for (requestParentGroup: its id), or null. */
        public Message getMessage() {
            return message;
        }
    }

    private static String tableName(String prefix, String tag) {
        if (tag == null || !tag.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        return prefix + tag;
    }

    public static String getMessageTableName(String tag) {
        return tableName("Message_", tag);
    }

    public static String getTableName(String tag) {
        return getMessageTableName(tag);
    }

    public static String getReplyTableName(String tag) {
        return tableName("Reply_", tag);
    }

    public static String getMsgMemberTableName(String tag) {
        return tableName("MsgMember_", tag);
    }

    public static String getPraiseTableName(String tag) {
        return tableName("Praise_", tag);
    }

    public static String getNotifyTableName(String tag) {
        return tableName("Notify_", tag);
    }

    /** The messages of one group (its number): m/gno/NUMBER. */
    public static Uri getMessageUri(String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "m/gno/" + groupNumber);
    }

    /** The messages of the group numbered groupNumber, as the screens that read one message name it. */
    public static Uri getChannelId(String groupNumber) {
        return getMessageUri(groupNumber);
    }

    public static Uri getGroupId(String groupNumber) {
        return getMessageUri(groupNumber);
    }

    public static Uri buildUri(String groupKey) {
        return getMessageUri(groupKey);
    }

    /** The messages the lists of a group read (MessageListLoader): its message table. */
    public static Uri getUri(String groupNumber) {
        return groupNumber == null ? ContentUris2.MessageTable.URI : getMessageUri(groupNumber);
    }

    /** The members of the group's messages, with their read state and pin (MsgMember_TAG). */
    public static Uri getUriA(String groupNumber) {
        return groupNumber == null ? ContentUris2.ReceiptTable.CONTENT_URI : messageRelationUri(groupNumber);
    }

    /** The state of the group's messages (Notify_TAG). */
    public static Uri getUriB(String groupNumber) {
        return groupNumber == null ? ContentUris2.NoticeTable.CONTENT_URI : messageStateUri(groupNumber);
    }

    /** The praises of the group's messages (Praise_TAG). */
    public static Uri getUriC(String groupNumber) {
        return groupNumber == null ? Uri.withAppendedPath(ContentUris2.CONTENT_URI, "pr") : messageExtensionUri(groupNumber);
    }

    /** The messages of a category (by its id); all messages when there is none. */
    public static Uri getUriById(Long categoryId) {
        return categoryId == null ? ContentUris2.MessageTable.URI : buildCategoryUri(String.valueOf(categoryId));
    }

    /** A new reference of a message or reply the user writes, by which the server drops a repeated send. */
    public static String newRefId() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    public static String createLocalId() {
        return newRefId();
    }

    public static String generateLocalId() {
        return newRefId();
    }

    public static String newRequestId() {
        return newRefId();
    }

    /** The source a message written in this app carries ("3", as the goods screens set it). */
    public static String getSource() {
        return "3";
    }

    /** A message id for a message kept before the server has given it one: negative, so never a server's. */
    public static Long newMessageId() {
        return -System.currentTimeMillis();
    }

    /** Now, as the server writes times (yyyy-MM-dd HH:mm:ss). */
    public static String currentTime() {
        return cn.soldalix.groups.utils.DateUtils.formatServerTime(null, new java.util.Date());
    }

    /** The messages of the group numbered groupNumber (its message table). */
    public static Uri getContentUri(String groupNumber) {
        return getMessageUri(groupNumber);
    }

    public static Uri getGroupUri(String groupNumber) {
        return getMessageUri(groupNumber);
    }

    /** The attachments of the group's messages (images, audio ...): atta/gno/NUMBER. */
    public static Uri getPhotoUri(String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "atta/gno/" + groupNumber);
    }

    public static Uri getAudioUri(String groupNumber) {
        return getPhotoUri(groupNumber);
    }

    /** The replies of a message: they are kept in its group's reply table, which is watched whole. */
    public static Uri getMessageReplyUri(String groupNumber, String msgId) {
        return getReplyUri(groupNumber);
    }

    /** url with the user's id as the query parameter userId (the file server asks it for some files). */
    public static String appendUserId(String url, String userId) {
        if (url == null || userId == null) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + "userId=" + Uri.encode(userId);
    }

    /** The drafts of messages being written (Message_PS): one per group, message type and user. */
    static final Uri DRAFT_URI = Uri.withAppendedPath(ContentUris2.CONTENT_URI, "m/ps");

    /** Keeps message as the user's draft of messageType in the group, in place of an older one. */
    public static void saveDraft(Context context, Message message, String groupNumber, String messageType,
            String userId) {
        deleteDraft(context, groupNumber, messageType, userId);
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("gNo", groupNumber);
        values.put("type", messageType);
        values.put("json", JsonUtils.getGson().toJson(message));
        values.put("cTime", System.currentTimeMillis());
        context.getContentResolver().insert(DRAFT_URI, values);
    }

    /** The user's draft of messageType in the group, or null. */
    public static Message getDraft(Context context, String groupNumber, String messageType, String userId) {
        android.database.Cursor cursor = context.getContentResolver().query(DRAFT_URI, new String[]{"json"},
                "gNo=? AND type=? AND userId=?", new String[]{groupNumber, messageType, userId}, "_id DESC");
        String json = cn.soldalix.groups.logic.content.ContentHelper.readString(cursor);
        if (json == null) {
            return null;
        }
        try {
            return JsonUtils.getGson().fromJson(json, Message.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void deleteDraft(Context context, String groupNumber, String messageType, String userId) {
        context.getContentResolver().delete(DRAFT_URI, "gNo=? AND type=? AND userId=?",
                new String[]{groupNumber, messageType, userId});
    }

    /**
     * Keeps the last status of the live of message msgId ("1" live, "3" not started ...) on its row
     * in uri (the group's message table when null), as state.
     */
    public static void updateLiveStatus(Context context, Uri uri, String groupNumber, String msgId, String userId,
            String status) {
        if (context == null || msgId == null || userId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("state", status);
        context.getContentResolver().update(uri != null ? uri : getMessageUri(groupNumber), values,
                "msgId=? AND userId=?", new String[]{msgId, userId});
    }

    /**
     * Fetches the group numbered groupNumber again for the current user and keeps it (request 265,
     * one of the group replies GroupManager saves), e.g. a CRM group after a client was added to it.
     */
    public static void syncGroup(Context context, String groupNumber) {
        String userId = UserInfo.getInstance().getUserId();
        if (context == null || groupNumber == null || userId == null) {
            return;
        }
        new cn.soldalix.groups.logic.GroupManager(context.getApplicationContext()).queryGroup(265, groupNumber, userId,
                null);
    }

    /** Marks message msgId of the group read (readed 1); true when it was unread. */
    public static boolean markRead(Context context, String groupNumber, String msgId, String userId) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        return context.getContentResolver().update(getMessageUri(groupNumber), values,
                "msgId=? AND userId=? AND (readed IS NULL OR readed<>1)", new String[]{msgId, userId}) > 0;
    }

    /** Marks every message of the group read and clears the group's unread counts. */
    public static void markAllRead(Context context, String groupNumber, String userId) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        context.getContentResolver().update(getMessageUri(groupNumber), values,
                "userId=? AND (readed IS NULL OR readed<>1)", new String[]{userId});
        ContentValues counts = new ContentValues();
        counts.put("C_COUNT", 0);
        context.getContentResolver().update(ContentUris2.MessageTable.CONTENT_URI, counts, "gNo=? AND userId=?",
                new String[]{groupNumber, userId});
    }

    public static void markAllReadSilently(Context context, String groupNumber, String userId) {
        markAllRead(context, groupNumber, userId);
    }

    /** Removes the kept message msgId of the group. */
    public static void deleteMessage(Context context, String groupNumber, String msgId, String userId) {
        context.getContentResolver().delete(getMessageUri(groupNumber), "msgId=? AND userId=?",
                new String[]{msgId, userId});
    }

    /** Removes the kept reply replyId of message msgId from uri (the group's reply table when null). */
    public static void deleteLocalReply(Context context, Uri uri, String groupNumber, String replyId, String msgId,
            String userId) {
        context.getContentResolver().delete(uri != null ? uri : getReplyUri(groupNumber),
                "msgId=? AND rId=? AND userId=?", new String[]{msgId, replyId, userId});
    }

    /**
     * Keeps the replies of a live room (video meeting) in the room replies table (ContentUris2.Replies),
     * each under its room (msgId column; the reply's msgId when it has no room) with send state status.
     * replace first drops what the user kept of those rooms.
     */
    public static void saveReplies(Context context, java.util.List<Reply> replies, String userId, int status,
            boolean replace) {
        if (context == null || replies == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (replace) {
            for (Reply reply : replies) {
                String room = reply == null ? null : replyRoom(reply);
                if (room != null && userId != null) {
                    resolver.delete(ContentUris2.Replies.CONTENT_URI, "msgId=? AND userId=?",
                            new String[]{room, userId});
                }
            }
        }
        for (Reply reply : replies) {
            if (reply == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("msgId", replyRoom(reply));
            values.put("rId", reply.getId() == null ? null : String.valueOf(reply.getId()));
            values.put("ls", status);
            values.put("json", reply.toJson());
            values.put("cTime", System.currentTimeMillis());
            resolver.insert(ContentUris2.Replies.CONTENT_URI, values);
        }
    }

    /**
     * Tells the application that the group's messages (of messageType) changed, so its lists load
     * again: the local broadcast "com.cmcc.smartschool.action.REFRESH_MESSAGE_LIST" (extras
     * "group_number", "message_type").
     */
    public static void sendMessage(Context context, String groupNumber, String messageType, String userId) {
        if (context == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent("com.cmcc.smartschool.action.REFRESH_MESSAGE_LIST");
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("message_type", messageType);
        android.support.v4.content.LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    private static String replyRoom(Reply reply) {
        Long room = reply.roomId != null ? reply.roomId : reply.msgId;
        return room == null ? null : String.valueOf(room);
    }

    /** The messages of a category, stored like a group's under the category id. */
    public static Uri buildCategoryUri(String categoryId) {
        return getMessageUri(categoryId);
    }

    public static Uri buildCategoryUri(Long categoryId) {
        return buildCategoryUri(String.valueOf(categoryId));
    }

    public static Uri messageStateUri(String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "ntf/gno/" + groupNumber);
    }

    public static Uri messageRelationUri(String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "mm/gno/" + groupNumber);
    }

    /** The people the group's messages are addressed to (MsgMember_TAG). */
    public static Uri getMembersUri(String groupNumber) {
        return messageRelationUri(groupNumber);
    }

    public static Uri memberUri(String groupNumber) {
        return messageRelationUri(groupNumber);
    }

    public static Uri getMessageRelationsUri(String groupNumber) {
        return messageRelationUri(groupNumber);
    }

    public static Uri messageExtensionUri(String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "pr/gno/" + groupNumber);
    }

    public static Uri getReplyUri(String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "r/gno/" + groupNumber);
    }

    /**
     * Asks for a page of messages (request 1087). seq comes back in the request data so a caller
     * can drop replies to requests it has superseded.
     */
    public Call getMessageList(GetMessageListOptions options, int seq, String category, String userId,
            Integer responseType, Uri uri, Response.ResponseListener listener) {
        Call call = messageServer.getMessageList(category, options);
        sendRequest(call, 1087, new RequestData(seq, options, userId, uri), listener);
        return call;
    }

    /**
     * Asks for one message, msgId of the group numbered groupNumber (request 1034); the reply's
     * message is kept in the group's message table for userId.
     */
    public Call requestParentGroup(String msgId, String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = messageServer.getMessage(msgId, groupNumber);
        MessageRequest request = new MessageRequest(groupNumber, userId);
        request.message = new Message();
        if (msgId != null && msgId.matches("\\d+")) {
            request.message.setId(Long.valueOf(msgId));
        }
        sendRequest(call, 1034, request, listener);
        return call;
    }

    /** What sync(...) fetches again: the message msgId of the group numbered groupNumber. */
    public static android.content.Intent createSyncIntent(String groupNumber, String msgId) {
        return new android.content.Intent("cn.soldalix.groups.SYNC_MESSAGE")
                .putExtra("group_number", groupNumber)
                .putExtra("msg_id", msgId);
    }

    /** Fetches again the message a createSyncIntent intent names and keeps it for the current user (request 1034). */
    public static void sync(Context context, android.content.Intent intent) {
        String groupNumber = intent.getStringExtra("group_number");
        String msgId = intent.getStringExtra("msg_id");
        String userId = UserInfo.getInstance().getUserId();
        if (groupNumber == null || msgId == null || userId == null) {
            return;
        }
        getInstance(context).requestParentGroup(msgId, groupNumber, userId, null);
    }

    /** Forwards a link (or message) to the groups it names (request 1028). */
    public Call sendForward(String userId, cn.soldalix.groups.logic.transport.data.ForwardMessage message,
            Response.ResponseListener listener) {
        Call call = messageServer.forwardMessage(message);
        sendRequest(call, 1028, null, listener);
        return call;
    }

    /** Asks for the user's to-do items changed since syncId (request 1031). */
    public Call fetchTodos(long syncId, String userId, Response.ResponseListener listener) {
        Call call = messageServer.getTodoList(syncId < 0 ? 0 : syncId);
        sendRequest(call, 1031, null, listener);
        return call;
    }

    /**
     * Searches the messages and members of the group numbered groupNumber (all the user's groups
     * when null) for keyword (request 1085); the messages found are kept in uri for userId, seq
     * comes back in the request data.
     */
    public Call search(String keyword, String groupNumber, String userId, int seq, int searchType, Uri uri,
            Response.ResponseListener listener) {
        Call call = messageServer.search(keyword, groupNumber, searchType, 0);
        sendRequest(call, 1085, new RequestData(seq, null, userId, uri), listener);
        return call;
    }

    /**
     * Searches messages by the keyword message carries as its content (request 1085), in the
     * group it names, page page of the list type listType; the messages found are kept in uri.
     */
    public Call searchByKeyword(Message message, String userId, int page, int listType, Uri uri,
            Response.ResponseListener listener) {
        Call call = messageServer.search(message.getContent(), message.getGroupNumbers(), listType, page);
        sendRequest(call, 1085, new RequestData(page, null, userId, uri), listener);
        return call;
    }

    /** Keeps the messages of a search reply in the uri of its request. */
    /** What saveMessages did: whether any row was written or removed. */
    public static class SaveResult {
        private final boolean changed;

        SaveResult(boolean changed) {
            this.changed = changed;
        }

        public boolean isChanged() {
            return changed;
        }
    }

    /**
     * Keeps messages in uri for userId: each under its group (groupNumber when given, else the
     * message's own), with the group's id, name and type when given; markRead keeps them read;
     * replace writes over a kept copy (else a kept copy stays); deleteOthers drops the user's other
     * rows in uri; extraValues are put on every row; notifyChange tells uri's observers.
     */
    public SaveResult saveMessages(java.util.List<Message> messages, String userId, Uri uri, String groupNumber,
            String groupId, String groupName, String groupType, boolean markRead, boolean notifyChange,
            boolean deleteOthers, boolean replace, java.util.Map<String, String> extraValues) {
        if (uri == null || userId == null) {
            return new SaveResult(false);
        }
        ContentResolver resolver = getContext().getContentResolver();
        boolean changed = false;
        java.util.ArrayList<String> kept = new java.util.ArrayList<>();
        if (messages != null) {
            for (Message message : messages) {
                if (message == null) {
                    continue;
                }
                JsonObject json = JsonUtils.getGson().toJsonTree(message).getAsJsonObject();
                String msgId = json.has("id") ? json.get("id").getAsString()
                        : json.has("msgId") ? json.get("msgId").getAsString() : null;
                if (msgId == null) {
                    continue;
                }
                kept.add(msgId);
                String number = groupNumber != null ? groupNumber
                        : json.has("groupId") ? json.get("groupId").getAsString() : null;
                ContentValues values = MessageStore.toValues(getContext(), json, json.toString(), userId, number);
                if (groupId != null) {
                    values.put("groupId", groupId);
                }
                if (groupName != null) {
                    values.put("gName", groupName);
                }
                if (groupType != null) {
                    values.put("type", groupType);
                }
                if (markRead) {
                    values.put("readed", 1);
                }
                if (extraValues != null) {
                    for (java.util.Map.Entry<String, String> e : extraValues.entrySet()) {
                        values.put(e.getKey(), e.getValue());
                    }
                }
                String[] args = new String[]{msgId, userId};
                if (replace && resolver.update(uri, values, "msgId=? AND userId=?", args) > 0) {
                    changed = true;
                    continue;
                }
                android.database.Cursor c = resolver.query(uri, new String[]{"msgId"}, "msgId=? AND userId=?", args, null);
                boolean exists = c != null && c.getCount() > 0;
                if (c != null) {
                    c.close();
                }
                if (!exists) {
                    resolver.insert(uri, values);
                    changed = true;
                }
            }
        }
        if (deleteOthers) {
            StringBuilder selection = new StringBuilder("userId=?");
            java.util.ArrayList<String> args = new java.util.ArrayList<>();
            args.add(userId);
            for (String id : kept) {
                selection.append(" AND msgId<>?");
                args.add(id);
            }
            changed |= resolver.delete(uri, selection.toString(), args.toArray(new String[0])) > 0;
        }
        if (changed && notifyChange) {
            resolver.notifyChange(uri, null);
        }
        return new SaveResult(changed);
    }

    /**
     * One reply at a time: replies come on the http threads, and two replies kept at once (the home asks its
     * list again before the first reply is kept) would each add a message that neither found kept.
     */
    private synchronized void saveFound(MessageListResp resp, RequestData request) {
        if (resp.getCode() != 1 || resp.getMessages() == null || request.getUri() == null
                || request.getUserId() == null) {
            return;
        }
        ContentResolver resolver = getContext().getContentResolver();
        for (Message message : resp.getMessages()) {
            if (message == null) {
                continue;
            }
            JsonObject json = JsonUtils.getGson().toJsonTree(message).getAsJsonObject();
            String msgId = json.has("id") ? json.get("id").getAsString() : null;
            if (msgId == null) {
                continue;
            }
            // the server names a message's group by its number in groupId
            String groupNumber = json.has("groupId") ? json.get("groupId").getAsString() : null;
            ContentValues values = MessageStore.toValues(getContext(), json, json.toString(), request.getUserId(),
                    groupNumber);
            if (resolver.update(request.getUri(), values, "msgId=? AND userId=?",
                    new String[]{msgId, request.getUserId()}) < 1) {
                resolver.insert(request.getUri(), values);
            }
            keepPeopleAndTimes(resolver, json, msgId, request.getUserId());
        }
    }

    /**
     * Keeps the people a message is sent to (toUsers, in mm, with their roles) and its times (times, in mti) for userId, where an edit
     * screen reads them back (BasePublishAndEditMessageFragment.loadLocalMessage); the time in milliseconds.
     */
    static void keepPeopleAndTimes(ContentResolver resolver, JsonObject json, String msgId, String userId) {
        String[] args = {msgId, userId};
        for (String key : new String[]{"toUsers", "times"}) {
            if (!json.has(key) || !json.get(key).isJsonArray()) {
                continue;
            }
            Uri uri = "times".equals(key) ? ContentUris2.TimedItems.CONTENT_URI : ContentUris2.MemberUris.CONTENT_URI;
            resolver.delete(uri, "msgId=? AND userId=?", args);
            for (com.google.gson.JsonElement e : json.getAsJsonArray(key)) {
                JsonObject item = e.getAsJsonObject();
                ContentValues values = new ContentValues();
                values.put("msgId", msgId);
                values.put("userId", userId);
                // a person's type, or the kind of group (place, class ...) a notice goes to
                String type = item.has("type") ? "type" : "groupType";
                values.put("type", item.has(type) ? item.get(type).getAsString() : null);
                if ("times".equals(key)) {
                    values.put("mId", item.has("id") ? item.get("id").getAsString() : null);
                    values.put("obj", item.has("setTime") ? item.get("setTime").getAsString() : null);
                    java.util.Date time = cn.soldalix.groups.utils.DateUtils.parseDate(values.getAsString("obj"));
                    values.put("ts", time == null ? null : time.getTime());
                } else {
                    values.put("rId", item.has("id") ? item.get("id").getAsString() : null);
                    values.put("pId", item.has("userId") ? item.get("userId").getAsString() : null);
                    values.put("name", item.has("name") ? item.get("name").getAsString() : null);
                    values.put("avatar", item.has("avatar") ? item.get("avatar").getAsString() : null);
                    values.put("role", item.has("role") ? item.get("role").getAsString() : null);
                }
                resolver.insert(uri, values);
            }
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        int requestId = response.getRequestInfo().getRequestId();
        if ((requestId == 1036 || requestId == 1038) && response.getData() instanceof BaseResp
                && ((BaseResp) response.getData()).getCode() == 1
                && response.getRequestInfo().getData() instanceof MessageRequest) {
            MessageRequest request = (MessageRequest) response.getRequestInfo().getData();
            getContext().getContentResolver().delete(request.getUri(), "msgId=? AND userId=?",
                    new String[]{request.keptId, request.getUserId()});
            return;
        }
        // the replies of a message (1046) come with the message and its counts: its kept copy takes them
        if (requestId == 1046 && response.getData() instanceof ReplyListResp
                && ((ReplyListResp) response.getData()).getCode() == 1
                && ((ReplyListResp) response.getData()).getMessage() != null
                && response.getRequestInfo().getData() instanceof RequestData) {
            keep(getContext(), JsonUtils.getGson().toJsonTree(((ReplyListResp) response.getData()).getMessage())
                    .getAsJsonObject(), ((RequestData) response.getRequestInfo().getData()).getUserId(), false);
            return;
        }
        // a search (1085) or a page asked for with a uri (1087: a category's list) is kept there
        if ((requestId == 1085 || requestId == 1087) && response.getData() instanceof MessageListResp
                && response.getRequestInfo().getData() instanceof RequestData) {
            saveFound((MessageListResp) response.getData(), (RequestData) response.getRequestInfo().getData());
            return;
        }
        if ((requestId != 1034 && requestId != 1026 && requestId != 1027 && requestId != 1037)
                || !(response.getData() instanceof MessageListResp)
                || !(response.getRequestInfo().getData() instanceof MessageRequest)) {
            return;
        }
        MessageListResp resp = (MessageListResp) response.getData();
        MessageRequest request = (MessageRequest) response.getRequestInfo().getData();
        if (resp.getCode() != 1 || resp.getMessage() == null || request.getUserId() == null) {
            return;
        }
        JsonObject json = JsonUtils.getGson().toJsonTree(resp.getMessage()).getAsJsonObject();
        String msgId = json.has("id") ? json.get("id").getAsString() : null;
        if (msgId == null || request.getFlag() == null) {
            return;
        }
        ContentValues values = MessageStore.toValues(getContext(), json, json.toString(), request.getUserId(), request.getFlag());
        Uri uri = request.getUri();
        ContentResolver resolver = getContext().getContentResolver();
        if (request.keptId != null && !request.keptId.equals(msgId)) {
            resolver.delete(uri, "msgId=? AND userId=?", new String[]{request.keptId, request.getUserId()});
        }
        if (resolver.update(uri, values, "msgId=? AND userId=?", new String[]{msgId, request.getUserId()}) < 1) {
            resolver.insert(uri, values);
        }
        keepPeopleAndTimes(resolver, json, msgId, request.getUserId());
    }

    /**
     * Keeps a message of a reply (its JSON, the group's number in groupId) in its group's message table
     * for userId: it replaces the kept copy, or is added when added is true and there is none. Those
     * watching the message itself (MessageManager.getMessageUri) are told too.
     */
    static void keep(Context context, JsonObject json, String userId, boolean added) {
        String msgId = json.has("id") ? json.get("id").getAsString() : null;
        String groupNumber = json.has("groupId") ? json.get("groupId").getAsString() : null;
        if (msgId == null || groupNumber == null || userId == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = getMessageUri(groupNumber);
        ContentValues values = MessageStore.toValues(context, json, json.toString(), userId, groupNumber);
        if (resolver.update(uri, values, "msgId=? AND userId=?", new String[]{msgId, userId}) < 1) {
            if (!added) {
                return;
            }
            resolver.insert(uri, values);
        }
        resolver.notifyChange(MessageManager.getMessageUri(groupNumber, msgId), null);
    }

    /** Sends a message (request 1026); the reply carries the stored message. */
    public Call sendMessage(Message message, String userId, Response.ResponseListener listener) {
        return sendMessage(message, userId, 0, listener, null);
    }

    /**
     * Sends a message (request 1026); the stored message of the reply is kept in uri (the table of its
     * group, groupNumbers, else groupId, else groupNumber, when null). sourceType tells where the message was
     * written; the send call carries no such field.
     */
    public Call sendMessage(Message message, String userId, int sourceType, Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.sendMessage(message);
        String group = message.getGroupNumbers() != null ? message.getGroupNumbers()
                : message.getGroupId() != null ? message.getGroupId() : message.getGroupNumber();
        sendRequest(call, 1026, new MessageRequest(group, userId, uri), listener);
        return call;
    }

    /**
     * Sends message as edited (request 1027); the stored message of the reply is kept in uri (the
     * group's message table when null), as after a send.
     */
    public Call updateMessage(Message message, String userId, int sourceType, Response.ResponseListener listener,
            Uri uri) {
        Call call = messageServer.updateMessage(message);
        sendRequest(call, 1027, new MessageRequest(message.getGroupNumbers(), userId, uri), listener);
        return call;
    }

    /**
     * Asks for page page of the resource messages that message describes (its group, type, direction and
     * the message it follows), after the cursor pageCursor of the previous page (none: null). The request
     * data carries page and message, so a caller can drop the reply to a page it has left.
     */
    public Call requestMessageList(int requestId, Message message, String userId, int page, Integer pageCursor,
            Response.ResponseListener listener) {
        Call call = messageServer.getResourceMessages(page, pageCursor, message);
        sendRequest(call, requestId, new RequestData(page, message, userId, null), listener);
        return call;
    }

    /** The resource messages of message after the cursor pageCursor (request 1072, as page 0). */
    public Call requestMessageListByPage(String userId, Integer pageCursor, Message message,
            Response.ResponseListener listener) {
        return requestMessageList(1072, message, userId, 0, pageCursor, listener);
    }

    /** Sends the resource message of summary to the group (request 7426). */
    public Call sendMessage(String userId, String groupNumber, MessageSummary summary,
            Response.ResponseListener listener) {
        Call call = messageServer.sendResource(groupNumber, summary);
        sendRequest(call, 7426, null, listener);
        return call;
    }

    /** Likes (praise true) or unlikes reply replyId of message msgId (request 1089, a reply's like). */
    public Call praiseReply(String msgId, String replyId, boolean praise, Response.ResponseListener listener) {
        Call call = messageServer.praiseReply(msgId, replyId, praise ? "1" : "0");
        sendRequest(call, 1089, null, listener);
        return call;
    }

    /** Asks for one message by its id alone (request 1086); the reply carries it as getMessage(). */
    public Call requestMessage(String msgId, Response.ResponseListener listener) {
        Call call = messageServer.getMessageById(msgId);
        sendRequest(call, 1086, null, listener);
        return call;
    }

    /** Asks for the newest notices (request 1067). */
    public Call requestLatestMessages(Response.ResponseListener listener) {
        Call call = messageServer.getLatestMessages();
        sendRequest(call, 1067, null, listener);
        return call;
    }

    /** Submits the messages of messages (request 1097). */
    public Call submitMessage(MessageListResp messages, Response.ResponseListener listener) {
        Call call = messageServer.submitMessages(messages);
        sendRequest(call, 1097, null, listener);
        return call;
    }

    /** Sets the approvers of the message request names (request 9736). */
    public Call updateApprovers(ApprovalFlowData request, String userId, String groupNumber,
            Response.ResponseListener listener) {
        Call call = messageServer.updateApprovers(groupNumber, request);
        sendRequest(call, 9736, null, listener);
        return call;
    }

    /** Sends the answered questionnaire (request 1060). */
    public Call commitQuestion(String userId, QuestionInfo questionInfo, Response.ResponseListener listener) {
        Call call = messageServer.commitQuestion(questionInfo);
        sendRequest(call, 1060, null, listener);
        return call;
    }

    /** Asks for the questionnaire of message msgId (request 1077). */
    public Call getQuestionInfo(String userId, String msgId, Response.ResponseListener listener) {
        Call call = messageServer.getQuestionInfo(msgId);
        sendRequest(call, 1077, null, listener);
        return call;
    }

    /** Asks for the points bank's setting of the group (request 1094). */
    public Call loadSetting(String groupNumber, Response.ResponseListener listener) {
        Call call = messageServer.getPointsSetting(groupNumber);
        sendRequest(call, 1094, null, listener);
        return call;
    }

    /** Saves the points bank's setting (request 1093). */
    public Call saveSetting(AccumulatePointsResp setting, Response.ResponseListener listener) {
        Call call = messageServer.savePointsSetting(setting);
        sendRequest(call, 1093, null, listener);
        return call;
    }

    /** Asks for the points bank's accounts of the group, with its setting (request 1092). */
    public Call loadAccounts(String groupNumber, Response.ResponseListener listener) {
        Call call = messageServer.getPointsAccounts(groupNumber);
        sendRequest(call, 1092, null, listener);
        return call;
    }

    /** Checks the week of timeInfo for a plan of the group (request 1047); timeInfo is the request data. */
    public Call requestTimeInfo(String groupNumber, String userId, TimeInfo timeInfo,
            Response.ResponseListener listener) {
        Call call = messageServer.checkTime(groupNumber, "week", timeInfo);
        sendRequest(call, 1047, timeInfo, listener);
        return call;
    }

    /** Checks the month of timeInfo for a plan of the group (request 1074); timeInfo is the request data. */
    public Call calculateTime(String groupNumber, String userId, TimeInfo timeInfo,
            Response.ResponseListener listener) {
        Call call = messageServer.checkTime(groupNumber, "month", timeInfo);
        sendRequest(call, 1074, timeInfo, listener);
        return call;
    }

    /** Sends homework grades, published (request 1049) or kept (1061). */
    public Call sendGrades(String userId, String groupNumber, boolean publish, GradeSubmitReq grades,
            Response.ResponseListener listener) {
        Call call = messageServer.sendGrades(groupNumber, publish, grades);
        sendRequest(call, publish ? 1049 : 1061, null, listener);
        return call;
    }

    /** Asks for the user's templates of messageType (request 1079); the reply is kept under cacheKey when given. */
    public Call loadTemplates(String cacheKey, String messageType, Response.ResponseListener listener) {
        CacheKey key = null;
        if (cacheKey != null) {
            key = new CacheKey();
            key.type = "templates";
            key.key = cacheKey;
        }
        Call call = messageServer.getTemplates(messageType);
        sendRequest(call, 1079, key, listener);
        return call;
    }

    /** Saves a template (request 1080); the reply carries it, with its id, as template. */
    public Call saveTemplate(TemplateItem template, Response.ResponseListener listener) {
        Call call = messageServer.saveTemplate(template);
        sendRequest(call, 1080, null, listener);
        return call;
    }

    /** Saves a message (template.originalId) as a template (request 1080). */
    public Call saveTemplate(MessageTemplate template, Response.ResponseListener listener) {
        Call call = messageServer.saveMessageTemplate(template);
        sendRequest(call, 1080, null, listener);
        return call;
    }

    /** Asks for page page of the recycle box (request 1099). */
    public Call requestRecycleBox(int page, Response.ResponseListener listener) {
        Call call = messageServer.getRecycleBox(page);
        sendRequest(call, 1099, null, listener);
        return call;
    }

    /**
     * Keeps message, before it is sent, in its group's message table for userId (an id of its own,
     * negative, when it has none yet) and gives its row; null when it has no group or was not kept.
     */
    public ContentHelper.ChannelRecord saveMessage(Message message, String userId) {
        String groupNumber = message.getGroupNumbers();
        if (groupNumber == null || userId == null) {
            return null;
        }
        if (message.getId() == null) {
            message.setId(newMessageId());
        }
        JsonObject json = JsonUtils.getGson().toJsonTree(message).getAsJsonObject();
        ContentValues values = MessageStore.toValues(getContext(), json, json.toString(), userId, groupNumber);
        values.put("ls", -12); // not on the server yet
        Uri uri = getMessageUri(groupNumber);
        if (getContext().getContentResolver().insert(uri, values) == null) {
            return null;
        }
        return ContentHelper.ChannelRecord.query(getContext(), uri, String.valueOf(message.getId()), userId);
    }

    /**
     * Sends a kept message (request 1026) with no screen waiting; the stored message of the reply
     * takes the place of the kept one in uri (the group's message table when null).
     */
    public Call dispatch(Message message, String userId, Uri uri) {
        Call call = messageServer.sendMessage(message);
        MessageRequest request = new MessageRequest(message.getGroupNumbers(), userId, uri);
        request.keptId = message.getId() == null ? null : String.valueOf(message.getId());
        sendRequest(call, 1026, request, null);
        return call;
    }

    /**
     * Sends a kept leave message (request 1026) with no screen waiting: with keep, the stored
     * message of the reply takes the place of the kept one in uri (the group's message table when
     * null), as dispatch does; without, the kept one is left as it is.
     */
    public Call dispatch(cn.soldalix.groups.logic.transport.data.LeaveMessageData message, String userId,
            boolean keep, Uri uri) {
        if (keep) {
            return dispatch((Message) message, userId, uri);
        }
        Call call = messageServer.sendMessage(message);
        sendRequest(call, 1026, null, null);
        return call;
    }

    /**
     * Sends a message from a publish screen (request 1026), directly or not: the stored message of the
     * reply is kept in the group's message table, as sendMessage does, so that it shows in the group's list.
     */
    public Call sendMessage(Message message, String userId, boolean sendDirectly, Response.ResponseListener listener) {
        return sendMessage(message, userId, listener);
    }

    /** Asks how many templates of messageType the group has (request 1091; the reply's templateCount). */
    public Call queryTemplateCount(String groupNumber, String messageType, Response.ResponseListener listener) {
        Call call = messageServer.getTemplateCount(groupNumber, messageType);
        sendRequest(call, 1091, null, listener);
        return call;
    }

    /** Sends reply (request 1029); the reply carries it as stored, and its message's counts. */
    public Call sendReply(Reply reply, String userId, Response.ResponseListener listener) {
        Call call = messageServer.sendReply(reply);
        sendRequest(call, 1029, null, listener);
        return call;
    }

    /** Asks for page page of the replies of message msgId (request 1046; flag "1": the second tab's). */
    public Call loadReplies(String msgId, String userId, int page, String flag, Response.ResponseListener listener) {
        Call call = messageServer.getReplies(msgId, page, flag);
        sendRequest(call, 1046, new RequestData(page, null, userId, null), listener);
        return call;
    }

    /** Deletes reply replyId of message msgId (request 1033; the reply carries the deleted one). */
    public Call deleteReply(String replyId, String groupNumber, String msgId, String userId,
            Response.ResponseListener listener) {
        Call call = messageServer.deleteReply(replyId, msgId, groupNumber);
        sendRequest(call, 1033, null, listener);
        return call;
    }

    /** Deletes reply replyId of message msgId, and its kept copy in uri (the group's reply table when null). */
    public Call deleteReply(Uri uri, String msgId, String groupNumber, String replyId, String userId,
            Response.ResponseListener listener) {
        deleteLocalReply(getContext(), uri, groupNumber, replyId, msgId, userId);
        return deleteReply(replyId, groupNumber, msgId, userId, listener);
    }

    /** Deletes a reply whose sending failed: its kept copy in uri, and whatever the server holds of it (1033). */
    public Call deleteFailedReply(Uri uri, String replyId, String groupNumber, String msgId, String userId,
            Response.ResponseListener listener) {
        return deleteReply(uri, msgId, groupNumber, replyId, userId, listener);
    }

    /**
     * Takes action on message msgId of the group with value (request 1037); the message as it now
     * stands is kept in uri (the group's message table when null).
     */
    public Call updateMessageState(String groupNumber, String msgId, String userId, String action, String value,
            int sourceType, Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.updateState(groupNumber, msgId, action, value);
        sendRequest(call, 1037, new MessageRequest(groupNumber, userId, uri), listener);
        return call;
    }

    /** Asks for the whole of message (request 1032); action comes back as the request data's seq. */
    public Call requestDetail(Message message, String userId, int action, Uri uri, Response.ResponseListener listener) {
        Call call = messageServer.getDetail(message);
        sendRequest(call, 1032, new RequestData(action, null, userId, uri), listener);
        return call;
    }

    /** Asks for the QR code file of message msgId (request 1078). */
    public Call requestQrCode(String msgId, Response.ResponseListener listener) {
        Call call = messageServer.getQrCode(msgId);
        sendRequest(call, 1078, null, listener);
        return call;
    }

    private Call removeMessage(Call call, int requestId, Uri uri, String groupNumber, String msgId, String userId,
            Response.ResponseListener listener) {
        MessageRequest request = new MessageRequest(groupNumber, userId, uri);
        request.keptId = msgId;
        sendRequest(call, requestId, request, listener);
        return call;
    }

    /** Deletes message msgId of the group (request 1036); on success its kept copy leaves uri too. */
    public Call deleteMessage(Uri uri, String groupNumber, String type, String msgId, String userId, int sourceType,
            Response.ResponseListener listener) {
        return removeMessage(messageServer.deleteMessage(groupNumber, type, msgId), 1036, uri, groupNumber, msgId,
                userId, listener);
    }

    /** Hides message msgId of the group from the user (request 1038); on success its kept copy leaves uri. */
    public Call hideMessage(Uri uri, String groupNumber, String type, String msgId, String userId, int sourceType,
            Response.ResponseListener listener) {
        return removeMessage(messageServer.hideMessage(groupNumber, type, msgId), 1038, uri, groupNumber, msgId,
                userId, listener);
    }

    /** Reports message msgId (of kind type) for the reason content (request 1096). */
    public Call reportMessage(String msgId, String type, String content, Response.ResponseListener listener) {
        Call call = messageServer.reportMessage(msgId, type, content);
        sendRequest(call, 1096, null, listener);
        return call;
    }

    /** The members of the group numbered groupNumber who have (read) or have not read message msgId (request 1098). */
    public Call requestReaders(String msgId, String groupNumber, boolean read, Response.ResponseListener listener) {
        Call call = messageServer.getReaders(msgId, groupNumber, read ? 1 : 0);
        sendRequest(call, 1098, read, listener);
        return call;
    }

    /** Asks for the group's messages that wait for the user, changed since ts (request 1082). */
    public Call fetchWaitToDo(String userId, String groupNumber, long ts, Response.ResponseListener listener) {
        Call call = messageServer.getWaitToDo(groupNumber, ts);
        sendRequest(call, 1082, null, listener);
        return call;
    }

    /** Types whose card head shows the title (article and signed notice: 1011, 1016), not the sender. */
    public static boolean isTitleType(String type) {
        return "1011".equals(type) || "1016".equals(type);
    }

    /** Types that count as read once their detail is opened: the articles (isTitleType). */
    public static boolean isAutoReadType(String type) {
        return isTitleType(type);
    }

    /** Course resource types (1151, 1043, 1156, 1074): no praise, the avatar only when expanded. */
    public static boolean isCoursewareType(String type) {
        return "1151".equals(type) || "1043".equals(type) || "1156".equals(type) || "1074".equals(type);
    }

    /** Types whose text comes from an edited article: runs of line breaks are shown as one. */
    public static boolean shouldMergeLineBreaks(String type) {
        return isTitleType(type);
    }

    /** Shows message msgId of the group on the school's screens (request 1041; action "1" on). */
    public Call pushToScreen(String groupNumber, String msgId, String action, String extra, String userId,
            Response.ResponseListener listener) {
        Call call = messageServer.pushToScreen(groupNumber, msgId, action, extra);
        sendRequest(call, 1041, null, listener);
        return call;
    }

    /** Plays message msgId on the campus TV channel channelId (request 10410). */
    public Call pushToSchoolTv(String msgId, String channelId, Response.ResponseListener listener) {
        Call call = messageServer.pushToSchoolTv(msgId, channelId);
        sendRequest(call, 10410, null, listener);
        return call;
    }

    /** Signs the user in (action "4") or out ("5") of the messages msgIds of the group (request 7426). */
    public Call signMessages(String groupNumber, String[] msgIds, String userId, int sourceType, Uri uri,
            String action, Response.ResponseListener listener) {
        Call call = messageServer.signMessages(groupNumber, android.text.TextUtils.join(",", msgIds), action);
        sendRequest(call, 7426, null, listener);
        return call;
    }

    /** Closes message (a repair order, subType "close") (request 7426). */
    public Call closeMessage(Message message, String userId, Response.ResponseListener listener) {
        Call call = messageServer.closeMessage(message);
        sendRequest(call, 7426, null, listener);
        return call;
    }

    /** The ids of the messages the user dismissed for good (DMIds): the lists leave them out. */
    static final Uri DISMISSED_URI = Uri.withAppendedPath(ContentUris2.CONTENT_URI, "dmi");

    /** Dismisses message msgId of the group for good for the user; true when it was not dismissed yet. */
    public static boolean dismissForever(Context context, String groupNumber, String msgId, String userId) {
        if (msgId == null || userId == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        android.database.Cursor cursor = resolver.query(DISMISSED_URI, new String[]{"msgId"}, "msgId=? AND userId=?",
                new String[]{msgId, userId}, null);
        if (ContentHelper.hasData(cursor)) {
            ContentHelper.closeCursor(cursor);
            return false;
        }
        ContentHelper.closeCursor(cursor);
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        values.put("gNo", groupNumber);
        values.put("userId", userId);
        resolver.insert(DISMISSED_URI, values);
        return true;
    }

    /** Whether a message is liked by the user after like(). */
    public static class LikeResult {
        private final boolean liked;

        public LikeResult(boolean liked) {
            this.liked = liked;
        }

        public boolean isLiked() {
            return liked;
        }
    }

    /** Turns the user's like of message msgId over, as toggleLike with request 1028 (a message's like). */
    public LikeResult like(String msgId, String groupNumber, String userId, int sourceType, Uri uri,
            Response.ResponseListener listener) {
        return toggleLike(msgId, groupNumber, userId, sourceType, uri, listener, 1028);
    }

    /**
     * Turns the user's like of message msgId of the group over: its kept copy in uri (the group's
     * message table when null) takes the new state (isP "1" liked, "0" not) at once, and the server
     * is told (requestId: 1028 a message's like, 1089 a reply's; the reply is a PraiseResp). Null when
     * the message is not kept.
     */
    public LikeResult toggleLike(String msgId, String groupNumber, String userId, int sourceType, Uri uri,
            Response.ResponseListener listener, int requestId) {
        Uri table = uri != null ? uri : getMessageUri(groupNumber);
        ContentResolver resolver = getContext().getContentResolver();
        android.database.Cursor cursor = resolver.query(table, new String[]{"isP"}, "msgId=? AND userId=?",
                new String[]{msgId, userId}, null);
        if (!ContentHelper.hasData(cursor)) {
            ContentHelper.closeCursor(cursor);
            return null;
        }
        boolean liked = !"1".equals(ContentHelper.readString(cursor));
        ContentValues values = new ContentValues();
        values.put("isP", liked ? "1" : "0");
        resolver.update(table, values, "msgId=? AND userId=?", new String[]{msgId, userId});
        sendRequest(messageServer.praise(groupNumber, msgId, liked ? "1" : "0"), requestId, null, listener);
        return new LikeResult(liked);
    }

    /**
     * Sets the state (action) of one recipient of message msgId of type type (request 1037); the
     * message as it now stands is kept in uri, as after updateMessageState.
     */
    public Call updateRecipientState(String groupNumber, String msgId, String userId,
            cn.soldalix.groups.logic.model.MessageModel.MessageRecipient recipient, String action, String type,
            int sourceType, Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.updateRecipientState(groupNumber, msgId,
                recipient == null ? null : recipient.getUserId(), action, type);
        sendRequest(call, 1037, new MessageRequest(groupNumber, userId, uri), listener);
        return call;
    }

    /** Recommends message msgId under the tag tagId (recommendType "2" or "3") (request 1056). */
    public Call auditRecommend(String msgId, String groupNumber, String tagId, String recommendType, int sourceType,
            String ownerId, Uri uri, Response.ResponseListener listener) {
        Call call = messageServer.auditRecommend(msgId, groupNumber, tagId, recommendType, ownerId);
        sendRequest(call, 1056, null, listener);
        return call;
    }

    /** Publishes the resource of message msgId to the groups groupNumbers (request 1056). */
    public Call publishResource(String userId, Long msgId, String type, String resourceId, String status,
            String groupNumber, java.util.List<String> groupNumbers, Response.ResponseListener listener) {
        Call call = messageServer.publishResource(msgId, type, resourceId, status, groupNumber,
                groupNumbers == null ? null : android.text.TextUtils.join(",", groupNumbers));
        sendRequest(call, 1056, null, listener);
        return call;
    }

    /**
     * Keeps reply, written by userId, in uri (the reply table of its group when null) until it is
     * sent: under a local id (a negative one, never the server's), with send state 1 (sending).
     */
    public static ContentHelper.ReplyRecord saveReply(Context context, Reply reply, String userId, Uri uri) {
        if (reply == null || userId == null) {
            return null;
        }
        Uri table = uri != null ? uri : getReplyUri(reply.getGroupNumber());
        String localId = String.valueOf(newMessageId());
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("msgId", reply.msgId == null ? null : String.valueOf(reply.msgId));
        values.put("gNo", reply.getGroupNumber());
        values.put("rId", localId);
        values.put("ls", 1);
        values.put("json", reply.toJson());
        values.put("cTime", System.currentTimeMillis());
        if (context.getContentResolver().insert(table, values) == null) {
            return null;
        }
        return ContentHelper.ReplyRecord.query(context, table, localId, userId);
    }

    /** The user's answers to the questionnaire answerId of a message of type type (request 7426). */
    public Call submitAnswer(String groupNumber, String answerId, String userId, QuestionInfo.Questionnaire questions,
            int sourceType, Response.ResponseListener listener, Uri uri, String type) {
        Call call = messageServer.submitAnswer(groupNumber, answerId, type, questions);
        sendRequest(call, 7426, null, listener);
        return call;
    }

    /** A request (type, remark) about message msgId, to the group toGroupNumber (request 7426). */
    public Call submitRequest(String groupNumber, String msgId, String userId, String type, String remark,
            String toGroupNumber, int sourceType, Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.submitRequest(groupNumber, msgId, type, remark, toGroupNumber);
        sendRequest(call, 7426, null, listener);
        return call;
    }

    /** Confirms the message extra names, in the group groupNumber (request 1041). */
    public Call confirmMessage(String extra, String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = messageServer.confirmMessage(extra, groupNumber);
        sendRequest(call, 1041, null, listener);
        return call;
    }

    /**
     * Sets the user's read state (Constants.StatusConstants ON / OFF) of message msgId of the group
     * (request 1037); the message as it now stands is kept in uri.
     */
    public Call updateReadState(String groupNumber, String msgId, String userId, int state, int sourceType, Uri uri,
            Response.ResponseListener listener) {
        Call call = messageServer.updateReadState(groupNumber, msgId, state);
        sendRequest(call, 1037, new MessageRequest(groupNumber, userId, uri), listener);
        return call;
    }

    /** The update mark of message msgId goes (request 1041). */
    public Call clearUpdate(String msgId, Response.ResponseListener listener) {
        Call call = messageServer.clearUpdate(msgId);
        sendRequest(call, 1041, null, listener);
        return call;
    }

    /** Marks the messages msgIds of the group read: their kept copies at once, then the server (request 1056). */
    public Call markRead(String groupNumber, String[] msgIds, String userId, int sourceType, Uri uri,
            Response.ResponseListener listener) {
        ContentValues values = new ContentValues();
        values.put("readed", 1);
        for (String msgId : msgIds) {
            getContext().getContentResolver().update(uri != null ? uri : getMessageUri(groupNumber), values,
                    "msgId=? AND userId=?", new String[]{msgId, userId});
        }
        Call call = messageServer.markRead(groupNumber, android.text.TextUtils.join(",", msgIds));
        sendRequest(call, 1056, null, listener);
        return call;
    }

    /**
     * Puts message msgId (of type type) at the top of the group (status 1) or takes it down (0), with
     * remark (request 1037); the message as it now stands is kept in uri.
     */
    public Call setTop(String groupNumber, String msgId, String userId, int status, String type, String remark,
            int sourceType, Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.setTop(groupNumber, msgId, status, type, remark);
        sendRequest(call, 1037, new MessageRequest(groupNumber, userId, uri), listener);
        return call;
    }

    /** Tells the server the user opened the file record names (request 1058). */
    public Call saveViewRecord(cn.soldalix.groups.logic.transport.data.ViewRecord record,
            Response.ResponseListener listener) {
        Call call = messageServer.saveViewRecord(record);
        sendRequest(call, 1058, null, listener);
        return call;
    }

    /** Signs the user out of the position message (type "1033") (request 1037); the message is kept in uri. */
    public Call sendSignOut(Message message, String userId, int sourceType, Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.signOut(message);
        sendRequest(call, 1037, new MessageRequest(message.getGroupNumber(), userId, uri), listener);
        return call;
    }

    /** The user's score of message msgId, posted to evalUrl (the path of the message's kind) (request 1041). */
    public Call submitScore(String msgId, String groupNumber, int score, String remark, String userId, String evalUrl,
            Response.ResponseListener listener) {
        Call call = messageServer.submitScore(evalUrl, msgId, groupNumber, score, remark);
        sendRequest(call, 1041, null, listener);
        return call;
    }

    /** An operation with value on message msgId of type type (request 1043). */
    public Call sendOperation(String groupNumber, String msgId, String userId, String operation, String value,
            String type, int sourceType, Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.sendOperation(groupNumber, msgId, operation, value, type);
        sendRequest(call, 1043, null, listener);
        return call;
    }

    /** Assigns message msgId to member (assignType) (request 1043). */
    public Call sendMemberAction(String groupNumber, String msgId, String userId,
            cn.soldalix.groups.logic.transport.data.GroupRelationInfo member, String assignType, int sourceType,
            Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.sendMemberAction(groupNumber, msgId, assignType, member);
        sendRequest(call, 1043, null, listener);
        return call;
    }

    /**
     * Approves (action "4") or refuses ("5") message msgId of type type with the approval's data
     * (request 1037); the message as it now stands is kept in uri.
     */
    public Call sendApprovalAction(String groupNumber, String msgId, String userId,
            cn.soldalix.groups.logic.model.MessageModel.ApprovalData data, String action, String type, int sourceType,
            Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.sendApprovalAction(groupNumber, msgId, action, type, data);
        sendRequest(call, 1037, new MessageRequest(groupNumber, userId, uri), listener);
        return call;
    }

    /** A search page asked for (request 1090): its sequence number and options ("down": the first page). */
    public static class ListRequest {
        private final int sequence;
        private final GetMessageListOptions options;

        public ListRequest(int sequence, GetMessageListOptions options) {
            this.sequence = sequence;
            this.options = options;
        }

        public int getSequence() {
            return sequence;
        }

        public GetMessageListOptions getOptions() {
            return options;
        }
    }

    /**
     * Searches the messages of the user's groups (of the options' group when it names one) for keyword
     * (request 1090; the request data is a ListRequest with seq): "down" asks the first page, "up" the
     * page the options carry as their page index (the pages of this search answered so far). The messages
     * found are kept in the message table (ContentUris2.MessageTable.URI) for userId before listener hears
     * of the reply. responseType is how the caller reads the reply (1: a first page); the server is not
     * sent it.
     */
    public Call searchMessages(final GetMessageListOptions options, String keyword, Integer responseType,
            final String userId, final int seq, final Response.ResponseListener listener) {
        int page = 0;
        if ("up".equals(options.getDirection()) && options.getPageIndex() != null) {
            page = options.getPageIndex();
        }
        Call call = messageServer.search(keyword, options.getGroupNumber(), 0, page);
        sendRequest(call, 1090, new ListRequest(seq, options), new Response.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getData() instanceof MessageListResp) {
                    saveFound((MessageListResp) response.getData(),
                            new RequestData(seq, options, userId, ContentUris2.MessageTable.URI));
                }
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        });
        return call;
    }
}

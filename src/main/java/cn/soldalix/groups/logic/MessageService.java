package cn.soldalix.groups.logic;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.soldalix.groups.logic.api.MessageServer;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.JsonUtils;

import com.google.gson.JsonObject;

import retrofit2.Call;

/**
 * Messages: the list of a group or category (request 1087), one message (1034, kept in its
 * group's table), sending one (request 1026), the user's to-do items (1031), and
 * the names of the per-group message tables that MGProvider creates (Message_TAG, Reply_TAG,
 * MsgMember_TAG, Praise_TAG, Notify_TAG).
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
        private final GetMessageListOptions message;
        private final String userId;
        private final Uri uri;

        public RequestData(int seq, GetMessageListOptions message, String userId, Uri uri) {
            this.seq = seq;
            this.message = message;
            this.userId = userId;
            this.uri = uri;
        }

        public int getSeq() {
            return seq;
        }

        public GetMessageListOptions getMessage() {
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

    /** The messages of a category, stored like a group's under the category id. */
    public static Uri buildCategoryUri(String categoryId) {
        return getMessageUri(categoryId);
    }

    public static Uri messageStateUri(String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "ntf/gno/" + groupNumber);
    }

    public static Uri messageRelationUri(String groupNumber) {
        return Uri.withAppendedPath(ContentUris2.CONTENT_URI, "mm/gno/" + groupNumber);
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
        sendRequest(call, 1034, new MessageRequest(groupNumber, userId), listener);
        return call;
    }

    /** Asks for the user's to-do items changed since syncId (request 1031). */
    public Call fetchTodos(long syncId, String userId, Response.ResponseListener listener) {
        Call call = messageServer.getTodoList(syncId < 0 ? 0 : syncId);
        sendRequest(call, 1031, null, listener);
        return call;
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        int requestId = response.getRequestInfo().getRequestId();
        if ((requestId != 1034 && requestId != 1026)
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
        if (resolver.update(uri, values, "msgId=? AND userId=?", new String[]{msgId, request.getUserId()}) < 1) {
            resolver.insert(uri, values);
        }
    }

    /** Sends a message (request 1026); the reply carries the stored message. */
    public Call sendMessage(Message message, String userId, Response.ResponseListener listener) {
        return sendMessage(message, userId, 0, listener, null);
    }

    /**
     * Sends a message (request 1026); the stored message of the reply is kept in uri (the group's
     * message table when null). sourceType tells where the message was written; the send call
     * carries no such field.
     */
    public Call sendMessage(Message message, String userId, int sourceType, Response.ResponseListener listener, Uri uri) {
        Call call = messageServer.sendMessage(message);
        sendRequest(call, 1026, new MessageRequest(message.getGroupNumbers(), userId, uri), listener);
        return call;
    }
}

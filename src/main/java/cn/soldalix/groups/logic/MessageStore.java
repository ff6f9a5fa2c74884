package cn.soldalix.groups.logic;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.LogUtils;
import cn.soldalix.groups.utils.StringUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.Date;

/**
 * Keeps what the push connection receives. A message (the JSON of a Message) is written to its
 * group's message table (m/gno/NUMBER) for the user it came to (cTime in milliseconds), and the
 * application is told with
 * "com.cmcc.smartschool.action.REFRESH_MESSAGE_LIST" (extra "group_number"). A message on a
 * ".../kick" topic logs the user out ("com.cmcc.smartschool.action.KICK_OUT").
 */
public class MessageStore {

    private static final String TAG = "MessageStore";

    private final Context context;
    private CoreService.ServiceCallbackInvoker callbackInvoker;

    public MessageStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Where the application is told of new messages. */
    public void setCallbackInvoker(CoreService.ServiceCallbackInvoker callbackInvoker) {
        this.callbackInvoker = callbackInvoker;
    }

    /** Keeps one pushed message for userId; false when it is not a message. */
    public boolean storeMessage(String topic, byte[] payload, String userId) {
        String text = new String(payload, Charset.forName("UTF-8"));
        if (topic != null && topic.endsWith("/kick")) {
            if (callbackInvoker != null) {
                callbackInvoker.sendKickOut(text);
            }
            return true;
        }
        JsonObject json;
        try {
            JsonElement element = JsonParser.parseString(text);
            if (!element.isJsonObject()) {
                return false;
            }
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            LogUtils.warn(TAG, "not a message on " + topic + ": " + e.getMessage());
            return false;
        }
        String groupNumber = str(json, "groupNumbers");
        if (StringUtils.isEmpty(groupNumber)) {
            groupNumber = str(json, "groupNumber");
        }
        String msgId = str(json, "id");
        if (msgId == null) {
            msgId = str(json, "msgId");
        }
        if (StringUtils.isEmpty(groupNumber) || StringUtils.isEmpty(msgId) || userId == null) {
            return false;
        }
        ContentValues values = toValues(context, json, text, userId, groupNumber);
        Uri uri = MessageService.getMessageUri(groupNumber);
        int updated = context.getContentResolver().update(uri, values, "msgId=? AND userId=?",
                new String[]{msgId, userId});
        if (updated < 1) {
            context.getContentResolver().insert(uri, values);
        }
        if (callbackInvoker != null) {
            Intent intent = new Intent("com.cmcc.smartschool.action.REFRESH_MESSAGE_LIST");
            intent.putExtra("group_number", groupNumber);
            callbackInvoker.dispatchCallback(intent);
        }
        return true;
    }

    /** The row of a message (its JSON) in a group's message table. */
    static ContentValues toValues(Context context, JsonObject json, String text, String userId, String groupNumber) {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        // a notice (NotifyListFragment's) names its message in msgId
        values.put("msgId", str(json, "id") != null ? str(json, "id") : str(json, "msgId"));
        values.put("gNo", groupNumber);
        values.put("groupId", str(json, "groupId"));
        values.put("gName", str(json, "groupName"));
        values.put("fuId", str(json, "fromUserId"));
        values.put("fun", str(json, "fromUserName"));
        values.put("fua", str(json, "fromUserAvatar"));
        values.put("title", str(json, "title"));
        values.put("content", str(json, "content"));
        values.put("type", str(json, "type"));
        values.put("cTime", toMillis(context, str(json, "createTime")));
        String status = str(json, "status");
        values.put("status", status != null ? status : "1");
        values.put("pMsgId", str(json, "parentMsgId"));
        values.put("et", str(json, "eventType"));
        values.put("ex", str(json, "extension"));
        values.put("mType", str(json, "msgType"));
        values.put("mJson", str(json, "msgJson"));
        values.put("cId", str(json, "categoryId"));
        values.put("cName", str(json, "categoryName"));
        // a message the server holds is sent (send state -15: its menus and a delete go to the server);
        // a notice of it (notifyId) is one the user has not read yet (-10, as NotifyListFragment reads it)
        values.put("ls", json.has("notifyId") ? -10 : -15);
        values.put("json", text);
        return values;
    }

    /** A time as the server writes it (milliseconds or a date text) in milliseconds, or null. */
    private static Long toMillis(Context context, String time) {
        if (StringUtils.isEmpty(time)) {
            return null;
        }
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            Date date = DateUtils.parseDate(context, time);
            return date == null ? null : date.getTime();
        }
    }

    private static String str(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}

/*
 * Builds the intent that opens a message type's publish page to edit a message already sent. The
 * message JSON is read as a tree. The group's name and type come from the local group record when
 * there is one; otherwise only the name is taken from the JSON. The message's type, content and id
 * are then copied into the extras.
 */
package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 各应用发布页面的入口。编辑一条已发的消息（通知、作业……）时，打开该消息类型的发布页面，
 * 带上消息 id（"message_id"，发布页面据此进入编辑模式）和消息的正文（"text"）。
 */
public final class ArchitectureFragment {

    private ArchitectureFragment() {
    }

    /**
     * @param msgJson 消息（MessageModel）的 JSON；读出其中的类型、id、群名和正文（正文放在 "text"，发布页面的输入框读它）
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String schoolId,
                                      String msgJson) {
        // read as a tree: the model's formatted text (a CharSequence) does not read back into a MessageModel
        JsonObject msg = StringUtils.isEmpty(msgJson) ? null : JsonParser.parseString(msgJson).getAsJsonObject();
        String groupName = null;
        String groupType = null;
        // An empty groupNumber skips the local lookup, so the group type stays null and the name
        // can only come from the JSON.
        ContentHelper.ContentRecord record = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.ContentRecord.query(context, groupNumber);
        if (record != null) {
            groupName = record.getGroupName();
            groupType = record.getGroupType();
        } else if (msg != null) {
            groupName = field(msg, "groupName");
        }
        Intent intent = PublishMessage.createIntent(context, groupId, groupNumber, groupName, groupType,
                field(msg, "type"));
        intent.putExtra("school_id", schoolId);
        intent.putExtra("text", field(msg, "content"));
        intent.putExtra("message_id", field(msg, "msgId"));
        return intent;
    }

    /**
     * Gives null when there is no message, the field is absent, or it holds JSON null. A message
     * without "msgId" therefore yields a null "message_id" extra.
     */
    private static String field(JsonObject msg, String name) {
        return msg == null || !msg.has(name) || msg.get(name).isJsonNull() ? null : msg.get(name).getAsString();
    }
}

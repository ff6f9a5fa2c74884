package cn.soldalix.architecture.comm;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * 各应用发布页面的入口。编辑一条已发的消息（通知、作业……）时，打开该消息类型的发布页面，
 * 带上消息 id（"message_id"，发布页面据此进入编辑模式）和消息本身的 JSON（"text"）。
 */
public final class ArchitectureFragment {

    private ArchitectureFragment() {
    }

    /**
     * @param msgJson 消息（MessageModel）的 JSON
     */
    public static Intent createIntent(Context context, String groupId, String groupNumber, String schoolId,
                                      String msgJson) {
        MessageModel msg = StringUtils.isEmpty(msgJson) ? null
                : JsonUtils.getGson().fromJson(msgJson, MessageModel.class);
        String groupName = null;
        String groupType = null;
        ContentHelper.ContentRecord record = StringUtils.isEmpty(groupNumber) ? null
                : ContentHelper.ContentRecord.query(context, groupNumber);
        if (record != null) {
            groupName = record.getGroupName();
            groupType = record.getGroupType();
        } else if (msg != null) {
            groupName = msg.getGroupName();
        }
        Intent intent = PublishMessage.createIntent(context, groupId, groupNumber, groupName, groupType,
                msg == null ? null : msg.getType());
        intent.putExtra("school_id", schoolId);
        intent.putExtra("text", msgJson);
        if (msg != null) {
            intent.putExtra("message_id", msg.getMsgId());
        }
        return intent;
    }
}

/*
 * Holds a notification about a message: who sent it, its title and content, the message ids it
 * refers to and an extension string. Its nested messages let one notification carry others. Two
 * creation times coexist: createTime is the text form and createTimeLong the number, and
 * getCreateTime returns the number. notifyMsgId has a getter only and fromUserId a setter only,
 * while the public fields are read and written directly.
 */
package cn.soldalix.groups.logic.transport.data;

import java.util.List;

public class NotifyMessage {
    private String content;
    public String createTime;
    private String eventType;
    private String extension;
    private String fromUserAvatar;
    private String fromUserName;
    private String msgId;
    private String notifyMsgId;
    private String parentMsgId;
    private String title;
    private String fromUserId;
    /**
     * The creation time in milliseconds, as the local store keeps it (createTime is the server's
     * text).
     */
    public Long createTimeLong;
    public String groupId;
    public String id;
    public List<NotifyMessage> messages;
    public String msgType;
    public String status;
    public Long ts;
    public String type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns createTimeLong, not the createTime string, so it is null when only the text form was
     * filled.
     */
    public Long getCreateTime() {
        return createTimeLong;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getNotifyMsgId() {
        return notifyMsgId;
    }

    public String getParentMsgId() {
        return parentMsgId;
    }

    public void setParentMsgId(String parentMsgId) {
        this.parentMsgId = parentMsgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }
}

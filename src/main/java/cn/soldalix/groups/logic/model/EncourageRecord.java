/*
 * Holds a record's content, ids, types, status and publish info as read-only fields; with no
 * setters and no constructor arguments, only reflection can fill them from outside.
 */
package cn.soldalix.groups.logic.model;

public class EncourageRecord {
    private String content;
    private String extJson;
    private String messageType;
    private String msgId;
    private String publishId;
    private String publishInfo;
    private String status;
    /**
     * The only CharSequence field, so it can carry styled names where the other fields hold plain
     * strings.
     */
    private CharSequence studentNames;
    private String type;

    public String getContent() {
        return content;
    }

    public String getExtJson() {
        return extJson;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPublishId() {
        return publishId;
    }

    public String getPublishInfo() {
        return publishInfo;
    }

    public String getStatus() {
        return status;
    }

    public CharSequence getStudentNames() {
        return studentNames;
    }

    public String getType() {
        return type;
    }
}

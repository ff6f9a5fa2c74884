package cn.soldalix.groups.logic.transport.data;

public class ForwardMessage {
    private String extensionType;
    private String[] groupIds;
    private String msgType;
    private String title;
    private String type;
    /** The sender's own id of the forward (MessageService.newRefId), to match the reply. */
    private String refId;

    public void setExtensionType(String extensionType) {
        this.extensionType = extensionType;
    }

    public void setGroupIds(String[] groupIds) {
        this.groupIds = groupIds;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getRefId() {
        return refId;
    }

    /** The id of the message forwarded (a message's forward, ForwardMessageFragment). */
    private String msgId;

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}

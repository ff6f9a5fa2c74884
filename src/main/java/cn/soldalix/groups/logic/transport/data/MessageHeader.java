/*
 * Holds the header fields sent with a message request: group number, message id, user id, user
 * name and client type. It has setters only, so it is built, filled and then passed on whole
 * rather than read back.
 */
package cn.soldalix.groups.logic.transport.data;

public class MessageHeader {
    private String groupNumber;
    private Long msgId;
    private Long userId;
    private String userName;

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String clientType;

    /** The client kind sent with the request (MessageManager.getClientType()). */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}

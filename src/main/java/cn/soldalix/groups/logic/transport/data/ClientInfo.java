package cn.soldalix.groups.logic.transport.data;

public class ClientInfo {
    private String sessionId;
    private String value;

    public String getSessionId() {
        return sessionId;
    }

    public String getValue() {
        return value;
    }
}

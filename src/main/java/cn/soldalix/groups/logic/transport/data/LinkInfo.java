package cn.soldalix.groups.logic.transport.data;

public class LinkInfo {
    private Long clientId;
    private String clientName;

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }
}

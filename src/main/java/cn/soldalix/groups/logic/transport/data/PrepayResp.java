package cn.soldalix.groups.logic.transport.data;

public class PrepayResp extends BaseResp {
    private PrepayResp.PrepayOrder order;

    public static class PrepayOrder {
        private Long orderId;

        public Long getOrderId() {
            return orderId;
        }
    }

    public PrepayResp.PrepayOrder getOrder() {
        return order;
    }

    /** What the order pays for (the prepay a pay screen makes): the app (its message type) in a group. */
    private String messageType;
    private String groupNumber;
    private String groupName;

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}

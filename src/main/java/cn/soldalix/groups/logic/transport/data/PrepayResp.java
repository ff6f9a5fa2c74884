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
}

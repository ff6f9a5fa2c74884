/*
 * A base response that carries a pay info object, and that object declares no fields of its own.
 */
package cn.soldalix.groups.logic.transport.data;

public class PayInfoResp extends BaseResp {
    private PayInfoResp.PayInfo payInfo;

    public static class PayInfo {

    }

    public PayInfoResp.PayInfo getPayInfo() {
        return payInfo;
    }
}

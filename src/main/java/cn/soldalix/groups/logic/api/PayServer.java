package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.PayInfoResp;
import cn.soldalix.groups.logic.transport.data.PrepayResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 应用支付: an order made from an app's prepay info (the reply's order carries its orderId), and
 * the pay params of an order for the payment app.
 */
public interface PayServer {

    @POST("/v1/pay/order")
    Call<PrepayResp> createOrder(@Body PrepayResp prepay);

    @GET("/v1/pay/order/{orderId}")
    Call<PayInfoResp> getPayInfo(@Path("orderId") Long orderId, @Query("payType") String payType);
}

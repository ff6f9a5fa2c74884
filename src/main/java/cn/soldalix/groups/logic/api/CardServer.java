package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.CardListData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 校园卡: the user's cards, one card's detail, binding a card, and topping one up (the order, then
 * its pay params for the payment app).
 */
public interface CardServer {

    /** 卡列表 of the user (of the school when schoolId is given), in `cards` */
    @GET("/v1/card/list")
    Call<CardListData> getCards(@Query("schoolId") String schoolId);

    /** 卡详情, in `cardDetail` */
    @GET("/v1/card/{cardId}")
    Call<CardListData> getCardDetail(@Path("cardId") String cardId);

    /** 绑定卡 (the card in `vcard`) */
    @POST("/v1/card/bind")
    Call<CardListData> bind(@Body CardListData card);

    /** 支付单: an order topping card cardId up by money; the reply carries its `payId` */
    @POST("/v1/card/pay/order")
    Call<CardListData> createPayOrder(@Query("cardId") String cardId, @Query("money") String money,
            @Query("payType") String payType, @Query("payItemId") String payItemId);

    /** 支付参数 of order payId for the payment app (`payParams`) */
    @GET("/v1/card/pay/{payId}")
    Call<CardListData> getPayInfo(@Path("payId") Long payId, @Query("payType") String payType);
}

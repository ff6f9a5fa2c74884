package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.SubscriberResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 订阅号
 */
public interface SubscriberServer {

    /**
     * 搜索订阅号
     */
    @GET("/v1/subscriber/search")
    Call<SubscriberResp> searchSubscriberList(@Query("key") String key, @Query("page") int page);

    /**
     * 我订阅的订阅号
     */
    @GET("/v1/subscriber/list")
    Call<SubscriberResp> getSubscriberList();

    /**
     * 订阅
     */
    @POST("/v1/subscriber/add")
    Call<SubscriberResp> addSubscriber(@Body List<SubscriberResp.SubscriberInfo> subscribers);

    /**
     * 订阅号的提示: the tip of a kind (type "subscriber_tip" ...): its text (content)
     */
    @GET("/v1/subscriber/tip")
    Call<cn.soldalix.groups.logic.transport.data.TipResp> getTip(@Query("type") String type);

    /**
     * 标记一条提示已处理 (its flag becomes YES)
     */
    @POST("/v1/subscriber/tip/{id}/status")
    Call<cn.soldalix.groups.logic.transport.data.BaseResp> updateTipStatus(@retrofit2.http.Path("id") String id);
}

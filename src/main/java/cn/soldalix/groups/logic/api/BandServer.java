package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.data.ConsumptionRecordResp;
import cn.soldalix.groups.logic.transport.data.UserBaseInfoResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 手环与卡: binding bands and cards to users, their states, the users one may bind, the data a band
 * measured and the consumption records of a card.
 */
public interface BandServer {

    /** 绑定设备: the reply carries the bound device (vdevice) */
    @POST("/v1/band/bind")
    Call<BandRequest> bind(@Body BandRequest request);

    /** 修改卡状态 (unbind, lost ...) */
    @POST("/v1/band/card/status")
    Call<BandRequest> updateCardStatus(@Body BandRequest request);

    /** 上传手环数据 of a group's measure */
    @POST("/v1/band/data")
    Call<BandRequest> uploadData(@Query("type") String type, @Body BandRequest request);

    /** 可绑定的用户 and their cards (the user and those in their groups) */
    @GET("/v1/band/users")
    Call<UserBaseInfoResp> getUsers();

    /** 用户基本信息 with the card of cardType */
    @GET("/v1/band/user")
    Call<UserBaseInfoResp> getUserBaseInfo(@Query("userId") Long userId, @Query("cardType") String cardType);

    /** 用户 (schools, children ...) for an app type */
    @GET("/v1/band/app/users")
    Call<UserBaseInfoResp> getAppUsers(@Query("appType") String appType);

    /** 消费记录 of a user in a school, a page at a time (from 1) */
    @GET("/v1/band/consumption")
    Call<ConsumptionRecordResp> getConsumptionRecords(@Query("userId") Long userId, @Query("schoolId") String schoolId,
            @Query("page") int page);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ActionResp;
import cn.soldalix.groups.logic.transport.data.dd.freshmen.FreshmenNoticeResp;
import cn.soldalix.groups.logic.transport.data.dd.freshmen.FreshmenReadReqHolder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 新生通知
 */
public interface FreshmenServer {

    /**
     * 新生通知列表
     */
    @GET("/business/freshmennotice/list")
    Call<FreshmenNoticeResp> getFreshmenNoticeList(@Query("schoolId") String schoolId);

    /**
     * 新生通知列表
     */
    @GET("/business/freshmennotice/readed/list")
    Call<FreshmenNoticeResp> getFreshmenNoticeListByUser(@Query("publishId") String publishId,
                                                         @Query("userId") String userId);
    /**
     * 阅读新生通知
     */
    @POST("/business/freshmennotice/readed")
    Call<ActionResp> readFreshmenNotice(@Body FreshmenReadReqHolder.FreshmenReadRequest request);
}

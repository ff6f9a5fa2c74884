package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ActionResp;
import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;
import cn.soldalix.groups.logic.transport.data.dd.traffic.BusListResp;
import cn.soldalix.groups.logic.transport.data.dd.traffic.StationListResp;
import cn.soldalix.groups.logic.transport.data.dd.traffic.TrafficDetailResp;
import cn.soldalix.groups.logic.transport.data.dd.traffic.TrafficToolResp;
import cn.soldalix.groups.logic.transport.data.dd.traffic.TrafficVerifyReq;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 交通安全
 */
public interface TrafficServer {

    /**
     * 学校站点列表
     */
    @GET ("/business/traffic/station/list")
    Call<StationListResp> getStationList(@Query("schoolId") String schoolId);

    /**
     * 学校车次号列表
     */
    @GET ("/business/traffic/busnumber/list")
    Call<BusListResp> getBusNumberList(@Query("stationId") String stationId);

    /**
     * 学校班次详情列表
     */
    @GET ("/business/traffic/busitem/list")
    Call<BusListResp> getBusList(@QueryMap Map<String, String> map);

    /**
     * 交通工具
     */
    @GET ("/business/traffic/traffictool")
    Call<TrafficToolResp> getTrafficToolList();

    /**
     * 交通安全通知是否确认
     */
    @POST("/business/traffic/verify")
    Call<ActionResp> trafficConfirm(@Body TrafficVerifyReq req);


    /**
     * 交通安全统计路线数
     */
    @GET ("/business/traffic/report/busitemdetail")
    Call<JumpRopeReportData> getTrafficReportBusitemDetail(@Query("day") String day, @Query("schoolId") String schoolId, @Query("stationId") String stationId);

    /**
     * 交通安全通知统计
     */
    @GET ("/business/traffic/report/traffic/{msgId}")
    Call<JumpRopeReportData> getTrafficReportDetail(@Path("msgId") String msgId);

    /**
     * 交通安全通知条目
     */
    @GET ("/business/traffic/report/traffic/detail")
    Call<JumpRopeReportData> getTrafficItemReportDetail(@Query("groupId") String groupId, @Query("msgId") String msgId);

    /**
     * 个人查看交通安全通知详情
     */
    @POST("/business/traffic/trafficpersonbypersonalmsgid")
    Call<TrafficDetailResp> getTrafficDetail(@Query("msgId") String msgId);

    /**
     * 家长用户查看交通安全通知详情
     */
    @POST("/business/traffic/trafficpersonbyparent")
    Call<TrafficDetailResp> getTrafficDetail(@Query("msgId") String msgId, @Query("userId") String userId);

}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BandDeviceList;
import cn.soldalix.groups.logic.transport.data.SportMeasure;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 体测 (sport measure): starting a measure of a group on a box, its members and state, its status
 * changes and its end, and the bands the group's members wear.
 */
public interface MeasureServer {

    /** 开始体测: the measure of the group on the box boxId */
    @GET("/v1/measure/start")
    Call<SportMeasure> getSportMeasure(@Query("boxId") Long boxId, @Query("groupId") String groupId);

    /** 体测详情: the measure id with its members */
    @GET("/v1/measure/detail")
    Call<SportMeasure> getMeasureDetail(@Query("id") Long id);

    /** 修改体测状态 */
    @POST("/v1/measure/status")
    Call<SportMeasure> updateStatus(@Body SportMeasure measure);

    /** 结束体测 */
    @POST("/v1/measure/end")
    Call<SportMeasure> end(@Body SportMeasure measure);

    /** 手环 of the group's members */
    @GET("/v1/measure/bands")
    Call<BandDeviceList> getBandDevices(@Query("groupId") String groupId);
}

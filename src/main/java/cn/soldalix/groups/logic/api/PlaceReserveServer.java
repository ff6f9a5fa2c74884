package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.PlaceReserveData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 场地预约: the periods of a day for a place type in a group, and how many places are free in the
 * periods chosen.
 */
public interface PlaceReserveServer {

    /** 时段 (groupId, type, date) */
    @GET("/v1/place/reserve/periods")
    Call<PlaceReserveData> getPeriods(@QueryMap Map<String, String> params);

    /** 空闲场地数 of the periods (the same params and the periods chosen) */
    @GET("/v1/place/reserve/idle")
    Call<PlaceReserveData> getIdleCount(@QueryMap Map<String, String> params);
}

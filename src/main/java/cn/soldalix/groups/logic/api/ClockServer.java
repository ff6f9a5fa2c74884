package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ClockStatisticsResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 打卡: the statistics of a clock-in message's records on one day.
 */
public interface ClockServer {

    @GET("/v1/clock/records")
    Call<ClockStatisticsResp> getRecords(@Query("msgId") String msgId, @Query("date") String date);
}

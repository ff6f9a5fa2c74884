package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.RopeSkippingData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 跳绳: one user's rope-skipping history of a report type, up to an end date.
 */
public interface RopeSkippingServer {

    @GET("/v1/rope/personal")
    Call<RopeSkippingData> getPersonalData(@Query("reportType") String reportType, @Query("userId") String userId,
            @Query("endDate") String endDate);
}

/*
 * Declares one Retrofit endpoint for appraisal statistics.
 */
package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppraisalStatisticsResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 教师评价: the statistics of an appraisal message.
 */
public interface AppraisalServer {

    /**
     * Both ids are sent as query parameters, and Retrofit leaves out any whose value is null.
     */
    @GET("/v1/appraisal/statistics")
    Call<AppraisalStatisticsResp> getStatistics(@Query("userId") String userId, @Query("msgId") String msgId);
}

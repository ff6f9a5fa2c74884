package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BindRequest;
import cn.soldalix.groups.logic.transport.data.PraxisListResp;
import cn.soldalix.groups.logic.transport.data.PraxisRankResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 习题: the exercises of a chapter a page at a time (nextId, direction "up"/"down", filters), the
 * ranking of a practice message in a group, and undoing the binding of a message's device.
 */
public interface PraxisServer {

    @GET("/v1/praxis/list")
    Call<PraxisListResp> getPraxisList(@QueryMap Map<String, String> params);

    @GET("/v1/praxis/rank")
    Call<PraxisRankResp> getRankList(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("type") String type);

    /** The answers the member userId gave to the practice message msgId, each question with its right answer. */
    @GET("/v1/praxis/answers")
    Call<PraxisListResp> getUserAnswers(@Query("msgId") String msgId, @Query("userId") String userId);

    @POST("/v1/message/unbind")
    Call<BindRequest> unbind(@Body BindRequest request);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.RankResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 消息数据: data sets of a message by name ("rank": the ranking of a reading task).
 */
public interface MessageDataServer {

    @GET("/v1/message/{msgId}/data")
    Call<RankResp> getData(@Path("msgId") String msgId, @Query("type") String type);
}

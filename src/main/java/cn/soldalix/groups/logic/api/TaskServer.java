package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.data.ProcessInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 阅读任务: the user's progress in a task message, and submitting a progress summary (a message of
 * type 1090 whose extension is the pages read); the reply carries the stored message.
 */
public interface TaskServer {

    @GET("/v1/task/{msgId}/process")
    Call<ProcessInfo> getProcess(@Path("msgId") String msgId, @Query("type") String type);

    @POST("/v1/task/summary")
    Call<MessageListResp> submitSummary(@Body MessageSummary summary);
}

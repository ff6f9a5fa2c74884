package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.MessageListResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 练习: the messages (answers) under a practice message of a group, by detail type.
 */
public interface PracticeServer {

    @GET("/v1/practice/{msgId}/messages")
    Call<MessageListResp> getPracticeMessages(@Path("msgId") String msgId, @Query("groupNumber") String groupNumber,
            @Query("type") String type);
}

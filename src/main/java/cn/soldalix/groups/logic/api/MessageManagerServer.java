package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageResponse;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Messages and groups as the payment, leave and model-essay screens ask for them: the groups of a
 * school phase a page at a time, the messages of an app session, and a message's header (the
 * reply's result tells whether it is there).
 */
public interface MessageManagerServer {

    /** 学段下的班级 (groupInfos, pageNo, hasMore) of a school, by type and a name key */
    @GET("/v1/school/phase/groups")
    Call<GroupResp> getPhaseGroups(@QueryMap Map<String, String> params);

    /** 会话消息 of an app session since ts (all when null) */
    @GET("/v1/message/session/{sessionId}")
    Call<MessageListResp> syncSessionMessages(@Path("sessionId") String sessionId, @Query("ts") Long ts);

    /** 消息头: the body is the MessageHeader (msgId, userId, userName, groupNumber) as JSON */
    @POST("/v1/message/{msgId}/header")
    Call<MessageResponse> requestHeader(@Path("msgId") String msgId, @Query("groupNumber") String groupNumber,
            @Body RequestBody header);
}

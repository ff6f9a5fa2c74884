package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.LiveRoomData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 直播/互动课堂: the room signature, the members of a room, starting and stopping a live session,
 * and the room's own calls (replies ...), which it names by method and address.
 */
public interface LiveServer {

    /** 房间签名 (userSig, appId) of the room roomKey for this client */
    @GET("/v1/live/usersig")
    Call<LiveRoomData> getUserSig(@Query("roomKey") String roomKey, @Query("clientId") String clientId);

    /** 成员 of the room, the client clientId among them */
    @GET("/v1/live/members")
    Call<LiveRoomData> getMembers(@Query("clientId") String clientId);

    /** 开始直播: status, time limit */
    @POST("/v1/live/session/start")
    Call<LiveRoomData> startSession(@Query("sessionId") String sessionId, @Query("messageType") String messageType,
            @Query("userId") String userId);

    /** 结束/暂停直播 */
    @POST("/v1/live/session/stop")
    Call<LiveRoomData> stopSession(@Query("sessionId") String sessionId, @Query("messageType") String messageType,
            @Query("userId") String userId);

    @GET
    Call<LiveRoomData> get(@Url String url);

    @POST
    Call<LiveRoomData> post(@Url String url);
}

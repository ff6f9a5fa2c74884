package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.TodoListResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 消息: the message list of a group or category, and sending one message.
 */
public interface MessageServer {

    /**
     * 消息列表
     */
    @POST("/v1/message/list")
    Call<MessageListResp> getMessageList(@Query("category") String category, @Body GetMessageListOptions options);

    /**
     * 发送消息
     */
    @POST("/v1/message/send")
    Call<MessageListResp> sendMessage(@Body Message message);

    /**
     * 一条消息 (of the group numbered groupNumber); the reply carries it in `message`
     */
    @GET("/v1/message/{msgId}")
    Call<MessageListResp> getMessage(@Path("msgId") String msgId, @Query("groupNumber") String groupNumber);

    /**
     * 搜索: the messages of the user's groups (of the group numbered groupNumber when given) whose
     * title or content holds keyword, a page at a time, and the members whose name or mobile holds it
     */
    @GET("/v1/message/search")
    Call<MessageListResp> search(@Query("keyword") String keyword, @Query("groupNumber") String groupNumber,
            @Query("type") int type, @Query("page") int page);

    /**
     * 待办: the user's to-do items changed since syncId (0 for all); the reply's syncId is the next one to ask from
     */
    @GET("/v1/todo/list")
    Call<TodoListResp> getTodoList(@Query("syncId") long syncId);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AccumulatePointsResp;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GradeSubmitReq;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.data.MessageTemplate;
import cn.soldalix.groups.logic.transport.data.NotifyMessage;
import cn.soldalix.groups.logic.transport.data.PraiseResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.RecycleBoxResp;
import cn.soldalix.groups.logic.transport.data.Reply;
import cn.soldalix.groups.logic.transport.data.ReplyListResp;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.TemplateItem;
import cn.soldalix.groups.logic.transport.data.TimeInfo;
import cn.soldalix.groups.logic.transport.data.TodoListResp;
import cn.soldalix.groups.logic.transport.data.ViewRecord;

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

    /**
     * 修改消息: the message (its msgId) as edited, with the replies it carries; the reply holds it as stored
     */
    @POST("/v1/message/update")
    Call<MessageListResp> updateMessage(@Body Message message);

    /**
     * 一条消息 by its id alone (banners, links, notices)
     */
    @GET("/v1/message/detail/{msgId}")
    Call<MessageListResp> getMessageById(@Path("msgId") String msgId);

    /**
     * 最新消息: the newest notices of the user's school
     */
    @GET("/v1/message/latest")
    Call<MessageListResp> getLatestMessages();

    /**
     * 提交: messages written for others (clock-in records ...), in `messages`
     */
    @POST("/v1/message/submit")
    Call<MessageListResp> submitMessages(@Body MessageListResp messages);

    /**
     * 审批人: the approvers of message msgId (ApprovalFlowData.approvers, msgId)
     */
    @POST("/v1/message/approvers")
    Call<BaseResp> updateApprovers(@Query("groupNumber") String groupNumber, @Body ApprovalFlowData data);

    /**
     * 问卷 of a message, and the answered one sent back
     */
    @GET("/v1/message/question/{msgId}")
    Call<QuestionInfo> getQuestionInfo(@Path("msgId") String msgId);

    @POST("/v1/message/question")
    Call<BaseResp> commitQuestion(@Body QuestionInfo questionInfo);

    /**
     * 积分银行: the group's setting and accounts, and saving the setting
     */
    @GET("/v1/points/setting")
    Call<AccumulatePointsResp> getPointsSetting(@Query("groupNumber") String groupNumber);

    @POST("/v1/points/setting")
    Call<AccumulatePointsResp> savePointsSetting(@Body AccumulatePointsResp setting);

    @GET("/v1/points/accounts")
    Call<AccumulatePointsResp> getPointsAccounts(@Query("groupNumber") String groupNumber);

    /**
     * 时间: whether a week (type week) or a month (type month) can be chosen for a plan of the group
     */
    @POST("/v1/message/time/check")
    Call<BaseResp> checkTime(@Query("groupNumber") String groupNumber, @Query("type") String type, @Body TimeInfo timeInfo);

    /**
     * 评分: the grades of a homework, published (publish true) or kept
     */
    @POST("/v1/message/grades")
    Call<MessageListResp> sendGrades(@Query("groupNumber") String groupNumber, @Query("publish") boolean publish,
            @Body GradeSubmitReq grades);

    /**
     * 模板: the user's templates of a message type, saving one, and saving a message as one
     */
    @GET("/v1/message/templates")
    Call<MessageListResp> getTemplates(@Query("type") String messageType);

    @POST("/v1/message/template")
    Call<MessageListResp> saveTemplate(@Body TemplateItem template);

    @GET("/v1/message/templates/count")
    Call<MessageListResp> getTemplateCount(@Query("groupNumber") String groupNumber, @Query("type") String messageType);

    @POST("/v1/message/template/from")
    Call<MessageListResp> saveMessageTemplate(@Body MessageTemplate template);

    /**
     * 回收站: the user's deleted files, a page at a time
     */
    @GET("/v1/recycle/list")
    Call<RecycleBoxResp> getRecycleBox(@Query("page") int page);

    /**
     * 回复: sending one (the reply carries it in `replies`, and its message's counts in `msg`), a
     * page of a message's replies (flag "1": the second tab's), and deleting one
     */
    @POST("/v1/message/reply")
    Call<ReplyListResp> sendReply(@Body Reply reply);

    @GET("/v1/message/{msgId}/replies")
    Call<ReplyListResp> getReplies(@Path("msgId") String msgId, @Query("page") int page, @Query("flag") String flag);

    @POST("/v1/message/reply/delete")
    Call<ReplyListResp> deleteReply(@Query("replyId") String replyId, @Query("msgId") String msgId,
            @Query("groupNumber") String groupNumber);

    /**
     * 状态: an action (action) on message msgId of the group with its value (done, closed, signed ...);
     * the reply carries the message as it now stands
     */
    @POST("/v1/message/state")
    Call<MessageListResp> updateState(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("action") String action, @Query("value") String value);

    /**
     * 详情: the whole message (download and share urls, media), in `messages`
     */
    @POST("/v1/message/detail")
    Call<MessageListResp> getDetail(@Body Message message);

    /**
     * 二维码: the file of message msgId's QR code, in `file`
     */
    @GET("/v1/message/{msgId}/qrcode")
    Call<MessageResp> getQrCode(@Path("msgId") String msgId);

    /**
     * 删除 / 隐藏: removes message msgId (of type type) of the group for everyone, or hides it from the user
     */
    @POST("/v1/message/delete")
    Call<BaseResp> deleteMessage(@Query("groupNumber") String groupNumber, @Query("type") String type,
            @Query("msgId") String msgId);

    @POST("/v1/message/hide")
    Call<BaseResp> hideMessage(@Query("groupNumber") String groupNumber, @Query("type") String type,
            @Query("msgId") String msgId);

    /** 举报: reports message msgId (a thing of kind type, "1" a message) for the reason given */
    @POST("/v1/message/report")
    Call<BaseResp> reportMessage(@Query("msgId") String msgId, @Query("type") String type,
            @Query("content") String content);

    /**
     * 等待办: the group's messages that wait for the user, changed since ts; the reply's ts is the next one to ask from
     */
    @GET("/v1/message/waittodo")
    Call<NotifyMessage> getWaitToDo(@Query("groupNumber") String groupNumber, @Query("ts") long ts);

    /**
     * 推送到屏: shows message msgId of the group on the school's screens (action "1" on), with extra
     */
    @POST("/v1/message/screen")
    Call<MessageResp> pushToScreen(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("action") String action, @Query("extra") String extra);

    /**
     * 推送到校园电视台: plays message msgId on the campus TV channel channelId
     */
    @POST("/v1/message/schooltv")
    Call<MessageResp> pushToSchoolTv(@Query("msgId") String msgId, @Query("channelId") String channelId);

    /**
     * 签到 / 签退: signs the user in (action "4") or out ("5") of the messages msgIds (comma separated)
     */
    @POST("/v1/message/sign")
    Call<MessageResp> signMessages(@Query("groupNumber") String groupNumber, @Query("msgIds") String msgIds,
            @Query("action") String action);

    /**
     * 关闭: closes a message (a repair order: subType "close")
     */
    @POST("/v1/message/close")
    Call<MessageResp> closeMessage(@Body Message message);

    /**
     * 点赞 / 取消: praise "1" likes message msgId, "0" takes the like back
     */
    @POST("/v1/message/praise")
    Call<PraiseResp> praise(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("praise") String praise);

    /**
     * 资源库: a page of the resource messages the request message asks for (its group, type, direction
     * and the message it follows); pageCursor is the cursor the previous page came back with
     */
    @POST("/v1/message/resource/list")
    Call<MessageListResp> getResourceMessages(@Query("page") int page, @Query("pageCursor") Integer pageCursor,
            @Body Message message);

    /** 发送资源: sends the resource message summary.message (by its messageId) to the group */
    @POST("/v1/message/resource/send")
    Call<MessageListResp> sendResource(@Query("groupNumber") String groupNumber, @Body MessageSummary summary);

    /** 评论点赞 / 取消: praise "1" likes reply replyId of message msgId, "0" takes the like back */
    @POST("/v1/message/reply/praise")
    Call<PraiseResp> praiseReply(@Query("msgId") String msgId, @Query("replyId") String replyId,
            @Query("praise") String praise);

    /**
     * 接收人状态: the state of one recipient (userId) of message msgId of type type; the reply carries the
     * message as it now stands
     */
    @POST("/v1/message/recipient")
    Call<MessageListResp> updateRecipientState(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("recipientId") String recipientId, @Query("action") String action, @Query("type") String type);

    /**
     * 推荐审核: recommends message msgId under the tag tagId (recommendType "2" or "3") for ownerId
     */
    @POST("/v1/message/recommend/audit")
    Call<BaseResp> auditRecommend(@Query("msgId") String msgId, @Query("groupNumber") String groupNumber,
            @Query("tagId") String tagId, @Query("recommendType") String recommendType, @Query("ownerId") String ownerId);

    /**
     * 发布资源: publishes the resource resourceId of message msgId (type type) to the groups groupNumbers
     * (comma separated), from the group groupNumber
     */
    @POST("/v1/resource/publish")
    Call<BaseResp> publishResource(@Query("msgId") Long msgId, @Query("type") String type,
            @Query("resourceId") String resourceId, @Query("status") String status,
            @Query("groupNumber") String groupNumber, @Query("groupNumbers") String groupNumbers);

    /**
     * 问卷回答: the user's answers to the questionnaire of answerId (a message of type type)
     */
    @POST("/v1/message/answer")
    Call<MessageResp> submitAnswer(@Query("groupNumber") String groupNumber, @Query("answerId") String answerId,
            @Query("type") String type, @Body QuestionInfo.Questionnaire questions);

    /**
     * 申请: a request (type, remark) about message msgId, to the group toGroupNumber
     */
    @POST("/v1/message/request")
    Call<MessageResp> submitRequest(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("type") String type, @Query("remark") String remark, @Query("toGroupNumber") String toGroupNumber);

    /**
     * 确认: confirms the message the text extra names, in the group groupNumber
     */
    @POST("/v1/message/confirm")
    Call<MessageResp> confirmMessage(@Query("extra") String extra, @Query("groupNumber") String groupNumber);

    /**
     * 已读状态: sets the user's read state (1 read, 0 not) of message msgId; the reply carries the message
     */
    @POST("/v1/message/readstate")
    Call<MessageListResp> updateReadState(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("state") int state);

    /**
     * 清除更新提醒: the update mark of message msgId goes
     */
    @POST("/v1/message/{msgId}/update/clear")
    Call<MessageResp> clearUpdate(@Path("msgId") String msgId);

    /**
     * 标记已读: the messages msgIds (comma separated) of the group are read by the user
     */
    @POST("/v1/message/read")
    Call<BaseResp> markRead(@Query("groupNumber") String groupNumber, @Query("msgIds") String msgIds);

    /**
     * 置顶: status 1 puts message msgId (of type type) at the top of the group, 0 takes it down; remark
     * goes with it; the reply carries the message
     */
    @POST("/v1/message/top")
    Call<MessageListResp> setTop(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("status") int status, @Query("type") String type, @Query("remark") String remark);

    /**
     * 浏览记录: the user opened the file record names
     */
    @POST("/v1/file/view")
    Call<BaseResp> saveViewRecord(@Body ViewRecord record);

    /**
     * 签退: signs the user out of the position message (type "1033"); the reply carries the message
     */
    @POST("/v1/message/signout")
    Call<MessageListResp> signOut(@Body Message message);

    /**
     * 评分: the score of message msgId, posted to the evaluation path of its kind (url, relative to the server)
     */
    @POST
    Call<MessageListResp> submitScore(@retrofit2.http.Url String url, @Query("msgId") String msgId,
            @Query("groupNumber") String groupNumber, @Query("score") int score, @Query("remark") String remark);

    /**
     * 操作: operation (with value) on message msgId of type type
     */
    @POST("/v1/message/operation")
    Call<MessageListResp> sendOperation(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("operation") String operation, @Query("value") String value, @Query("type") String type);

    /**
     * 指派: assigns message msgId to the member (assignType), the member as the body
     */
    @POST("/v1/message/assign")
    Call<MessageListResp> sendMemberAction(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("assignType") String assignType, @Body cn.soldalix.groups.logic.transport.data.GroupRelationInfo member);

    /**
     * 审批: approves (action "4") or refuses ("5") message msgId of type type with the approval's data; the
     * reply carries the message
     */
    @POST("/v1/message/approval")
    Call<MessageListResp> sendApprovalAction(@Query("groupNumber") String groupNumber, @Query("msgId") String msgId,
            @Query("action") String action, @Query("type") String type,
            @Body cn.soldalix.groups.logic.model.MessageModel.ApprovalData data);

    /** 转发: a link (or message) forwarded to the groups the body names */
    @POST("/v1/message/forward")
    Call<BaseResp> forwardMessage(@Body cn.soldalix.groups.logic.transport.data.ForwardMessage message);

    /** The members of the message's group who have (read 1) or have not (read 0) read it. */
    @GET("/v1/message/{msgId}/readers")
    Call<cn.soldalix.groups.logic.transport.data.GroupResp> getReaders(@Path("msgId") String msgId,
            @Query("groupNumber") String groupNumber, @Query("read") int read);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppOperateDetailResp;
import cn.soldalix.groups.logic.transport.data.AppealTabsResponse;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.data.HistoryMessageResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 统计与考勤: the summary of an app's messages in a group, its history, approvals of reports, the
 * appeal tabs, the operation details of an app's data set, books, and a group's subscribers.
 */
public interface AttendanceServer {

    /** 统计: of the messages of msgType in the group; autoJson asks for the app's own layout */
    @GET("/v1/summary")
    Call<CrmPlanDetailData> getSummary(@Query("msgType") String msgType, @Query("groupNumber") String groupNumber,
            @Query("autoJson") boolean autoJson);

    /** 历史统计 of msgType in the group */
    @GET("/v1/summary/history")
    Call<HistoryMessageResp> getHistory(@Query("msgType") String msgType, @Query("groupNumber") String groupNumber);

    /** 审批一份报告 (record.reportId, record.approveResult) */
    @POST("/v1/summary/approve")
    Call<CrmPlanDetailData.ApproveRecord> approve(@Query("groupNumber") String groupNumber,
            @Body CrmPlanDetailData.ApproveRecord data);

    /** 我提交的报告记录 of msgType (its record, none when not submitted) */
    @GET("/v1/summary/record")
    Call<CrmPlanDetailData.ApproveRecord> getReportRecord(@Query("msgType") String msgType);

    /** 申诉的分类 of an app type in a group */
    @GET("/v1/attendance/appeal/tabs")
    Call<AppealTabsResponse> getAppealTabs(@Query("appType") String appType, @Query("groupNumber") String groupNumber,
            @QueryMap Map<String, String> params);

    /** 应用数据的操作明细 */
    @GET("/v1/app/operate/{dataSetId}")
    Call<AppOperateDetailResp> getOperateDetail(@Path("dataSetId") String dataSetId, @Query("msgType") String msgType);

    /** 书的分类 of an app type */
    @GET("/v1/book/tabs")
    Call<CrmPlanDetailData> getBookTabs(@Query("appType") String appType);

    /** 书的详情 of a query type, asked with the caller's params */
    @GET("/v1/book/detail")
    Call<CrmPlanDetailData> getBookDetail(@Query("queryType") String queryType, @QueryMap Map<String, String> params);

    /** 一条消息的统计报表 of msgType in the group, asked with the caller's params (msgId ...) */
    @GET("/v1/summary/report")
    Call<CrmPlanDetailData> getReport(@Query("msgType") String msgType, @Query("groupNumber") String groupNumber,
            @QueryMap Map<String, String> params);

    /** 一条消息的明细表 (its detail sheet) */
    @GET("/v1/summary/detail")
    Call<CrmPlanDetailData> getDetail(@Query("msgType") String msgType, @Query("groupNumber") String groupNumber,
            @Query("msgId") String msgId);

    /** 一条消息的某种明细表 (its detail sheet of a kind: planDetail ...) */
    @GET("/v1/summary/detail")
    Call<CrmPlanDetailData> getDetail(@Query("msgType") String msgType, @Query("groupNumber") String groupNumber,
            @Query("type") String type, @Query("msgId") String msgId);

    /** 订阅者 of a group */
    @GET("/v1/group/{groupId}/subscribers")
    Call<SubscriberResp> getSubscribers(@Path("groupId") String groupNumber);
}

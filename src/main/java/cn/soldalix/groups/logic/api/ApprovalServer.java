package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ApprovalBatchRequest;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 审批: the people of an approval category (approvers, executors ...), the approval categories of a
 * group, batch approval, the approval types and flow of documents and their watchers.
 */
public interface ApprovalServer {

    /** 审批人员 of a category in a group for a scope (to, executor ...); approval asks for the approval app's */
    @GET("/v1/approval/members")
    Call<ApprovalResp> getMembers(@Query("categoryId") String categoryId, @Query("groupNumber") String groupNumber,
            @Query("scopeType") String scopeType, @Query("approval") boolean approval);

    @GET("/v1/approval/categories")
    Call<ApprovalResp> getCategories(@Query("groupNumber") String groupNumber);

    @POST("/v1/approval/batch")
    Call<ApprovalResp> submit(@Body ApprovalBatchRequest request);

    /** 公文审批类型 of a group (groupNo: the number resolved for the user) */
    @GET("/v1/approval/document/types")
    Call<ApprovalFlowData> getTypes(@Query("groupNo") String groupNo, @Query("groupNumber") String groupNumber);

    @GET("/v1/approval/document/flow")
    Call<ApprovalFlowData> getFlow(@Query("msgId") String msgId);

    @POST("/v1/approval/document/watchers")
    Call<ApprovalFlowData> addWatchers(@Body ApprovalFlowData request);
}

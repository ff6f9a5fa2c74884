package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ApprovalScheme;
import cn.soldalix.groups.logic.transport.data.BorrowedGoodsData;
import cn.soldalix.groups.logic.transport.data.ClientSummary;
import cn.soldalix.groups.logic.transport.data.CrmClientBody;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.MetaDataResp;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 客户管理 (CRM): clients are groups; their summaries, statistics, metadata, goods and projects.
 */
public interface CrmServer {

    /** 新建客户 (a client group under the grade gradeId) */
    @POST("/v1/crm/client")
    Call<GroupInfoResp> createClient(@Query("gradeId") String gradeId, @Body CrmClientBody body);

    /** 客户信息: the client group id (of the parent group parentNumber when given) */
    @GET("/v1/crm/client/{id}")
    Call<GroupInfoResp> getClient(@Path("id") String id, @Query("parentNumber") String parentNumber,
            @Query("ts") long ts);

    /** 修改客户 */
    @POST("/v1/crm/client/update")
    Call<GroupResp> updateClient(@Body GroupInfo info);

    /** 退出客户群 */
    @POST("/v1/crm/client/{id}/exit")
    Call<GroupResp> exitClient(@Path("id") String id);

    /** 客户的元数据 of the group numbered groupNumber */
    @POST("/v1/crm/metadata")
    Call<MetaDataResp> updateMetaData(@Query("groupNumber") String groupNumber, @Body List<MetaData> metaDatas);

    /** 概况 (client_summary, channel_summary) of a client or channel */
    @GET("/v1/crm/summary")
    Call<ClientSummary> getSummary(@Query("type") String type, @Query("id") String id);

    /** 客户统计 */
    @GET("/v1/crm/client/{id}/statistics")
    Call<GroupInfoResp> getClientStatistics(@Path("id") String clientId);

    /** 已借物品 of a user in a group, for a message type */
    @GET("/v1/crm/goods/borrowed")
    Call<BorrowedGoodsData> getBorrowedGoods(@Query("userId") String userId, @Query("groupNumber") String groupNumber,
            @Query("messageType") String messageType);

    /** 物品列表 at the list url a group names */
    @GET
    Call<BorrowedGoodsData> getGoodsList(@Url String url);

    /** 产品组件 of a product in an organisation */
    @GET("/v1/crm/product/components")
    Call<BorrowedGoodsData> getProductComponents(@Query("organizationId") String organizationId,
            @Query("productId") String productId);

    /** 相关人员 of a message type in a group */
    @GET("/v1/crm/persons")
    Call<GroupInfoResp> getPersons(@Query("messageType") String messageType, @Query("groupNumber") String groupNumber);

    /** 学校列表 (pes) asked with the caller's params */
    @GET("/v1/crm/schools")
    Call<GroupResp> getSchools(@QueryMap Map<String, String> params);

    /** 应用成员 of an app in a group */
    @GET("/v1/crm/app/members")
    Call<GroupResp> getAppMembers(@Query("groupNumber") String groupNumber, @Query("appId") String appId);

    /** 项目列表 and other lists of a type, asked with the caller's params */
    @GET("/v1/crm/list/{type}")
    Call<ApprovalScheme> getList(@Path("type") String type, @QueryMap Map<String, String> params);

    /** 消息详情 of a type (project_detail: the approval scheme of a project) */
    @GET("/v1/crm/detail/{type}")
    Call<ApprovalScheme> getDetail(@Path("type") String type, @Query("msgId") String msgId);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ApplyRequest;
import cn.soldalix.groups.logic.transport.data.AssetsListResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp2;
import cn.soldalix.groups.logic.transport.data.ClassTimeTable;
import cn.soldalix.groups.logic.transport.data.EnterAuditListResponse;
import cn.soldalix.groups.logic.transport.data.EnterAuditStateResponse;
import cn.soldalix.groups.logic.transport.data.GradeListResp;
import cn.soldalix.groups.logic.transport.data.MedalListData;
import cn.soldalix.groups.logic.transport.data.WeeklyReviewResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 分类与按类型的数据: the categories (types, options, periods ...) of a type code ("3" class
 * types, "25" leave types, "193" meeting types ...), and the per-type data sets beside them.
 */
public interface CategoryServer {

    /**
     * 分类列表: query type, ts (0 = all, else only what changed since), and what narrows the list
     * (groupNumber, parentId, version, terminalType, requestType, messageType ...)
     */
    @GET("/v1/category/list")
    Call<CategoryResp> getCategories(@QueryMap Map<String, String> params);

    /**
     * 两级分类 (projects and their items) of a type
     */
    @GET("/v1/category/tree")
    Call<CategoryResp2> getCategoryTree(@Query("type") String type);

    /**
     * 当前周期 (the period tree of the weekly review)
     */
    @GET("/v1/category/period")
    Call<CategoryResp.Category> getPeriods();

    /**
     * 审批来源: saves the approval source category of a group
     */
    @POST("/v1/category/approve/from")
    Call<CategoryResp> saveApproveFrom(@Query("groupNumber") String groupNumber, @Body CategoryResp body);

    /**
     * 群的应用分类
     */
    @GET("/v1/category/apps")
    Call<CategoryResp> getApps(@QueryMap Map<String, String> params);

    /**
     * 作息时间 and other settings of a type (schedule_infos, school_time_save_type) of a group or category
     */
    @GET("/v1/schedule/info")
    Call<ClassTimeTable> getScheduleInfo(@Query("type") String type, @Query("id") String id);

    /**
     * 周评: the review of a group in a period
     */
    @GET("/v1/weekly/review")
    Call<WeeklyReviewResp> getWeeklyReview(@QueryMap Map<String, String> params);

    /**
     * 入驻审核列表 of a message: by state, or by keyword, a page at a time (start from 1)
     */
    @GET("/v1/audit/list")
    Call<EnterAuditListResponse> getAuditList(@QueryMap Map<String, String> params);

    /**
     * 入驻审核状态 of a message, with their counts
     */
    @GET("/v1/audit/states")
    Call<EnterAuditStateResponse> getAuditStates(@Query("msgId") String msgId);

    /**
     * 已借资产 of the user in a group
     */
    @GET("/v1/assets/borrowed")
    Call<ApplyRequest> getBorrowedAssets(@Query("groupNumber") String groupNumber);

    /**
     * 资产清单 (groupId, asseType ...)
     */
    @GET("/v1/assets/inventory")
    Call<AssetsListResp> getAssetsInventory(@QueryMap Map<String, String> params);

    /**
     * 勋章列表 of a type in a group
     */
    @GET("/v1/medal/list")
    Call<MedalListData> getMedals(@Query("type") String type, @Query("groupNumber") String groupNumber);

    /**
     * 考试等级 of a group for a message type
     */
    @GET("/v1/exam/grades")
    Call<GradeListResp> getExamGrades(@Query("groupNumber") String groupNumber, @Query("messageType") String messageType);

    /**
     * 岗位 of a school: the positions, each with the categories (duties) under it
     */
    @GET("/v1/school/{schoolId}/positions")
    Call<cn.soldalix.groups.logic.transport.data.PositionResp> getPositionCategories(@retrofit2.http.Path("schoolId") String schoolId);
}

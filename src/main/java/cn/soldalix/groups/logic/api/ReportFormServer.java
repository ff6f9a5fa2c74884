package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ActionResp;
import cn.soldalix.groups.logic.transport.data.dd.register.QuestionSubmitReq;
import cn.soldalix.groups.logic.transport.data.dd.register.RegisterApproveReq;
import cn.soldalix.groups.logic.transport.data.dd.register.RegisterDetailResp;
import cn.soldalix.groups.logic.transport.data.dd.register.StudentListResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 报表相关
 */
public interface ReportFormServer {
    /**
     * 班级学生列表
     */
    @GET("/business/admissionnotice/base/data/search")
    Call<StudentListResp> getStudentList(@QueryMap Map<String, String> params);

    /**
     * 学生报名状态
     */
    @GET("/business/register/student/detail")
    Call<RegisterDetailResp> getStudentDetail(@Query("registerId") String registerId);

    /**
     * 学校总报名情况统计
     */
    @GET("/business/register/statistics")
    Call<RegisterDetailResp> getTeacherDetail(@Query("registerId") String registerId);

    /**
     * 学生报名情况扫描
     */
    @GET("/business/register/project/scan")
    Call<RegisterDetailResp> getRegisterScan(@QueryMap Map<String, String> params);

    /**
     * 报名审批
     */
    @POST("/business/register/project/approve")
    Call<ActionResp> registerApprove(@Body RegisterApproveReq req);

    /**
     * 问题提交
     */
    @POST("/business/register/question/submit")
    Call<ActionResp> submitQuestion(@Body QuestionSubmitReq req);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.MediationCourseReq;
import cn.soldalix.groups.logic.transport.data.MediationCourseTableResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 调课/代课: the periods one can change courses in, the course table of a period for a change request, the courses a course can be
 * exchanged with, withdrawing a pending change and submitting one.
 */
public interface MediationCourseServer {

    @GET("/v1/course/mediation/table")
    Call<MediationCourseTableResp> getCourseTable(@Query("changeRequestId") String changeRequestId,
            @Query("userId") String userId, @Query("startTime") String startTime, @Query("endTime") String endTime);

    @GET("/v1/course/mediation/exchangeable")
    Call<MediationCourseTableResp> getExchangeableCourses(@Query("courseId") String courseId,
            @Query("startTime") String startTime, @Query("endTime") String endTime);

    @GET("/v1/course/mediation/periods")
    Call<CourseTablePeriodResp> getPeriods();

    @POST("/v1/course/mediation/clear")
    Call<BaseResp> clearMediation(@Query("changeRequestId") String changeRequestId, @Query("userId") String userId,
            @Query("type") String type);

    @POST("/v1/course/mediation/submit")
    Call<BaseResp> submitMediation(@Body MediationCourseReq request);
}

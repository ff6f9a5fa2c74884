package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.MediationCourseReq;
import cn.soldalix.groups.logic.transport.data.MediationCourseTableResp;
import cn.soldalix.groups.logic.transport.data.PersonCourseTableResp;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 调课/代课: the periods one can change courses in, the course table of a period for a change request, the courses a course can be
 * exchanged with, the teachers who can substitute, a user's own course tables, withdrawing a pending change and submitting one.
 */
public interface MediationCourseServer {

    @GET("/v1/course/mediation/table")
    Call<MediationCourseTableResp> getCourseTable(@Query("changeRequestId") String changeRequestId,
            @Query("userId") String userId, @Query("startTime") String startTime, @Query("endTime") String endTime);

    @GET("/v1/course/mediation/exchangeable")
    Call<MediationCourseTableResp> getExchangeableCourses(@Query("courseId") String courseId,
            @Query("startTime") String startTime, @Query("endTime") String endTime);

    /** 代课老师: who can take the course courseId in the period; crossSubject "1" also teachers of other subjects in the group */
    @GET("/v1/course/mediation/substitutes")
    Call<SubstitutionCourseUserResp> getSubstituteUsers(@Query("courseId") String courseId,
            @Query("startTime") String startTime, @Query("endTime") String endTime,
            @Query("groupNumber") String groupNumber, @Query("crossSubject") String crossSubject);

    /** 个人课表: the course tables of the user (params: userId, and startDate / endDate when given) */
    @GET("/v1/course/person/tables")
    Call<PersonCourseTableResp> getPersonCourseTables(@QueryMap Map<String, String> params);

    /** 班级课表: the course tables of a class (params: groupNumber, and startDate / endDate when given) */
    @GET("/v1/course/class/tables")
    Call<PersonCourseTableResp> getClassCourseTables(@QueryMap Map<String, String> params);

    @GET("/v1/course/mediation/periods")
    Call<CourseTablePeriodResp> getPeriods();

    @POST("/v1/course/mediation/clear")
    Call<BaseResp> clearMediation(@Query("changeRequestId") String changeRequestId, @Query("userId") String userId,
            @Query("type") String type);

    @POST("/v1/course/mediation/submit")
    Call<BaseResp> submitMediation(@Body MediationCourseReq request);
}

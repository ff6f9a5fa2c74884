package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.CollegeCourseResp;
import cn.soldalix.groups.logic.transport.data.CourseScoreResp;
import cn.soldalix.groups.logic.transport.data.MessageResp;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 课程学院 (college courses).
 */
public interface CourseCollegeServer {

    /**
     * 提交问卷; the reply carries the course's messages
     */
    @POST("/v1/college/question")
    Call<CollegeCourseResp> submitQuestion(@Body QuestionInfo questionInfo);

    /**
     * 学校的课程单元 (categories), changed since ts
     */
    @GET("/v1/college/units")
    Call<CategoryResp> getCourseCollegeUnitList(@Query("schoolId") String schoolId, @Query("ts") long ts);

    /**
     * 记录观看媒体的人
     */
    @POST("/v1/college/media/watchers")
    Call<BaseResp> updateMediaWatcher(@Body List<MessageResp.MediaWatcher> watchers);

    /**
     * 课程的消息 (a page)
     */
    @POST("/v1/college/courses")
    Call<CollegeCourseResp> getCollegeCourseList(@Body CollegeCourseResp.CollegeCourseParams params);

    /**
     * 合并后的课程成绩
     */
    @GET("/v1/college/scores/merged")
    Call<CourseScoreResp> getMergeCourseCollegeScoreList(@Query("schoolId") String schoolId, @Query("ts") long ts);

    /**
     * 课程成绩
     */
    @GET("/v1/college/scores")
    Call<CourseScoreResp> getCourseCollegeScoreList(@Query("schoolId") String schoolId, @Query("ts") long ts);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ActionResp;
import cn.soldalix.groups.logic.transport.data.welcome.articles.DailyArticleListResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 每日一文
 */
public interface DailyArticleServer {

    /**
     * 每日一文列表
     */
    @GET("/business/dailyarticle/management/list")
    Call<DailyArticleListResp> getDailyArticleList(@Query("schoolId") String schoolId);

    /**
     * 学生班级已选列表
     */
    @GET("/business/dailyarticle/student/selected/list")
    Call<DailyArticleListResp> getDailyArticleSelectedList(@Query("publishId") String publishId,
                                                           @Query("userId") String userId);

    /**
     * 学生可选列表
     */
    @GET("/business/dailyarticle/student/optional/list")
    Call<DailyArticleListResp> getOptionalDailyArticleList(@Query("publishId") String publishId,
                                                           @Query("userId") String userId);


    /**
     * 每日一文提交
     */
    @POST("/business/dailyarticle/student/modify")
    Call<ActionResp> saveDailyArticleInfo(@Body List<DailyArticleListResp.DailyArticleItem> items,
                                                 @Query("userId") String userId);

    /**
     * 每日一文提交
     */
    @POST("/business/dailyarticle/student/modify")
    Call<ActionResp> saveDailyArticleInfo(@Body List<DailyArticleListResp.DailyArticleItem> items);


    /**
     * 教师确认每日一文
     */
    @POST("/business/dailyarticle/checked/{publishId}")
    Call<ActionResp> confirmDailyArticle(@Path("publishId") String publishId,
                                                @Query("teacherId") String teacherId,
                                                @Query("studentId") String studentId);
}

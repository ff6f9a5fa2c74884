package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ActionResp;
import cn.soldalix.groups.logic.transport.data.dd.clothing.ClothingListResp;
import cn.soldalix.groups.logic.transport.data.welcome.clothing.StudentClothingResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 校服
 */
public interface ClothingServer {

    /**
     * 校服列表
     */
    @GET("/business/clothing/management/list")
    Call<ClothingListResp> getClothingList(@Query("schoolId") String schoolId);

    /**
     * 学生校服查询
     */
    @GET("/business/clothing/student/list")
    Call<StudentClothingResp> getStudentClothingList(@Query("publishId") String publishId, @Query("userId") String userId);

    /**
     * 提交校服信息
     */
    @POST("/business/clothing/student/modify")
    Call<ActionResp> submitClothig(@Body List<ClothingListResp.ClothingItem> items,@Query("userId") String userId);

    /**
     * 提交校服信息
     */
    @POST("/business/clothing/student/modify")
    Call<ActionResp> submitClothig(@Body List<ClothingListResp.ClothingItem> items);

    /**
     * 教师确认校服
     */
    @POST("/business/clothing/checked/{publishId}")
    Call<ActionResp> confirmClothing(@Path("publishId") String publishId,
                                            @Query("teacherId") String teacherId,
                                            @Query("studentId") String studentId);
}

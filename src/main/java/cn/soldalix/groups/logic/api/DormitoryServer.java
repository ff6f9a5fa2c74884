package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.ActionResp;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.BedInfoResp;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.DormitoryListResp;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.DormitoryUserResp;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.DormsResp;
import cn.soldalix.groups.logic.transport.data.dd.dormitory.FloorInfoResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 宿舍楼
 */
public interface DormitoryServer {

    /**
     * 宿舍楼列表
     */
    @GET("/base/dorm/school/list")
    Call<DormitoryListResp> getDormitoryList(@Query("schoolId") String schoolId);

    /**
     * 宿舍学生分配列表
     */
    @GET("/business/selectdorm/student/detail")
    Call<DormitoryUserResp> getDormitoryUserDetail(@Query("publishId") String publishIdId, @Query("studentId") String studentId);

    /**
     * 某个楼层信息
     */
    @GET("/business/selectdorm/publish/floors")
    Call<FloorInfoResp> getDormitoryFloorInfos(@Query("publishId") String publishIdId);

    /**
     * 选择楼层
     */
    @GET("/business/selectdorm/floor/dorms")
    Call<DormsResp> getDorms(@Query("publishId") String publishIdId, @Query("floorId") String floorId);

    /**
     * 床位列表
     */
    @GET("/base/dorm/beds")
    Call<BedInfoResp> getBeds(@Query("dormId") String dormId);

    /**
     * 显示介绍页面
     */
    @GET("/base/dorm/introducation")
    Call<BedInfoResp> getDormitoryInfo(@Query("schoolId") String schoolId, @Query("publishId") String publishId);

    /**
     * 提交学生宿舍分配的结果
     */
    @POST("/business/selectdorm/student/detail/save")
    Call<DormitoryUserResp> saveDormitoryUserInfo(@Body DormitoryUserResp.DormitoryUserSaveReq req);

    /**
     * 提交学生选择床位的结果
     */
    @POST("/business/selectdorm/bed/save")
    Call<ActionResp> saveBedInfo(@Body BedInfoResp req);

    /**
     * 查看哪些人选择/没有选择宿舍
     */
    @GET("/business/selectdorm/checked/{publishId}")
    Call<ActionResp> dormitoryChecked(@Path("publishId") String publishIdId);
}

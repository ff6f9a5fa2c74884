package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AttendanceData;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.PunchRequest;
import cn.soldalix.groups.logic.transport.data.StaffAppealResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 教职工考勤: the settings of an attendance app (staff appeal on or off), the roll types and rules
 * of a user or of a group, a school's attendance devices, the user's recent punches, and punching in.
 */
public interface StaffAttendanceServer {

    /** 应用设置 of the app appId */
    @GET("/v1/attendance/app/settings")
    Call<StaffAppealResponse> getAppSettings(@Query("appId") String appId);

    /** 考勤类型 (workAttendanceRollTypes with their rules) of the user */
    @GET("/v1/attendance/roll/types")
    Call<AttendanceData> getRollTypes(@Query("userId") String userId);

    /** 最近打卡记录 of the user (data) */
    @GET("/v1/attendance/records/recent")
    Call<AttendanceData> getRecentRecords(@Query("userId") String userId);

    /** 考勤设备 (wifi, bluetooth) of a school */
    @GET("/v1/attendance/devices")
    Call<AttendanceData> getDevices(@Query("schoolId") String schoolId);

    /** 考勤规则 (workAttendanceRollTypes with their rules) of a group for the user */
    @GET("/v1/attendance/rules")
    Call<AttendanceData> getRules(@Query("groupNumber") String groupNumber, @Query("userId") String userId);

    /** 打卡 */
    @POST("/v1/attendance/punch")
    Call<BaseResp> punch(@Body PunchRequest request);
}

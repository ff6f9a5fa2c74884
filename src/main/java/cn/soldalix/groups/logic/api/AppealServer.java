package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.StaffAppealResponse;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 申诉审批: a manager's decision on a staff attendance appeal (id, status 1 agree / 2 disagree).
 */
public interface AppealServer {

    @POST("/v1/attendance/appeal/approve")
    Call<GroupResp> approve(@Body StaffAppealResponse request);

    /** A staff member's appeal of one attendance record: the record's fields and the reason. */
    @POST("/v1/attendance/appeal")
    Call<GroupResp> appeal(@Body JsonObject record);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.MeetingAddressInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 会议: the meeting places of a group that are free from a start to an end time (server time
 * strings).
 */
public interface MeetingServer {

    /** 会议地点 of a group, free in the period */
    @GET("/v1/meeting/addresses")
    Call<MeetingAddressInfo> getAddresses(@Query("groupNumber") String groupNumber,
            @Query("startTime") String startTime, @Query("endTime") String endTime);
}

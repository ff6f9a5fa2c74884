package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.PatrolResultResp;
import cn.soldalix.groups.logic.transport.data.VVisionResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 校园视频 (vision): a school's camera places, the recordings kept of them, the monitoring list of a
 * group and the result of a patrol of classes.
 */
public interface VisionServer {

    /** 摄像头位置 of a school (visionPlaces) */
    @GET("/v1/vision/places")
    Call<VVisionResp> getPlaces(@Query("schoolId") String schoolId);

    /** 巡课位置: the groups (classes) of a school that have cameras */
    @GET("/v1/vision/patrol/places")
    Call<VVisionResp> getPatrolPlaces(@Query("schoolId") String schoolId);

    /** 录像 of a group in a school, narrowed by a keyword */
    @GET("/v1/vision/recordings")
    Call<VVisionResp> getRecordings(@Query("groupId") String groupId, @Query("schoolId") String schoolId,
            @Query("keyword") String keyword);

    /** 监控记录 of a group for a message type, a page at a time */
    @GET("/v1/vision/data")
    Call<VVisionResp> getDataList(@Query("groupNumber") String groupNumber, @Query("groupId") String groupId,
            @Query("messageType") String messageType, @Query("type") String type, @Query("page") int page);

    /** 巡课结果 of the patrol message msgId */
    @GET("/v1/vision/patrol/result")
    Call<PatrolResultResp> getPatrolResult(@Query("msgId") String msgId);
}

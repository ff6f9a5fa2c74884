package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.MessageSummary;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 互动课堂 (painter sessions).
 */
public interface PainterServer {

    /**
     * 修改课堂消息的标记
     */
    @POST("/v1/vc/message/flag")
    Call<BaseResp> vcModifyFlag(@Body MessageSummary summary);

    /**
     * 教室里课堂终端的地址 (parameter groupId)
     */
    @GET("/v1/vc/classroom/place")
    Call<BaseResp> queryClassroomPlaceIpAddress(@QueryMap Map<String, String> params);
}

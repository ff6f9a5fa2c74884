package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.StatusData;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 发布输入项 of a group, as the school notice reads them (the same call as InputStatusServer).
 */
public interface GroupStatusServer {

    @GET("/v1/message/input/status")
    Call<StatusData> getStatus(@Query("groupNumber") String groupNumber);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.InputStatusInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 发布输入项: which inputs (times ...) a notice of a group shows.
 */
public interface InputStatusServer {

    @GET("/v1/message/input/status")
    Call<InputStatusInfo> getInputStatus(@Query("groupNumber") String groupNumber);
}

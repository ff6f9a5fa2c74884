package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.data.VIotsResp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 物联设备 (VIot): the device styles of a school, saving a device, adding a style, and switching
 * devices on or off.
 */
public interface VIotServer {

    @GET("/v1/viot/styles")
    Call<VIotsResp> getStyles(@Query("schoolId") String schoolId);

    @POST("/v1/viot/save")
    Call<BaseResp> save(@Body VIotRequestBody body);

    @POST("/v1/viot/style/add")
    Call<BaseResp> addStyle(@Body VIotRequestBody body);

    @POST("/v1/viot/update")
    Call<BaseResp> update(@Body VIotRequestBody body);
}

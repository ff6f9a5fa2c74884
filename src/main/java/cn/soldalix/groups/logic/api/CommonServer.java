package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.AppEncodeResp;
import cn.soldalix.groups.logic.transport.data.CaiyunTokenResp;
import cn.soldalix.groups.logic.transport.data.CheckVersionUpdateResp;
import cn.soldalix.groups.logic.transport.data.SyncRecordResp;
import cn.soldalix.groups.logic.transport.data.WeatherResp;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommonServer {

    @GET("/commons/weather/detail")
    Call<WeatherResp> queryWeatherByArea(@Query("area")String area);

    @GET("/v1/caiyun/token")
    Call<CaiyunTokenResp> getCaiyunToken();

    /**
     * The map is sent as the request body through the converter the Retrofit instance is built
     * with.
     */
    @POST("/business/customerService/appEncode")
    Call<AppEncodeResp> getCMCCH5appEncode(@Body HashMap<String, Object> map);

    /**
     * 检查新版本: the installed version travels in the User-Agent header; versionInfo is empty
     * when there is none newer
     */
    @GET("/v1/app/version")
    Call<CheckVersionUpdateResp> checkVersionUpdate();

    /**
     * 同步记录 after time (ms, 0 for all)
     */
    @GET("/v1/sync/records")
    Call<SyncRecordResp> getSyncRecords(@Query("time") long time);
}

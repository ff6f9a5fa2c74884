package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.BaseResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 打印
 */
public interface PrintServer {

    /**
     * 可用于打印一条消息的打印机
     */
    @GET("/v1/printer/list")
    Call<BaseResp> getAblePrinterList(@Query("msgId") String msgId);
}

package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.SmsSendReportResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 短信发送报告 of a school notice message.
 */
public interface SmsServer {

    @GET("/v1/sms/report/{msgId}")
    Call<SmsSendReportResp> getSendReport(@Path("msgId") String msgId);
}

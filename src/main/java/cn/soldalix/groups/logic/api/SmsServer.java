package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.SmsSendReportResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 短信发送报告 of a school notice message.
 */
public interface SmsServer {

    @GET("/v1/sms/report/{msgId}")
    Call<SmsSendReportResp> getSendReport(@Path("msgId") String msgId);

    /** The people of one category of the report: each entry one person (name, summary). */
    @GET("/v1/sms/report/{msgId}/members")
    Call<SmsSendReportResp> getReportMembers(@Path("msgId") String msgId, @Query("category") String category);
}

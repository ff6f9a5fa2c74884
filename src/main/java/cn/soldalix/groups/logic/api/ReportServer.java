package cn.soldalix.groups.logic.api;

import cn.soldalix.groups.logic.transport.data.JumpRopeReportData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * 报表: the reports of a report template ("1329" jumping rope ...), narrowed by the caller's
 * parameters (msgId ...).
 */
public interface ReportServer {

    @GET("/v1/report/{templateType}")
    Call<JumpRopeReportData> getReports(@Path("templateType") String templateType, @QueryMap Map<String, String> params);
}

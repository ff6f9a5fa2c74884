package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AttendanceServer;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Summaries of an app's messages in a group (10496, 10497 with the app's own layout), their history
 * (8457), approving a report (10504), the user's report record (10505), appeal tabs (10511), operation details of an app's data set
 * (10497), books (10514 tabs, 10515 detail) and a group's subscribers (10506).
 */
public class AttendanceRequest extends BaseLogic {

    private final AttendanceServer server;

    public AttendanceRequest(Context context) {
        super(context);
        server = createServer(AttendanceServer.class);
    }

    public Call requestSummary(String userId, String msgType, String groupNumber, boolean autoJson,
            Response.ResponseListener listener) {
        Call call = server.getSummary(msgType, groupNumber, autoJson);
        sendRequest(call, autoJson ? 10497 : 10496, null, listener);
        return call;
    }

    public Call requestHistory(String msgType, String groupNumber, Response.ResponseListener listener) {
        Call call = server.getHistory(msgType, groupNumber);
        sendRequest(call, 8457, null, listener);
        return call;
    }

    public Call submitApprove(String groupNumber, CrmPlanDetailData.ApproveRecord data,
            Response.ResponseListener listener) {
        Call call = server.approve(groupNumber, data);
        sendRequest(call, 10504, null, listener);
        return call;
    }

    /** The user's own report record of msgType (request 10505); its record is null when none was submitted. */
    public Call requestSubReport(String msgType, String userId, Response.ResponseListener listener) {
        Call call = server.getReportRecord(msgType);
        sendRequest(call, 10505, null, listener);
        return call;
    }

    public Call requestTabs(String userId, String appType, String groupNumber, Map<String, String> params,
            Response.ResponseListener listener) {
        Call call = server.getAppealTabs(appType, groupNumber, params == null ? new HashMap<String, String>() : params);
        sendRequest(call, 10511, null, listener);
        return call;
    }

    public Call queryAppOperateDetail(String dataSetId, String msgType, Response.ResponseListener listener) {
        Call call = server.getOperateDetail(dataSetId, msgType);
        sendRequest(call, 10497, null, listener);
        return call;
    }

    public Call requestBookTabs(String userId, String appType, Response.ResponseListener listener) {
        Call call = server.getBookTabs(appType);
        sendRequest(call, 10514, null, listener);
        return call;
    }

    public Call requestBookDetail(String userId, String queryType, Map<String, String> params,
            Response.ResponseListener listener) {
        Call call = server.getBookDetail(queryType, params == null ? new HashMap<String, String>() : params);
        sendRequest(call, 10515, null, listener);
        return call;
    }

    public Call querySubscribers(String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = server.getSubscribers(groupNumber);
        sendRequest(call, 10506, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AttendanceServer;
import cn.soldalix.groups.logic.transport.data.CrmPlanDetailData;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Summaries of an app's messages in a group (10496, autoJson asking for the app's own layout), their history
 * (10497, as SummaryFragment reads both), approving a report (10504), the user's report record (10505), appeal tabs (10511), operation details of an app's data set
 * (10497), books (10514 tabs, 10515 detail), a group's subscribers (10506), one message's report (10496) and
 * its detail sheet (10501).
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
        sendRequest(call, 10496, null, listener);
        return call;
    }

    public Call requestHistory(String msgType, String groupNumber, Response.ResponseListener listener) {
        Call call = server.getHistory(msgType, groupNumber);
        sendRequest(call, 10497, null, listener);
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

    /** The summary (request 10496, as requestSummary's) of one message's report: params carry msgId ... */
    public Call loadReport(String userId, String groupNumber, String msgType, Map<String, String> params,
            Response.ResponseListener listener) {
        Call call = server.getReport(msgType, groupNumber, params == null ? new HashMap<String, String>() : params);
        sendRequest(call, 10496, null, listener);
        return call;
    }

    /** The detail sheet of message msgId (request 10501; CrmPlanDetailData's detail). */
    public Call loadDetail(String groupNumber, String msgType, String msgId, Response.ResponseListener listener) {
        Call call = server.getDetail(msgType, groupNumber, msgId);
        sendRequest(call, 10501, null, listener);
        return call;
    }

    /** The detail sheet of kind type ("planDetail" ...) of message msgId, asked by userId (request 10501). */
    public Call loadDetail(String groupNumber, String msgType, String type, String userId, String msgId,
            Response.ResponseListener listener) {
        Call call = server.getDetail(msgType, groupNumber, type, msgId);
        sendRequest(call, 10501, null, listener);
        return call;
    }

    public Call querySubscribers(String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = server.getSubscribers(groupNumber);
        sendRequest(call, 10506, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.TrafficServer;
import cn.soldalix.groups.logic.transport.data.dd.traffic.TrafficVerifyReq;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 报到交通 of the freshmen welcome: the means of travel (request 159745), a student's arrival sent
 * (159746) and the report of a traffic notice, the whole or one group's (159747).
 */
public class TrafficRequest extends BaseLogic {

    private final TrafficServer server;

    public TrafficRequest(Context context) {
        super(context);
        server = createServer(TrafficServer.class);
    }

    public Call loadTrafficTools(Response.ResponseListener listener) {
        Call call = server.getTrafficToolList();
        sendRequest(call, 159745, null, listener);
        return call;
    }

    public Call confirmTraffic(TrafficVerifyReq req, Response.ResponseListener listener) {
        Call call = server.trafficConfirm(req);
        sendRequest(call, 159746, null, listener);
        return call;
    }

    /** The report of the notice msgId; with a groupId, that group's rows only. */
    public Call loadTrafficReport(String msgId, String groupId, Response.ResponseListener listener) {
        Call call = groupId == null ? server.getTrafficReportDetail(msgId)
                : server.getTrafficItemReportDetail(groupId, msgId);
        sendRequest(call, 159747, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.RopeSkippingServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * One user's rope-skipping history (request 12041).
 */
public class PersonalRopeDataRequester extends BaseLogic {

    private final RopeSkippingServer server;

    public PersonalRopeDataRequester(Context context) {
        super(context);
        server = createServer(RopeSkippingServer.class);
    }

    public Call requestPersonalData(String reportType, String userId, String endDate,
            Response.ResponseListener listener) {
        Call call = server.getPersonalData(reportType, userId, endDate);
        sendRequest(call, 12041, null, listener);
        return call;
    }
}

/*
 * Requests the reports of one template type and passes the call to the shared sendRequest path
 * under id 10514. No cache key is given, so the reply only goes to the listener.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ReportServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Reports of a report template (request 10514): the reply lists the report parameters, one report each.
 */
public class ReportRequestSender extends BaseLogic {

    private final ReportServer server;

    public ReportRequestSender(Context context) {
        super(context);
        server = createServer(ReportServer.class);
    }

    public Call requestReports(String userId, String templateType, Map<String, String> params,
            Response.ResponseListener listener) {
        // A null params map becomes a new empty HashMap, so getReports always gets a map. A
        // non-null map is passed on itself, not copied.
        Call call = server.getReports(templateType, params == null ? new HashMap<String, String>() : params);
        sendRequest(call, 10514, null, listener);
        return call;
    }
}

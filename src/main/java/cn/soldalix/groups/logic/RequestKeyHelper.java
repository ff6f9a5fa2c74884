package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AppraisalServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The cache key of a request by its id (a reply kept per user under "cache_request_ID"), and the
 * statistics of an appraisal message (request 11014).
 */
public class RequestKeyHelper extends BaseLogic {

    private final AppraisalServer server;

    public RequestKeyHelper(Context context) {
        super(context);
        server = createServer(AppraisalServer.class);
    }

    public static String getCacheKey(int requestId) {
        return BaseLogic.buildCacheKey(null, "request", String.valueOf(requestId)).key;
    }

    public Call requestStatistics(String userId, String msgId, Response.ResponseListener listener) {
        Call call = server.getStatistics(userId, msgId);
        sendRequest(call, 11014, null, listener);
        return call;
    }
}

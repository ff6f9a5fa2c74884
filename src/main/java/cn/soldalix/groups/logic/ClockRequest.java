/*
 * Creates a ClockServer client in the constructor, then requests a task's records for one day
 * through BaseLogic.sendRequest under request code 32769 and hands the call back to the caller.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ClockServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Clock-in tasks: the records of a task's day (request 32769).
 */
public class ClockRequest extends BaseLogic {

    private final ClockServer server;

    public ClockRequest(Context context) {
        super(context);
        server = createServer(ClockServer.class);
    }

    public Call requestRecords(String msgId, String date, Response.ResponseListener listener) {
        Call call = server.getRecords(msgId, date);
        // Passing null as the cache key means this reply is not kept in the cache.
        sendRequest(call, 32769, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.RangeServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The groups under a parent group, as the ranges a broadcast can be sent to (request 10760).
 */
public class SubGroupManager extends BaseLogic {

    private final RangeServer server;

    public SubGroupManager(Context context) {
        super(context);
        server = createServer(RangeServer.class);
    }

    public Call loadSubGroups(String parentGroupNumber, Response.ResponseListener listener) {
        Call call = server.getSubGroups(parentGroupNumber);
        sendRequest(call, 10760, null, listener);
        return call;
    }
}

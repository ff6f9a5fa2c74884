package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The details of one group by its number (request 258, a GroupResp with the group).
 */
public class GroupDetailManager extends BaseLogic {

    private final GroupServer server;

    public GroupDetailManager(Context context) {
        super(context);
        server = createServer(GroupServer.class);
    }

    public Call loadGroupDetail(String groupNumber, Response.ResponseListener listener) {
        Call call = server.findGroupByGroupId(groupNumber);
        sendRequest(call, 258, null, listener);
        return call;
    }
}

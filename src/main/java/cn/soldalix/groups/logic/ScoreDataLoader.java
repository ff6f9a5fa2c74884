package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * The members of a group to be scored for a message type (request 2054, a GroupResp with the
 * relations), of one user type ("1" students ...).
 */
public class ScoreDataLoader extends BaseLogic {

    private final GroupServer server;

    public ScoreDataLoader(Context context) {
        super(context);
        server = createServer(GroupServer.class);
    }

    public Call load(String groupId, String messageType, String userType, Response.ResponseListener listener) {
        Map<String, String> query = new HashMap<>();
        if (userType != null) {
            query.put("userType", userType);
        }
        if (messageType != null) {
            query.put("messageType", messageType);
        }
        query.put("ts", "0");
        Call call = server.getMembers(groupId, query);
        sendRequest(call, 2054, null, listener);
        return call;
    }
}

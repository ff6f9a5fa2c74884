package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.GroupStatusServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The inputs (start and end times ...) a school notice of a group shows (request 5634), kept in the
 * user's cache under getCacheKey(groupId), the key InputStatusManager keeps the same reply under.
 */
public class GroupStatusManager extends BaseLogic {

    private final GroupStatusServer server;

    public GroupStatusManager(Context context) {
        super(context);
        server = createServer(GroupStatusServer.class);
    }

    public static String getCacheKey(String groupId) {
        return InputStatusManager.getCacheKey(groupId);
    }

    public Call queryStatus(String groupId, String userId, Response.ResponseListener listener) {
        Call call = server.getStatus(groupId);
        CacheKey key = new CacheKey();
        key.type = userId;
        key.key = getCacheKey(groupId);
        sendRequest(call, 5634, key, listener);
        return call;
    }
}

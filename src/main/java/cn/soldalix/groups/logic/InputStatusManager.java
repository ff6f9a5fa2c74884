/*
 * Fetches the inputs a group's notice shows (request 5634) and keeps the reply in the user's
 * cache; GroupStatusManager.queryStatus keeps its own 5634 reply under this same getCacheKey.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.InputStatusServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The inputs a notice of a group shows (request 5634), kept in the user's cache under
 * getCacheKey(groupNumber).
 */
public class InputStatusManager extends BaseLogic {

    private final InputStatusServer server;

    public InputStatusManager(Context context) {
        super(context);
        server = createServer(InputStatusServer.class);
    }

    /**
     * The key holds no user, only groupNumber; requestInputStatus puts the user in the CacheKey
     * type instead.
     */
    public static String getCacheKey(String groupNumber) {
        return BaseLogic.buildCacheKey(null, "input_status", groupNumber).key;
    }

    public Call requestInputStatus(String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = server.getInputStatus(groupNumber);
        CacheKey key = new CacheKey();
        key.type = userId;
        key.key = getCacheKey(groupNumber);
        sendRequest(call, 5634, key, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.TaskServer;
import cn.soldalix.groups.logic.transport.data.MessageSummary;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Reading tasks: the user's progress (7938; with save kept in the user's cache under buildTaskKey
 * of the same values) and submitting a progress summary (7937).
 */
public class TaskManager extends BaseLogic {

    private final TaskServer server;

    public TaskManager(Context context) {
        super(context);
        server = createServer(TaskServer.class);
    }

    /** The key a reply is kept under: the non-empty values joined with "_" behind "cache_". */
    public static String buildTaskKey(String userId, String msgId, String type) {
        return BaseLogic.buildCacheKey(userId, userId, msgId, type).key;
    }

    public Call requestTaskProcess(String userId, String msgId, String type, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getProcess(msgId, type);
        CacheKey key = null;
        if (save) {
            key = new CacheKey();
            key.type = userId;
            key.key = buildTaskKey(userId, msgId, type);
        }
        sendRequest(call, 7938, key, listener);
        return call;
    }

    public Call submitSummary(MessageSummary summary, String userId, Response.ResponseListener listener) {
        Call call = server.submitSummary(summary);
        sendRequest(call, 7937, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.MessageDataServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * A data set of a message by type ("rank" ...) (request 7939); with save the reply is kept in the
 * user's cache under buildCacheKey of the same values.
 */
public class MessageDataManager extends BaseLogic {

    private final MessageDataServer server;

    public MessageDataManager(Context context) {
        super(context);
        server = createServer(MessageDataServer.class);
    }

    /** The key a reply is kept under: the non-empty values joined with "_" behind "cache_". */
    public static String buildCacheKey(String userId, String messageId, String type) {
        return BaseLogic.buildCacheKey(userId, userId, messageId, type).key;
    }

    public Call requestData(String userId, String messageId, String type, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getData(messageId, type);
        CacheKey key = null;
        if (save) {
            key = new CacheKey();
            key.type = userId;
            key.key = buildCacheKey(userId, messageId, type);
        }
        sendRequest(call, 7939, key, listener);
        return call;
    }
}

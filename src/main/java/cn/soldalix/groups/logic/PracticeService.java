package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PracticeServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * The messages under a practice message (request 0x2205); with save the reply is kept in the
 * user's cache under buildCacheKey(userId, type, null, null, null, null, msgId).
 */
public class PracticeService extends BaseLogic {

    private final PracticeServer server;

    public PracticeService(Context context) {
        super(context);
        server = createServer(PracticeServer.class);
    }

    /** The key a reply is kept under: the non-empty values joined with "_" behind "cache_". */
    public static String buildCacheKey(String userId, String type, String a, String b, String c, String d,
            String msgId) {
        return BaseLogic.buildCacheKey(userId, userId, type, a, b, c, d, msgId).key;
    }

    public Call requestPracticeMessages(String groupNumber, String userId, String msgId, String type, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getPracticeMessages(msgId, groupNumber, type);
        CacheKey key = null;
        if (save) {
            key = new CacheKey();
            key.type = userId;
            key.key = buildCacheKey(userId, type, null, null, null, null, msgId);
        }
        sendRequest(call, 0x2205, key, listener);
        return call;
    }
}

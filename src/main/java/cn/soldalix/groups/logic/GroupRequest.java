package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PraxisServer;
import cn.soldalix.groups.logic.transport.data.BindRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Exercises and their rankings: a page of a chapter's exercises (4352; the first page kept in the
 * user's cache under getPraxisCacheKey, which PraxisLoader reads), the ranking of a practice
 * message (4354; with save kept in the user's cache under buildCacheKey(userId, type, groupNumber,
 * msgId)), a member's answers to a practice message (4355) and undoing a message's binding (12290).
 */
public class GroupRequest extends BaseLogic {

    private final PraxisServer server;

    public GroupRequest(Context context) {
        super(context);
        server = createServer(PraxisServer.class);
    }

    /** The key a reply is kept under: the non-empty values joined with "_" behind "cache_". */
    public static String buildCacheKey(String userId, String a, String b, String c, String d, String e, String f,
            String g, String h, String i, String j) {
        return BaseLogic.buildCacheKey(userId, userId, a, b, c, d, e, f, g, h, i, j).key;
    }

    /** The key the first page of chapterId's exercises is kept under for userId. */
    public static String getPraxisCacheKey(String userId, String chapterId) {
        return BaseLogic.buildCacheKey(userId, userId, "praxis_list", chapterId).key;
    }

    private static void put(Map<String, String> params, String name, String value) {
        if (!StringUtils.isEmpty(value)) {
            params.put(name, value);
        }
    }

    /**
     * A page of the exercises of chapterId: from nextId in direction ("up" the next page, "down"
     * the first), of ownerId's own when given, narrowed by type, difficulty and resource type.
     */
    public Call loadPraxisList(boolean fromVc, boolean fold, Integer total, String userId, String chapterId,
            String chapterName, String nextId, String direction, String ownerId, String type, String difficulty,
            String resourceType, boolean refresh, Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("fromVc", fromVc ? "1" : "0");
        params.put("fold", fold ? "1" : "0");
        if (total != null) {
            params.put("total", String.valueOf(total));
        }
        put(params, "chapterId", chapterId);
        put(params, "chapterName", chapterName);
        put(params, "nextId", nextId);
        put(params, "direction", direction);
        put(params, "userId", ownerId);
        put(params, "type", type);
        put(params, "difficulty", difficulty);
        put(params, "resourceType", resourceType);
        Call call = server.getPraxisList(params);
        CacheKey key = null;
        if (StringUtils.isEmpty(nextId)) {
            key = new CacheKey();
            key.type = userId;
            key.key = getPraxisCacheKey(userId, chapterId);
        }
        sendRequest(call, 4352, key, listener);
        return call;
    }

    public Call requestRankList(String userId, String groupNumber, String msgId, String type, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getRankList(groupNumber, msgId, type);
        CacheKey key = null;
        if (save) {
            key = new CacheKey();
            key.type = userId;
            key.key = buildCacheKey(userId, type, groupNumber, msgId, null, null, null, null, null, null, null);
        }
        sendRequest(call, 4354, key, listener);
        return call;
    }

    public Call requestUserAnswers(String msgId, String userId, Response.ResponseListener listener) {
        Call call = server.getUserAnswers(msgId, userId);
        sendRequest(call, 4355, null, listener);
        return call;
    }

    public Call unbind(BindRequest request, Response.ResponseListener listener) {
        Call call = server.unbind(request);
        sendRequest(call, 12290, null, listener);
        return call;
    }
}

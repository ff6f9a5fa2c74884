package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CategoryServer;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Categories by type code ("3" class types, "25" leave types, "193" meeting types ...) and the
 * per-type data sets beside them (schedules, medals, exam grades, audits, assets).
 * <p>
 * A request made with save true keeps its reply in the user's cache under the key that the static
 * key builders give for the same values, so a screen can show the kept list first
 * (Utility.readCache(context, userId, key, type)) and the fresh one when it arrives. The key builders
 * take eight positions (user, id, sub-id or version, type, and four more that narrow the list) and
 * join the non-empty ones, so null and "" are the same.
 * <p>
 * Request ids: 1280 categories, 1302 schedule settings, 1307 exam grades, 1311 approval source,
 * 1314 apps, 1317 medals, 1320 teachers' medal categories, 1322 categories of a group, 1331 two-level categories, 1335 assets
 * inventory, 1336 borrowed assets, 1338 periods, 1340 weekly review, 328 audit states, 329 audits.
 */
public class DataRequest extends BaseLogic {

    private final CategoryServer server;

    public DataRequest(Context context) {
        super(context);
        server = createServer(CategoryServer.class);
    }

    /** The request data of a category load: the type asked for; a CacheKey when kept. */
    public static class CategoryParams extends BaseLogic.CacheKey {
        private final String categoryType;

        CategoryParams(String userId, String categoryType, String cacheKey) {
            this.type = userId;
            this.key = cacheKey;
            this.categoryType = categoryType;
        }

        public String getCategoryType() {
            return categoryType;
        }
    }

    /** The same request data, as screens that read the type back name it. */
    public static class RequestData extends CategoryParams {
        RequestData(String userId, String categoryType, String cacheKey) {
            super(userId, categoryType, cacheKey);
        }

        /** The category type asked for (the cache directory is the field type). */
        public String getType() {
            return getCategoryType();
        }
    }

    // ---- cache keys ----

    /** The key a reply is kept under: the non-empty values joined with "_" behind "cache_". */
    public static String buildCacheKey(String userId, String id, String subId, String type, String a, String b,
            String c, String d) {
        return BaseLogic.buildCacheKey(userId, userId, id, subId, type, a, b, c, d).key;
    }

    public static String buildCategoryCacheKey(String userId, String id, String subId, String type, String a,
            String b, String c, String d) {
        return buildCacheKey(userId, id, subId, type, a, b, c, d);
    }

    public static String buildCategoryKey(String userId, String id, String subId, String type, String a, String b,
            String c, String d) {
        return buildCacheKey(userId, id, subId, type, a, b, c, d);
    }

    public static String buildCategoryUri(String userId, String id, String subId, String type, String a, String b,
            String c, String d) {
        return buildCacheKey(userId, id, subId, type, a, b, c, d);
    }

    public static String buildCategoryUrl(String userId, String id, String subId, String type, String a, String b,
            String c, String d) {
        return buildCacheKey(userId, id, subId, type, a, b, c, d);
    }

    public static String buildUrl(String userId, String id, String subId, String type, String a, String b,
            String c, String d) {
        return buildCacheKey(userId, id, subId, type, a, b, c, d);
    }

    public static String createRequestJson(String userId, String id, String subId, String type, String a, String b,
            String c, String d) {
        return buildCacheKey(userId, id, subId, type, a, b, c, d);
    }

    public static String getCacheKey(String userId, String id, String subId, String type, String a, String b,
            String c, String d) {
        return buildCacheKey(userId, id, subId, type, a, b, c, d);
    }

    public static String getCategoryCacheKey(String userId, String id, String subId, String type, String a,
            String b, String c, String d) {
        return buildCacheKey(userId, id, subId, type, a, b, c, d);
    }

    // ---- categories (1280) ----

    private static Map<String, String> params(Map<String, String> base, String type, long ts) {
        Map<String, String> params = base == null ? new HashMap<String, String>() : new HashMap<>(base);
        if (!StringUtils.isEmpty(type)) {
            params.put("type", type);
        }
        params.put("ts", String.valueOf(ts));
        return params;
    }

    private static void put(Map<String, String> params, String name, String value) {
        if (!StringUtils.isEmpty(value)) {
            params.put(name, value);
        }
    }

    private Call categories(int requestId, Map<String, String> params, String userId, String type, String cacheKey,
            boolean save, Response.ResponseListener listener) {
        Call call = server.getCategories(params);
        sendRequest(call, requestId, new RequestData(userId, type, save ? cacheKey : null), listener);
        return call;
    }

    /** The categories of type changed since ts; kept when save. */
    public Call loadCategories(String userId, long ts, String type, boolean save, Response.ResponseListener listener) {
        return categories(1280, params(null, type, ts), userId, type,
                buildCacheKey(userId, null, null, type, null, null, null, null), save, listener);
    }

    /** The categories of type changed since ts, always kept. */
    public Call loadCategories(String userId, long ts, String type, Response.ResponseListener listener) {
        return loadCategories(userId, ts, type, true, listener);
    }

    /** The categories of type in the group numbered groupNumber (request 1322), kept. */
    public Call loadCategories(String userId, String type, String groupNumber, Response.ResponseListener listener) {
        Map<String, String> params = params(null, type, 0L);
        put(params, "groupNumber", groupNumber);
        return categories(1322, params, userId, type,
                buildCacheKey(userId, groupNumber, null, type, null, null, null, null), true, listener);
    }

    /** The categories of type in the group numbered groupNumber changed since ts; kept when save. */
    public Call loadCategories(String userId, long ts, String type, String groupNumber, boolean save,
            Response.ResponseListener listener) {
        Map<String, String> params = params(null, type, ts);
        put(params, "groupNumber", groupNumber);
        return categories(1280, params, userId, type,
                buildCacheKey(userId, groupNumber, null, type, null, null, null, null), save, listener);
    }

    /** The categories of type asked with the caller's params, of one terminal type when given. */
    public Call loadCategories(Map<String, String> data, String userId, long ts, String type, String terminalType,
            boolean save, Response.ResponseListener listener) {
        Map<String, String> params = params(data, type, ts);
        put(params, "terminalType", terminalType);
        return categories(1280, params, userId, type,
                buildCacheKey(userId, null, null, type, null, null, null, terminalType), save, listener);
    }

    /** The children of category categoryId of type changed since ts; kept when save. */
    public Call loadChildCategories(String userId, long ts, String type, String categoryId, boolean save,
            Response.ResponseListener listener) {
        Map<String, String> params = params(null, type, ts);
        put(params, "parentId", categoryId);
        return categories(1280, params, userId, type,
                buildCacheKey(userId, null, categoryId, type, null, null, null, null), save, listener);
    }

    /** The categories of type asked by type alone; kept when save. */
    public Call loadCategoriesByType(String userId, long ts, String type, boolean save,
            Response.ResponseListener listener) {
        return loadCategories(userId, ts, type, save, listener);
    }

    /** The categories of type asked with the caller's params; kept when save. */
    public Call loadCategoriesWithParams(Map<String, String> data, String userId, long ts, String type, boolean save,
            Response.ResponseListener listener) {
        return loadCategories(data, userId, ts, type, null, save, listener);
    }

    /** The medal categories for evaluating the teachers of the group numbered groupNumber (request 1320), not kept. */
    public Call loadTeacherCategories(String groupNumber, Response.ResponseListener listener) {
        Map<String, String> params = params(null, null, 0L);
        put(params, "groupNumber", groupNumber);
        params.put("target", "teacher");
        return categories(1320, params, UserInfo.getInstance().getUserId(), null, null, false, listener);
    }

    public Call requestCategories(String userId, long ts, String type, boolean save,
            Response.ResponseListener listener) {
        return loadCategories(userId, ts, type, save, listener);
    }

    /** The categories of type changed since ts, always kept. */
    public Call requestCategories(String userId, long ts, String type, Response.ResponseListener listener) {
        return loadCategories(userId, ts, type, true, listener);
    }

    /** The categories of type asked with the caller's params, of one request type; kept when save. */
    public Call requestCategories(Map<String, String> data, String userId, long ts, String type, String requestType,
            boolean save, Response.ResponseListener listener) {
        Map<String, String> params = params(data, type, ts);
        put(params, "requestType", requestType);
        return categories(1280, params, userId, type,
                buildCacheKey(userId, null, null, type, null, null, null, requestType), save, listener);
    }

    /** The children of category parentId of type changed since ts; kept when save. */
    public Call requestCategories(String userId, long ts, String type, String parentId, boolean save,
            Response.ResponseListener listener) {
        Map<String, String> params = params(null, type, ts);
        put(params, "parentId", parentId);
        return categories(1280, params, userId, type,
                buildCacheKey(userId, parentId, null, type, null, null, null, null), save, listener);
    }

    /** The categories of type newer than oId, those of the classroom when fromVc; always kept. */
    public Call requestCategories(boolean fromVc, String userId, long oId, String type,
            Response.ResponseListener listener) {
        Map<String, String> params = params(null, type, 0L);
        params.put("oId", String.valueOf(oId));
        if (fromVc) {
            params.put("fromVc", "1");
        }
        return categories(1280, params, userId, type,
                buildCacheKey(userId, null, null, type, null, null, null, null), true, listener);
    }

    /**
     * The categories of a course or group (id, subId) of categoryType for messageType, with their
     * sub-tabs when subTabs; kept when save.
     */
    public Call requestCategories(String userId, String id, long ts, String subId, boolean subTabs,
            String categoryType, boolean save, String messageType, boolean fromVc,
            Response.ResponseListener listener) {
        Map<String, String> params = params(null, categoryType, 0L);
        put(params, "id", id);
        put(params, "subId", subId);
        put(params, "messageType", messageType);
        params.put("refreshTime", String.valueOf(ts));
        params.put("subTabs", subTabs ? "1" : "0");
        if (fromVc) {
            params.put("fromVc", "1");
        }
        return categories(1280, params, userId, categoryType,
                buildCacheKey(userId, id, subId, null, categoryType, null, null, messageType), save, listener);
    }

    /** The categories of type in the group numbered groupNumber changed since ts; kept when save. */
    public Call request(String userId, long ts, boolean save, String type, String groupNumber,
            Response.ResponseListener listener) {
        return loadCategories(userId, ts, type, groupNumber, save, listener);
    }

    /** The categories of type in the group numbered groupNumber changed since ts, not kept. */
    public Call getCategories(String userId, long ts, String type, String groupNumber,
            Response.ResponseListener listener) {
        return loadCategories(userId, ts, type, groupNumber, false, listener);
    }

    /** The categories of type asked with the caller's params, changed since ts; kept when save. */
    public Call queryCategories(Map<String, String> data, String userId, long ts, String type, boolean save,
            Response.ResponseListener listener) {
        return loadCategories(data, userId, ts, type, null, save, listener);
    }

    public Call queryCategories(String userId, long ts, String type, Response.ResponseListener listener) {
        return loadCategories(userId, ts, type, true, listener);
    }

    /**
     * The chapters (categories of type) of version in the group numbered groupNumber changed since
     * ts; kept when save. withChildren asks for their sections too.
     */
    public Call getCategoryList(String userId, long ts, String type, String version, String groupNumber,
            boolean withChildren, boolean save, Response.ResponseListener listener) {
        Map<String, String> params = params(null, type, ts);
        put(params, "version", version);
        put(params, "groupNumber", groupNumber);
        params.put("children", withChildren ? "1" : "0");
        return categories(1280, params, userId, type,
                buildCacheKey(userId, null, version, type, groupNumber, null, null, null), save, listener);
    }

    /**
     * The chapters of the server's version (serverVersion) for a kept version (localVersion) in the
     * group numbered groupNumber; kept when save. withChildren asks for their sections, type narrows
     * them, fromVc asks for the classroom's.
     */
    public Call getChapterList(String userId, String serverVersion, long ts, String localVersion,
            boolean withChildren, String groupNumber, boolean save, String type, boolean fromVc,
            Response.ResponseListener listener) {
        Map<String, String> params = params(null, type, ts);
        put(params, "version", serverVersion);
        put(params, "groupNumber", groupNumber);
        params.put("children", withChildren ? "1" : "0");
        if (fromVc) {
            params.put("fromVc", "1");
        }
        return categories(1280, params, userId, type,
                buildCacheKey(userId, null, localVersion, type, groupNumber, null, null, null), save, listener);
    }

    /** The two-level categories (projects and their items) of type (request 1331). */
    public Call getCategories(String type, String userId, Response.ResponseListener listener) {
        Call call = server.getCategoryTree(type);
        sendRequest(call, 1331, new RequestData(userId, type, null), listener);
        return call;
    }

    /** The apps of the group numbered groupNumber, of appType and category when given (request 1314). */
    public Call loadApps(String userId, String groupNumber, String appType, String category, boolean save,
            Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        put(params, "groupNumber", groupNumber);
        put(params, "appType", appType);
        put(params, "category", category);
        Call call = server.getApps(params);
        sendRequest(call, 1314, new RequestData(userId, appType,
                save ? buildCacheKey(userId, groupNumber, null, "apps", appType, category, null, null) : null), listener);
        return call;
    }

    /** Saves the approval source (body.approveFrom) of the group numbered groupNumber (request 1311). */
    public Call saveApproveFrom(String groupNumber, CategoryResp body, Response.ResponseListener listener) {
        Call call = server.saveApproveFrom(groupNumber, body);
        sendRequest(call, 1311, null, listener);
        return call;
    }

    // ---- schedules (1302) ----

    private Call schedule(String userId, String type, String id, boolean save, Response.ResponseListener listener) {
        Call call = server.getScheduleInfo(type, id);
        sendRequest(call, 1302, new RequestData(userId, type,
                save ? buildCacheKey(userId, id, null, type, null, null, null, null) : null), listener);
        return call;
    }

    /** The settings of type (schedule_infos ...) of the group numbered groupNumber; kept when save. */
    public Call requestServiceInfo(String userId, String type, String groupNumber, boolean save,
            Response.ResponseListener listener) {
        return schedule(userId, type, groupNumber, save, listener);
    }

    /** The settings of type of the group or category id; kept when save. */
    public Call loadGroupInfo(String userId, String type, String id, boolean save, Response.ResponseListener listener) {
        return schedule(userId, type, id, save, listener);
    }

    /** The settings of type (school_time_save_type ...) of the group numbered groupNumber; kept when save. */
    public Call loadSyncData(String userId, String type, String groupNumber, boolean save,
            Response.ResponseListener listener) {
        return schedule(userId, type, groupNumber, save, listener);
    }

    // ---- the other data sets ----

    /** The medals of type in the group numbered groupNumber (request 1317), kept. */
    public Call requestData(String userId, String type, String groupNumber, Response.ResponseListener listener) {
        Call call = server.getMedals(type, groupNumber);
        sendRequest(call, 1317, new RequestData(userId, type,
                buildCacheKey(userId, groupNumber, null, type, null, null, null, null)), listener);
        return call;
    }

    /** The exam grades of the group numbered groupNumber for messageType (request 1307); kept under type when save. */
    public Call requestExamGrades(String userId, String groupNumber, String messageType, String type, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getExamGrades(groupNumber, messageType);
        sendRequest(call, 1307, new RequestData(userId, type,
                save ? buildCacheKey(userId, groupNumber, null, type, null, null, null, messageType) : null), listener);
        return call;
    }

    /** The periods of the weekly review (request 1338). */
    public Call request(Response.ResponseListener listener) {
        Call call = server.getPeriods();
        sendRequest(call, 1338, null, listener);
        return call;
    }

    /** The weekly review of the group groupId from startDate to endDate, of one user when given (request 1340). */
    public Call request(String userId, String groupId, String startDate, String endDate,
            Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        put(params, "userId", userId);
        put(params, "groupId", groupId);
        put(params, "startDate", startDate);
        put(params, "endDate", endDate);
        Call call = server.getWeeklyReview(params);
        sendRequest(call, 1340, null, listener);
        return call;
    }

    /** The audits of message msgId in state stateType, page start (request 329). */
    public Call getAuditListByType(String msgId, String stateType, int start, Response.ResponseListener listener) {
        return getAuditList(msgId, stateType, null, start, listener);
    }

    /** The audits of message msgId, of a state and a keyword when given, page start (request 329). */
    public Call getAuditList(String msgId, String stateType, String keyword, int start,
            Response.ResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        put(params, "msgId", msgId);
        put(params, "state", stateType);
        put(params, "keyword", keyword);
        params.put("start", String.valueOf(start));
        Call call = server.getAuditList(params);
        sendRequest(call, 329, null, listener);
        return call;
    }

    /** The audit states of message msgId with their counts (request 328). */
    public Call getAuditStates(String msgId, Response.ResponseListener listener) {
        Call call = server.getAuditStates(msgId);
        sendRequest(call, 328, null, listener);
        return call;
    }

    /** The assets the user borrowed in the group numbered groupNumber (request 1336). */
    public Call queryBorrowedAssets(String userId, String groupNumber, Response.ResponseListener listener) {
        Call call = server.getBorrowedAssets(groupNumber);
        sendRequest(call, 1336, null, listener);
        return call;
    }

    /** The assets inventory asked with the caller's params (request 1335). */
    public Call queryAssetsInventory(String userId, Map<String, String> params, Response.ResponseListener listener) {
        Call call = server.getAssetsInventory(params == null ? new HashMap<String, String>() : params);
        sendRequest(call, 1335, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

/**
 * Courses and their categories. The messages of a course are kept in a table of their own,
 * CourseMessage_ID, which MGProvider serves under cm/cno/ID.
 */
public class CourseCategoryRequest extends BaseLogic {

    public CourseCategoryRequest(Context context) {
        super(context);
    }

    /**
     * The message table of course cId, or null for an id that is not a plain name (letters,
     * digits, "_"), so no other table can be reached through it.
     */
    public static String getTableName(String cId) {
        if (cId == null || !cId.matches("[A-Za-z0-9_]+")) {
            return null;
        }
        return "CourseMessage_" + cId;
    }

    /**
     * The evaluation of message msgId of a kind (type) in a group (request 1306, EvaluateResp);
     * with save the reply is kept in the user's cache.
     */
    public retrofit2.Call getEvaluateDetail(String userId, String type, boolean save, String msgId, String groupNumber,
            cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener listener) {
        retrofit2.Call call = createServer(cn.soldalix.groups.logic.api.EvaluationServer.class)
                .getEvaluateDetail(msgId, type, groupNumber);
        sendRequest(call, 1306, save ? BaseLogic.buildCacheKey(userId, type, msgId, groupNumber) : null, listener);
        return call;
    }

    /** The cache key under which requestCourses keeps the user's course list of cacheKey (read with Utility.readCache). */
    public static String getCachedCourses(String userId, String cacheKey, String a, String b) {
        return buildCacheKey(userId, userId, cacheKey, a, b).key;
    }

    /**
     * The courses the user can put in group groupNumber for messageType (request 2838, GroupResp
     * groups); with save they are kept, as {code, courses}, under getCachedCourses(userId, cacheKey).
     */
    public retrofit2.Call requestCourses(final String userId, String groupNumber, String messageType, final String cacheKey,
            final boolean save, long ts, final cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener listener) {
        retrofit2.Call call = createServer(cn.soldalix.groups.logic.api.GroupServer.class)
                .getMyCourses(groupNumber, messageType, ts);
        sendRequest(call, 2838, null, new cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener() {
            @Override
            public void onResponse(cn.soldalix.groups.logic.transport.http.base.Response response) {
                Object data = response.getData();
                if (save && data instanceof cn.soldalix.groups.logic.transport.data.GroupResp
                        && ((cn.soldalix.groups.logic.transport.data.GroupResp) data).getCode() == 1) {
                    com.google.gson.JsonObject kept = new com.google.gson.JsonObject();
                    kept.addProperty("code", 1);
                    kept.add("courses", cn.soldalix.groups.utils.JsonUtils.getGson().toJsonTree(
                            ((cn.soldalix.groups.logic.transport.data.GroupResp) data).getGroups()));
                    cn.soldalix.groups.utils.Utility.saveToCache(getContext(), userId,
                            getCachedCourses(userId, cacheKey, null, null), kept);
                }
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        });
        return call;
    }

    /**
     * The key (read with Utility.readCache under the user) a course group's categories or tags of type
     * are kept under by loadCategories / loadTags.
     */
    public static String buildCacheKey(String userId, String type, String groupNumber, String extra) {
        return BaseLogic.buildCacheKey(userId, userId, type, groupNumber, extra).key;
    }

    private static java.util.Map<String, String> categoryParams(String type, String groupNumber, String parentId) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("type", type);
        params.put("ts", "0");
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(groupNumber)) {
            params.put("groupNumber", groupNumber);
        }
        if (!cn.soldalix.groups.utils.StringUtils.isEmpty(parentId)) {
            params.put("parentId", parentId);
        }
        return params;
    }

    /** Keeps a reply under buildCacheKey(userId, type, groupNumber, null) (BaseLogic.onResponse saves it). */
    private static BaseLogic.CacheKey keep(String userId, String type, String groupNumber) {
        BaseLogic.CacheKey key = new BaseLogic.CacheKey();
        key.type = userId;
        key.key = buildCacheKey(userId, type, groupNumber, null);
        return key;
    }

    /**
     * The columns (categories of type, under parentId when given) of course group groupNumber
     * (request 2828, CategoryResp); with save the reply is kept under buildCacheKey(userId, type,
     * groupNumber, null). The two last flags (false at the caller) are not sent.
     */
    public retrofit2.Call loadCategories(String parentId, String userId, String groupNumber, String type, boolean save,
            boolean flagA, boolean flagB, cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener listener) {
        retrofit2.Call call = createServer(cn.soldalix.groups.logic.api.CategoryServer.class)
                .getCategories(categoryParams(type, groupNumber, parentId));
        sendRequest(call, 2828, save ? keep(userId, type, groupNumber) : null, listener);
        return call;
    }

    /**
     * The tags (categories of type, isSelect 1 for the group's own) of course group groupNumber
     * (request 2836, CategoryResp); with save kept under buildCacheKey(userId, type, groupNumber, null).
     */
    public retrofit2.Call loadTags(String userId, String groupNumber, String type, boolean save,
            cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener listener) {
        retrofit2.Call call = createServer(cn.soldalix.groups.logic.api.CategoryServer.class)
                .getCategories(categoryParams(type, groupNumber, null));
        sendRequest(call, 2836, save ? keep(userId, type, groupNumber) : null, listener);
        return call;
    }

    /** Puts the request's courses in its group (request 2840; the reply is a GroupUpdateRequest2). */
    public retrofit2.Call joinCourses(String userId, cn.soldalix.groups.logic.transport.data.GroupUpdateRequest2 request,
            cn.soldalix.groups.logic.transport.http.base.Response.ResponseListener listener) {
        retrofit2.Call call = createServer(cn.soldalix.groups.logic.api.GroupServer.class).joinCourses(request);
        sendRequest(call, 2840, null, listener);
        return call;
    }
}

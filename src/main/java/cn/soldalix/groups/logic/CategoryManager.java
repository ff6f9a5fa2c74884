package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CategoryEditServer;
import cn.soldalix.groups.logic.api.CategoryServer;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Categories of a type in a group (request 1280, the discover screen's course tags 2847; the request
 * data is a CategoryRequest naming the type) and saving them (1284). A load made with save true keeps its reply in the user's cache
 * under buildUrl of the same values (the key DataRequest uses too), so a screen can show the kept
 * list first.
 */
public class CategoryManager extends BaseLogic {

    /** The type of the course tags of the discover screen. */
    private static final String COURSE_TAG_TYPE = "course_tag_list";

    private final CategoryServer server;
    private final CategoryEditServer editServer;

    public CategoryManager(Context context) {
        super(context);
        server = createServer(CategoryServer.class);
        editServer = createServer(CategoryEditServer.class);
    }

    /** The request data of a load: the category type asked for; a CacheKey when kept. */
    public static class CategoryRequest extends BaseLogic.CacheKey {
        private final String categoryType;

        CategoryRequest(String userId, String categoryType, String cacheKey) {
            this.type = userId;
            this.key = cacheKey;
            this.categoryType = categoryType;
        }

        /** The category type asked for. */
        public String getType() {
            return categoryType;
        }
    }

    /** The key a reply is kept under: the non-empty values joined with "_" behind "cache_". */
    public static String buildUrl(String userId, String id, String subId, String type, String a, String b, String c,
            String d) {
        return DataRequest.buildUrl(userId, id, subId, type, a, b, c, d);
    }

    public static String buildCacheKey(String userId, String type, String a, String b) {
        return BaseLogic.buildCacheKey(userId, userId, type, a, b).key;
    }

    private Call load(Map<String, String> params, String userId, String type, String cacheKey, boolean save,
            Response.ResponseListener listener) {
        return load(1280, params, userId, type, cacheKey, save, listener);
    }

    private Call load(int requestId, Map<String, String> params, String userId, String type, String cacheKey,
            boolean save, Response.ResponseListener listener) {
        Call call = server.getCategories(params);
        sendRequest(call, requestId, new CategoryRequest(userId, type, save ? cacheKey : null), listener);
        return call;
    }

    private static Map<String, String> params(Map<String, String> base, String type, long ts, String groupNumber) {
        Map<String, String> params = base == null ? new HashMap<String, String>() : new HashMap<>(base);
        if (!StringUtils.isEmpty(type)) {
            params.put("type", type);
        }
        if (!StringUtils.isEmpty(groupNumber)) {
            params.put("groupNumber", groupNumber);
        }
        params.put("ts", String.valueOf(ts));
        return params;
    }

    /** The categories of type in the group numbered groupNumber changed since ts; kept when save. */
    public Call loadCategories(String userId, long ts, String type, String groupNumber, boolean save,
            Response.ResponseListener listener) {
        return load(params(null, type, ts, groupNumber), userId, type,
                buildUrl(userId, groupNumber, null, type, null, null, null, null), save, listener);
    }

    public Call requestCategories(String userId, long ts, String type, String groupNumber, boolean save,
            Response.ResponseListener listener) {
        return loadCategories(userId, ts, type, groupNumber, save, listener);
    }

    /**
     * The course tags of the discover screen (request 2847, as DiscoverMessageFragment reads it), kept under
     * buildCacheKey(userId, "course_tag_list", "", "").
     */
    public Call loadCategories(Response.ResponseListener listener) {
        String userId = UserInfo.getInstance().getUserId();
        return load(2847, params(null, COURSE_TAG_TYPE, 0L, null), userId, COURSE_TAG_TYPE,
                buildCacheKey(userId, COURSE_TAG_TYPE, "", ""), true, listener);
    }

    /** The categories of type asked with the caller's query (groupId ...); kept when save. */
    public Call queryCategories(Map<String, String> query, String userId, long ts, String type, boolean save,
            Response.ResponseListener listener) {
        String groupId = query == null ? null : query.get("groupId");
        return load(params(query, type, ts, null), userId, type,
                buildUrl(userId, groupId, null, type, null, null, null, null), save, listener);
    }

    /** Saves the categories of type in the group numbered groupNumber (request 1284). */
    public Call saveCategories(String userId, String type, String groupNumber, List<CategoryResp.Category> categories,
            Response.ResponseListener listener) {
        Call call = editServer.saveCategories(type, groupNumber, categories);
        sendRequest(call, 1284, null, listener);
        return call;
    }

    /** Saves one category (status "d" removes it) (request 1284). */
    public Call saveCategory(String userId, String type, String groupNumber, CategoryResp.Category category,
            Response.ResponseListener listener) {
        List<CategoryResp.Category> list = new ArrayList<>(1);
        list.add(category);
        return saveCategories(userId, type, groupNumber, list, listener);
    }

    /** The positions of school schoolId with their duty categories (request 1325, PositionResp). */
    public Call getPositionCategories(String schoolId, String userId, Response.ResponseListener listener) {
        Call call = server.getPositionCategories(schoolId);
        sendRequest(call, 1325, null, listener);
        return call;
    }
}

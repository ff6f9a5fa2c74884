package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SettingServer;
import cn.soldalix.groups.logic.transport.data.ReadSettingResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Reading settings of a group's reading category: loading them (7684, kept under getCacheKey of
 * the same values in the user's cache when save) and saving the user's choice (7683).
 */
public class SettingsManager extends BaseLogic {

    private final SettingServer server;

    public SettingsManager(Context context) {
        super(context);
        server = createServer(SettingServer.class);
    }

    /** The key a reply is kept under: the non-empty values joined with "_" behind "cache_". */
    public static String getCacheKey(String userId, String type, String id, String groupNumber, String categoryId) {
        return BaseLogic.buildCacheKey(userId, userId, type, id, groupNumber, categoryId).key;
    }

    public Call loadReadSetting(String userId, String groupNumber, String categoryId, String type, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getReadSetting(groupNumber, categoryId, type);
        CacheKey key = null;
        if (save) {
            key = new CacheKey();
            key.type = userId;
            key.key = getCacheKey(userId, type, null, groupNumber, categoryId);
        }
        sendRequest(call, 7684, key, listener);
        return call;
    }

    /** Saves resp's request (the category and the ids chosen in it). */
    public Call saveReadSetting(String userId, ReadSettingResp resp, Response.ResponseListener listener) {
        Call call = server.saveReadSetting(resp);
        sendRequest(call, 7683, null, listener);
        return call;
    }
}

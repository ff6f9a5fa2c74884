package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.api.MetaDataServer;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.Arrays;

import retrofit2.Call;

/**
 * A group's member relations for the classroom screens (request 7431, kept in the user's cache
 * under getCacheFileName(groupNumber), with the caller's tag as the request data), and the values
 * of named settings of a school or group (7433) and saving them (7434).
 */
public class RequestManager2 extends BaseLogic {

    private final GroupServer groupServer;
    private final MetaDataServer metaDataServer;

    public RequestManager2(Context context) {
        super(context);
        groupServer = createServer(GroupServer.class);
        metaDataServer = createServer(MetaDataServer.class);
    }

    /** The request data of a relations load: its cache key and the tag the caller passed. */
    public static class RequestData extends BaseLogic.CacheKey {
        private final Object tag;

        RequestData(String userId, String key, Object tag) {
            this.type = userId;
            this.key = key;
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }
    }

    /** The same request data, as the classroom screen names it. */
    public static class GroupRequest extends RequestData {
        GroupRequest(String userId, String key, Object tag) {
            super(userId, key, tag);
        }
    }

    /** The cache key (file name in the user's cache) of a group's relations. */
    public static String getCacheFileName(String groupNumber) {
        return BaseLogic.buildCacheKey(null, "group_relations", groupNumber).key;
    }

    public static String buildRequestKey(String groupNumber) {
        return getCacheFileName(groupNumber);
    }

    /** The relations of the group numbered groupNumber (request 7431); tag rides along. */
    public Call loadGroupRelations(String userId, String groupNumber, Object tag, Response.ResponseListener listener) {
        Call call = groupServer.getMembers(groupNumber, 0L);
        sendRequest(call, 7431, new GroupRequest(userId, getCacheFileName(groupNumber), tag), listener);
        return call;
    }

    public Call requestRollCallMembers(String userId, String groupNumber, Object tag,
            Response.ResponseListener listener) {
        return loadGroupRelations(userId, groupNumber, tag, listener);
    }

    /** The values of keys in the school schoolId (request 7433). */
    public Call requestMetaData(String schoolId, String[] keys, Response.ResponseListener listener) {
        Call call = metaDataServer.getMetaDatas(schoolId, null, keys == null ? null : Arrays.asList(keys));
        sendRequest(call, 7433, null, listener);
        return call;
    }

    /** The values of keys in the group numbered groupNumber (request 7433). */
    public Call queryMetaData(String groupNumber, String[] keys, Response.ResponseListener listener) {
        Call call = metaDataServer.getMetaDatas(null, groupNumber, keys == null ? null : Arrays.asList(keys));
        sendRequest(call, 7433, null, listener);
        return call;
    }

    /** Saves the metaDatas of body (request 7434). */
    public Call submitMetaData(CategoryResp body, Response.ResponseListener listener) {
        Call call = metaDataServer.submitMetaDatas(body);
        sendRequest(call, 7434, null, listener);
        return call;
    }
}

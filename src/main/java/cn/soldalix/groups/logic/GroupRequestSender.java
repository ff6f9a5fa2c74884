package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.CrmServer;
import cn.soldalix.groups.logic.transport.data.CrmClientBody;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * The CRM screens' requests about client groups, channels, goods and projects. A request made with
 * save true keeps its reply in the user's cache under buildCacheKey of the same values.
 * <p>
 * Request ids: 3841 new client, 3843 metadata, 3845 exit, 3847 client info, 3848 client update,
 * 3857 detail, 3858 client summary, 3859 channel summary, 3862 statistics, 3864 borrowed goods,
 * 3866 goods list, 3871 product components, 3872 persons, 3874 schools, 3876 app members,
 * 10502 lists.
 */
public class GroupRequestSender extends BaseLogic {

    private final CrmServer server;

    public GroupRequestSender(Context context) {
        super(context);
        server = createServer(CrmServer.class);
    }

    /** The key a reply is kept under: the non-empty values joined behind "cache_". */
    public static String buildCacheKey(String userId, String id, String type, String a, String b, String c, String d) {
        return BaseLogic.buildCacheKey(userId, userId, id, type, a, b, c, d).key;
    }

    /** The key of the borrowed goods of a user in a group for a message type. */
    public static String buildBorrowedGoodsUrl(String userId, String groupNumber, String messageType, String a,
            String b, String c, String d) {
        return buildCacheKey(userId, groupNumber, messageType, a, b, c, d);
    }

    private static CacheKey keep(String userId, String key) {
        CacheKey cacheKey = new CacheKey();
        cacheKey.type = userId;
        cacheKey.key = key;
        return cacheKey;
    }

    public Call createCrmClient(CrmClientBody body, String userId, String gradeId, Response.ResponseListener listener) {
        Call call = server.createClient(gradeId, body);
        sendRequest(call, 3841, null, listener);
        return call;
    }

    /** The client group groupId, under the parent group parentNumber (request 3847). */
    public Call requestGroupInfo(String parentNumber, String groupId, String userId, Response.ResponseListener listener) {
        Call call = server.getClient(groupId, parentNumber, 0L);
        sendRequest(call, 3847, null, listener);
        return call;
    }

    public Call queryClientInfo(String id, String userId, long ts, Response.ResponseListener listener) {
        Call call = server.getClient(id, null, ts);
        sendRequest(call, 3847, null, listener);
        return call;
    }

    /** The group numbered number, when it is not kept yet (request 3847). */
    public Call queryGroup(String number, String userId, long ts, Response.ResponseListener listener) {
        return queryClientInfo(number, userId, ts, listener);
    }

    public Call requestDetail(String id, String userId, long ts, Response.ResponseListener listener) {
        return queryClientInfo(id, userId, ts, listener);
    }

    public Call updateGroup(GroupInfo info, String userId, Response.ResponseListener listener) {
        Call call = server.updateClient(info);
        sendRequest(call, 3848, null, listener);
        return call;
    }

    public Call exitGroup(String groupId, String userId, Response.ResponseListener listener) {
        Call call = server.exitClient(groupId);
        sendRequest(call, 3845, null, listener);
        return call;
    }

    public Call updateMetaData(List<MetaData> metaDatas, String groupNumber, String userId,
            Response.ResponseListener listener) {
        Call call = server.updateMetaData(groupNumber, metaDatas);
        sendRequest(call, 3843, null, listener);
        return call;
    }

    /** The summary of type ("client_summary" 3858, "channel_summary" 3859) of id; kept when save. */
    public Call requestSummary(String userId, String id, String type, boolean save, Response.ResponseListener listener) {
        Call call = server.getSummary(type, id);
        int requestId = "channel_summary".equals(type) ? 3859 : 3858;
        // the channel screen keeps its summary under the channel id in the fifth place
        String key = "channel_summary".equals(type)
                ? buildCacheKey(userId, null, type, null, id, null, null)
                : buildCacheKey(userId, id, type, null, null, null, null);
        sendRequest(call, requestId, save ? keep(userId, key) : null, listener);
        return call;
    }

    public Call getClientStatistics(String clientId, Response.ResponseListener listener) {
        Call call = server.getClientStatistics(clientId);
        sendRequest(call, 3862, null, listener);
        return call;
    }

    /** The goods the user borrowed in the group for messageType (request 3864), kept. */
    public Call requestBorrowedGoods(String userId, String groupNumber, String messageType,
            Response.ResponseListener listener) {
        Call call = server.getBorrowedGoods(userId, groupNumber, messageType);
        sendRequest(call, 3864, keep(userId, buildBorrowedGoodsUrl(userId, groupNumber, messageType, null, null,
                null, null)), listener);
        return call;
    }

    /** The goods at the list url a group names (request 3866). */
    public Call loadGoodsList(String url, String userId, Response.ResponseListener listener) {
        Call call = server.getGoodsList(url);
        sendRequest(call, 3866, null, listener);
        return call;
    }

    public Call requestProductComponents(String organizationId, String productId, Response.ResponseListener listener) {
        Call call = server.getProductComponents(organizationId, productId);
        sendRequest(call, 3871, null, listener);
        return call;
    }

    public Call queryPersons(String messageType, String groupNumber, Response.ResponseListener listener) {
        Call call = server.getPersons(messageType, groupNumber);
        sendRequest(call, 3872, null, listener);
        return call;
    }

    public Call getPesSchools(Map<String, String> params, Response.ResponseListener listener) {
        Call call = server.getSchools(params == null ? new HashMap<String, String>() : params);
        sendRequest(call, 3874, null, listener);
        return call;
    }

    public Call loadAppMembers(String groupNumber, String appId, Response.ResponseListener listener) {
        Call call = server.getAppMembers(groupNumber, appId);
        sendRequest(call, 3876, null, listener);
        return call;
    }

    /**
     * The list of type (project_list: ApprovalScheme's projects ...) asked with data (request 10502); kept under the type
     * when save. refresh asks past what is kept.
     */
    public Call postRequest(String userId, Map<String, String> data, String type, boolean save, boolean refresh,
            Response.ResponseListener listener) {
        Map<String, String> params = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        if (refresh) {
            params.put("refresh", "1");
        }
        Call call = server.getList(type, params);
        sendRequest(call, 10502, save ? keep(userId, buildCacheKey(userId, params.get("msgId"), type, null, null,
                null, null)) : null, listener);
        return call;
    }

    /** The detail of type (project_detail ...) of message msgId (request 3857); kept when save. */
    public Call queryMessageDetail(String userId, String msgId, String type, boolean save,
            Response.ResponseListener listener) {
        Call call = server.getDetail(type, msgId);
        sendRequest(call, 3857, save ? keep(userId, buildCacheKey(userId, msgId, type, null, null, null, null)) : null,
                listener);
        return call;
    }
}

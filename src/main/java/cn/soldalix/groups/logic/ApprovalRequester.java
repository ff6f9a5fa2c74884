package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ApprovalServer;
import cn.soldalix.groups.logic.transport.data.ApprovalBatchRequest;
import cn.soldalix.groups.logic.transport.data.ApprovalFlowData;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Approvals: the people of an approval category (9730, kept when asked), the approval categories of
 * a group (9740), batch approval (9739), document approval types (9734), a document's flow (9735)
 * and its watchers (9738).
 */
public class ApprovalRequester extends BaseLogic {

    private final ApprovalServer server;

    public ApprovalRequester(Context context) {
        super(context);
        server = createServer(ApprovalServer.class);
    }

    /** The request data of a members query: the scope asked for; a CacheKey when kept. */
    public static class ApprovalRequestData extends BaseLogic.CacheKey {
        private final String scopeType;

        ApprovalRequestData(String userId, String cacheKey, String scopeType) {
            this.type = userId;
            this.key = cacheKey;
            this.scopeType = scopeType;
        }

        public String getScopeType() {
            return scopeType;
        }
    }

    /** The key a members reply is kept under. */
    public static String buildCacheKey(String userId, String groupNumber, String categoryId, String scopeType) {
        return BaseLogic.buildCacheKey(userId, userId, groupNumber, categoryId, scopeType).key;
    }

    private Call members(String userId, String categoryId, String groupNumber, String scopeType, boolean save,
            boolean approval, Response.ResponseListener listener) {
        Call call = server.getMembers(categoryId, groupNumber, scopeType, approval);
        sendRequest(call, 9730, new ApprovalRequestData(userId,
                save ? buildCacheKey(userId, groupNumber, categoryId, scopeType) : null, scopeType), listener);
        return call;
    }

    /** The people of the approval app's category for scopeType; kept when save. */
    public Call queryApprovalMembers(String userId, String categoryId, String groupNumber, String scopeType,
            boolean save, Response.ResponseListener listener) {
        return members(userId, categoryId, groupNumber, scopeType, save, true, listener);
    }

    /** The people of another app's category for scopeType; kept when save. */
    public Call queryMembers(String userId, String categoryId, String groupNumber, String scopeType, boolean save,
            Response.ResponseListener listener) {
        return members(userId, categoryId, groupNumber, scopeType, save, false, listener);
    }

    public Call getApprovalCategories(String groupNumber, Response.ResponseListener listener) {
        Call call = server.getCategories(groupNumber);
        sendRequest(call, 9740, null, listener);
        return call;
    }

    public Call submit(ApprovalBatchRequest request, Response.ResponseListener listener) {
        Call call = server.submit(request);
        sendRequest(call, 9739, null, listener);
        return call;
    }

    public Call getApprovalTypes(String userId, String groupNo, String groupNumber, Response.ResponseListener listener) {
        Call call = server.getTypes(groupNo, groupNumber);
        sendRequest(call, 9734, null, listener);
        return call;
    }

    public Call getFlowInfo(String msgId, Response.ResponseListener listener) {
        Call call = server.getFlow(msgId);
        sendRequest(call, 9735, null, listener);
        return call;
    }

    public Call addWatchPersons(ApprovalFlowData request, Response.ResponseListener listener) {
        Call call = server.addWatchers(request);
        sendRequest(call, 9738, null, listener);
        return call;
    }
}

package cn.soldalix.groups.ext.api.request;

import android.content.Context;

import cn.soldalix.groups.logic.BaseLogic;
import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.school.data.MemberInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Requests about a class's members: listing them (by user type, for a message type), a
 * message's member relations, the group's details, one person's record, and saving members
 * (settings, changed fields, subscriptions, applications to join). Every reply is a GroupResp.
 * Request ids: members 2054, relations of a message 2064, group details 2060, saved members 2055
 * (or the id the caller gives), one person 2056, subscription 2053, join application 2057.
 * Member lists and a message's relations are cached per user under buildCacheKey's key.
 */
public class ClassRequest extends BaseLogic {

    /**
     * The calls GroupServer does not have.
     */
    public interface ClassServer {
        @GET("/v1/message/{msgId}/relations")
        Call<GroupResp> getMessageRelations(@Path("msgId") String msgId);

        @POST("/v1/group/member/update")
        Call<GroupResp> updateMembers(@Query("groupType") String groupType, @Body List<MemberInfo> members);

        @POST("/v1/group/member/modify")
        Call<GroupResp> modifyMembers(@Query("sourceType") String sourceType, @Body List<MemberInfo> members);

        @POST("/v1/group/subscribe")
        Call<GroupResp> subscribe(@Body List<MemberInfo> members);

        @POST("/v1/group/member/apply")
        Call<GroupResp> applyMembers(@Body List<MemberInfo> members);
    }

    public ClassRequest(Context context) {
        super(context);
    }

    /**
     * The cache key of a message's relations (requestRelations).
     */
    public static String buildCacheKey(String userId, String msgId) {
        return BaseLogic.buildCacheKey(userId, new String[]{"relations", msgId}).key;
    }

    /**
     * The cache key of a group's members of one user type (requestMembers, requestClassMembers).
     */
    public static String buildCacheKey(String userId, String groupNumber, String userType) {
        return BaseLogic.buildCacheKey(userId, new String[]{"members", groupNumber, userType}).key;
    }

    private static CacheKey cacheKey(String userId, String key) {
        CacheKey cacheKey = new CacheKey();
        cacheKey.type = userId;
        cacheKey.key = key;
        return cacheKey;
    }

    private ClassServer classServer() {
        return createServer(ClassServer.class);
    }

    public void requestRelations(String userId, String msgId, Response.ResponseListener listener) {
        sendRequest(classServer().getMessageRelations(msgId), 2064,
                cacheKey(userId, buildCacheKey(userId, msgId)), listener);
    }

    public void requestMembers(String groupNumber, String userType, String messageType, long start,
                               String userId, Response.ResponseListener listener) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("userType", userType);
        if (messageType != null) {
            query.put("messageType", messageType);
        }
        query.put("ts", String.valueOf(start));
        sendRequest(createServer(GroupServer.class).getMembers(groupNumber, query), 2054,
                cacheKey(userId, buildCacheKey(userId, groupNumber, userType)), listener);
    }

    public void requestClassMembers(String groupNumber, String userType, String messageType, long start,
                                    String userId, Response.ResponseListener listener) {
        requestMembers(groupNumber, userType, messageType, start, userId, listener);
    }

    public void requestGroupDetails(String userId, String groupNumber, String groupId, Response.ResponseListener listener) {
        sendRequest(createServer(GroupServer.class).getGroupInfoByGroupId(groupNumber), 2060, null, listener);
    }

    /** One person of a group (2056); the relation that comes back is kept as the user's member row, which the card reads. */
    public void getMemberInfo(String userId, String groupId, String personId, Response.ResponseListener listener) {
        sendRequest(createServer(GroupServer.class).getPersonInfo(groupId, personId), 2056, null, keeping(userId, listener));
    }

    /** Hands a reply on to listener after keeping its relations and settings (metaDatas) as the user's. */
    private Response.ResponseListener keeping(final String userId, final Response.ResponseListener listener) {
        return new Response.ResponseListener() {
            @Override
            public void onResponse(Response response) {
                if (response.getData() instanceof GroupResp && ((GroupResp) response.getData()).getCode() == 1) {
                    cn.soldalix.groups.logic.GroupManager.saveGroups(getContext(), (GroupResp) response.getData(), userId, false, false, 0);
                }
                listener.onResponse(response);
            }
        };
    }

    public void updateMembers(List<MemberInfo> members, String groupType, String userId, Response.ResponseListener listener) {
        sendRequest(classServer().updateMembers(groupType, members), 2055, null, keeping(userId, listener));
    }

    public void updateMembers(int requestId, List<MemberInfo> members, String userId, Response.ResponseListener listener) {
        sendRequest(classServer().updateMembers(null, members), requestId, null, listener);
    }

    /**
     * Saves members' own settings (their meta data items).
     */
    public void updateMemberSettings(List<MemberInfo> members, String groupType, String userId, Response.ResponseListener listener) {
        updateMembers(members, groupType, userId, listener);
    }

    public void modifyMemberInfo(List<MemberInfo> members, String sourceType, String userId, Response.ResponseListener listener) {
        sendRequest(classServer().modifyMembers(sourceType, members), 2055, null, listener);
    }

    public void subscribe(List<MemberInfo> members, String userId, Response.ResponseListener listener) {
        sendRequest(classServer().subscribe(members), 2053, null, listener);
    }

    public void submitMembers(List<MemberInfo> members, String userId, Response.ResponseListener listener) {
        sendRequest(classServer().applyMembers(members), 2057, null, listener);
    }
}

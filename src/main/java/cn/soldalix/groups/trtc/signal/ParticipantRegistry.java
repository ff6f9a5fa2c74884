/*
 * Process-wide member list of the live room: memberIds keeps display order and memberMap holds
 * user info by client id, the two updated separately. The proxy and the message channels feed it;
 * addMember and removeMember report each change to the callback, and loadMember asks the session
 * for the member list, whose answer onResponse merges in and announces with onMembersLoaded. The
 * instance, and the callback of its creator, live until release.
 */
package cn.soldalix.groups.trtc.signal;

import android.content.Context;

import cn.soldalix.groups.liveroom.callback.TrtcViewCallback;
import cn.soldalix.groups.logic.ImSession;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.LiveRoomData;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ParticipantRegistry implements Response.ResponseListener {
    /**
     * Built by the first getInstance; the context and callback of later calls are ignored.
     */
    private static ParticipantRegistry instance;
    /**
     * The map may hold entries whose ids are not in memberIds: putMember and removeMember each
     * touch only one of the two.
     */
    public Map<String, LiveRoomData.LiveUserInfo> memberMap;
    public List<String> memberIds;
    public ImSession session;
    public TrtcViewCallback callback;


    private ParticipantRegistry(Context context, TrtcViewCallback callback) {
        this.memberIds = new ArrayList<>();
        this.memberMap = new HashMap<>();
        this.session = ImSession.getInstance(context.getApplicationContext());
        this.callback = callback;
    }

    public synchronized static ParticipantRegistry getInstance(Context context, TrtcViewCallback callback) {
        if (instance == null) {
            instance = new ParticipantRegistry(context, callback);
        }
        return instance;
    }

    /**
     * The callback is cleared so a member-list answer still reaching the old instance notifies no
     * screen.
     */
    public static void release() {
        instance.callback = null;
        instance = null;
    }

    /**
     * Iterates the live map, not a copy; changing it meanwhile makes HashMap's iterator throw
     * ConcurrentModificationException.
     */
    public Iterator<Map.Entry<String, LiveRoomData.LiveUserInfo>> memberEntries() {
        return memberMap.entrySet().iterator();
    }

    public void loadMember(String clientId) {
        session.requestMembers(clientId, new WeakRefResponseListener(this));
    }

    public void putMember(String clientId, LiveRoomData.LiveUserInfo liveUserInfo) {
        memberMap.put(clientId, liveUserInfo);
    }

    public int memberCount() {
        return memberIds.size();
    }

    /**
     * Linear search; -1 when absent; clientId must be non-null.
     */
    public int indexOfMember(String clientId) {
        if (memberIds != null) {
            for (int i = 0; i < memberIds.size(); i += 1) {
                if (clientId.equals(memberIds.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public LiveRoomData.LiveUserInfo getMember(String clientId) {
        return memberMap.get(clientId);
    }

    public List<String> getMemberIds() {
        return memberIds;
    }

    /**
     * Duplicates are ignored without a callback. The own client id goes to the front, others to
     * the end: [a, b] plus own id s gives [s, a, b].
     */
    public void addMember(String clientId) {
        if (memberIds != null && memberIds.contains(clientId)) {
            return;
        }
        if (ImSession.getClientId().equals(clientId)) {
            memberIds.add(0, clientId);
        } else {
            memberIds.add(clientId);
        }
        TrtcViewCallback cb = this.callback;
        if (cb != null) {
            cb.onMemberAdded(clientId);
        }
    }

    /**
     * The callback fires even when the id was not listed, then with index -1. Example: [s, a, b]
     * minus a gives index 1, list [s, b], onMemberRemoved(a, 1).
     */
    public int removeMember(String clientId) {
        int index = indexOfMember(clientId);
        if (index >= 0) {
            memberIds.remove(clientId);
        }
        TrtcViewCallback cb = this.callback;
        if (cb != null) {
            cb.onMemberRemoved(clientId, index);
        }
        return index;
    }

    @Override
    public void onResponse(Response response) {
        if (response == null) {
            return;
        }
        Request request = response.getRequestInfo();
        Object requestData = response.getData();
        if (requestData == null) {
            return;
        }
        BaseResp jsonResponse = (BaseResp) requestData;
        if (jsonResponse.getCode() != 1) {
            return;
        }
        // Only the member-list request is handled; null data, a code other than 1 and other ids
        // are ignored.
        if (request.getRequestId() == 73732) {
            LiveRoomData member = (LiveRoomData) jsonResponse;
            List<LiveRoomData.LiveUserInfo> users = member.getUsers();
            if (Utility.isNotEmpty((Collection<?>) users)) {
                for (LiveRoomData.LiveUserInfo userInfo : users) {
                    // New ids are appended in answer order, the own id included, without moving it
                    // to the front; listed ids keep their place but their info is replaced.
                    if (!memberIds.contains(userInfo.clientId)) {
                        memberIds.add(userInfo.clientId);
                    }
                    memberMap.put(userInfo.clientId, userInfo);
                }
                if (callback != null) {
                    callback.onMembersLoaded();
                }
            }
        }
    }
}

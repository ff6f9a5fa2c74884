/*
 * Calls SubscriberServer to search, list and add subscribers and to fetch tips or mark them done.
 * List and add replies (ids 3584 and 3585) come back through onResponse, which takes the group
 * number from the original request data. It then hands the reply's groups, relations and users to
 * GroupManager.saveGroups. Tip replies (id 9223) are passed on to BaseLogic.onResponse, while
 * search and tip-status replies have no case there.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SubscriberServer;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class SubscriberManager extends BaseLogic implements Response.ResponseListener {

    private SubscriberServer subscriberServer;

    public SubscriberManager(Context context) {
        super(context);
        subscriberServer = createServer(SubscriberServer.class);
    }

    /**
     * Repackages the subscriber reply as a GroupResp so the group storage path can save it; the
     * group number taken from the request is passed as the groupId argument.
     */
    private void sendSubscribersToGroup(Context context, SubscriberResp resp, String groupId) {
        GroupResp groupResp = new GroupResp();
        groupResp.setGroups(resp.getGroups());
        groupResp.setGroupRelations(resp.getGroupRelations());
        groupResp.setUsers(resp.getUsers());
        GroupManager.saveGroups(getContext(), groupResp, groupId, false, false, 0);
    }

    public void searchSubscribers(String key, int page, int pageSize, Response.ResponseListener listener) {
        Request request = new Request();
        // The query object is kept only as request data; the server call sends just key and page,
        // not pageSize.
        SubscriberQuery subscriberQuery = new SubscriberQuery();
        subscriberQuery.setKey(key);
        subscriberQuery.setPage(page);
        subscriberQuery.setPageSize(pageSize);
        request.setData(subscriberQuery);
        request.setRequestId(3586);
        engine.enqueue(subscriberServer.searchSubscriberList(key, page), getContext(), request, this, listener);
    }

    public void getSubscribers(String groupNumber, Response.ResponseListener listener) {
        Request request = new Request();
        request.setRequestId(3584);
        // The group number itself is the request data; onResponse casts it back to String for id
        // 3584.
        request.setData(groupNumber);
        engine.enqueue(subscriberServer.getSubscriberList(), getContext(), request, this, listener);
    }

    public void addSubscriber(String groupId, String gNumber, String uNumber, Response.ResponseListener listener) {
        Request request = new Request();
        // The same SubscriberInfo is both the one-element request body and the request data, and
        // onResponse reads the group number from it.
        SubscriberResp.SubscriberInfo subscriberInfo = new SubscriberResp.SubscriberInfo();
        subscriberInfo.setGroupNumber(gNumber);
        subscriberInfo.setGroupId(groupId);
        subscriberInfo.setUserNumber(uNumber);
        request.setRequestId(3585);
        request.setData(subscriberInfo);
        ArrayList<SubscriberResp.SubscriberInfo> list = new ArrayList<SubscriberResp.SubscriberInfo>();
        list.add(subscriberInfo);
        engine.enqueue(subscriberServer.addSubscriber(list), getContext(), request, this, listener);
    }

    /**
     * The tip of a kind (request 9223, TipResp); with save it is kept in the user's cache under
     * buildCacheKey(userId, type).
     */
    public void requestTip(String userId, String type, boolean save, Response.ResponseListener listener) {
        // With save false, null is passed as the cache key, so the tip is fetched without being
        // kept.
        BaseLogic.CacheKey key = null;
        if (save) {
            key = buildCacheKey(userId, type);
        }
        sendRequest(subscriberServer.getTip(type), 9223, key, listener);
    }

    /** Marks tip entry id as done (request 9224). */
    public void updateStatus(String id, String userId, Response.ResponseListener listener) {
        sendRequest(subscriberServer.updateTipStatus(id), 9224, null, listener);
    }

    @Override
    public void onResponse(Response response) {
        Request request = response.getRequestInfo();
        String groupNumber;
        SubscriberResp dataInfo;
        switch (request.getRequestId()) {
            case 9223:
                // A kept tip is saved by BaseLogic.
                super.onResponse(response);
                break;
            case 3584:
            case 3585:
                // Both ids skip storage when the group number is empty, the reply is null or its
                // code is not 1; they differ only in where the group number is read from.
                if (request.getRequestId() == 3585) {
                    SubscriberResp.SubscriberInfo info = (SubscriberResp.SubscriberInfo) request.getData();
                    groupNumber = info.getGroupNumber();
                    if (StringUtils.isEmpty(groupNumber)) {
                        return;
                    }
                    dataInfo = (SubscriberResp) response.getData();
                    if (dataInfo == null || dataInfo.getCode() != 1) {
                        return;
                    }
                } else {
                    groupNumber = (String) request.getData();
                    if (StringUtils.isEmpty(groupNumber)) {
                        return;
                    }
                    dataInfo = (SubscriberResp) response.getData();
                    if (dataInfo == null || dataInfo.getCode() != 1) {
                        return;
                    }
                }
                sendSubscribersToGroup(getContext(), dataInfo, groupNumber);
                break;
        }
    }

    /**
     * Holds the search parameters as the request data for id 3586.
     */
    public class SubscriberQuery {

        private int page;
        private String key;
        private int pageSize;

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public String getKey() {
            return key;
        }

    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FreshmenServer;
import cn.soldalix.groups.logic.transport.data.dd.freshmen.FreshmenReadReqHolder;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 新生须知 of the freshmen welcome: the notices of a publish with what the user has read (request 155650),
 * and a notice marked read (155651).
 */
public class FreshmenManager extends BaseLogic {

    private final FreshmenServer server;

    public FreshmenManager(Context context) {
        super(context);
        server = createServer(FreshmenServer.class);
    }

    public Call requestFreshmenList(String publishId, String userId, Response.ResponseListener listener) {
        Call call = server.getFreshmenNoticeListByUser(publishId, userId);
        sendRequest(call, 155650, null, listener);
        return call;
    }

    /** Marks the notice noticeId of the publish publishId read by userId (request 155651). */
    public Call readFreshmenNotice(String publishId, Long noticeId, String userId, Response.ResponseListener listener) {
        FreshmenReadReqHolder.FreshmenReadRequest request = new FreshmenReadReqHolder.FreshmenReadRequest();
        request.publishId = publishId;
        request.noticeId = noticeId;
        request.userId = userId;
        Call call = server.readFreshmenNotice(request);
        sendRequest(call, 155651, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FreshmenServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 新生须知 of the freshmen welcome: the notices of a publish with what the user has read (request 155650).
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
}

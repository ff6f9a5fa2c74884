package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.HandwritingServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Recognises a written word (request 17926); the request data is the width asked for, which the
 * screen reads back to size the image.
 */
public class HandwritingApi extends BaseLogic {

    private final HandwritingServer server;

    public HandwritingApi(Context context) {
        super(context);
        server = createServer(HandwritingServer.class);
    }

    public Call recognize(String data, String width, String height, Response.ResponseListener listener) {
        Call call = server.recognize(data, width, height);
        sendRequest(call, 17926, width, listener);
        return call;
    }
}

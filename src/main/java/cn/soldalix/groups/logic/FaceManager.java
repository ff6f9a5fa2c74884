/*
 * Sends a face-detection request through FaceServer as request 15363, with no cache key, and
 * returns the Retrofit Call, which the caller may cancel.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FaceServer;
import cn.soldalix.groups.logic.transport.data.FaceDetectRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 扫脸: finds the user whose face was captured (request 15363, a UserBaseInfoResp).
 */
public class FaceManager extends BaseLogic {

    private final FaceServer server;

    public FaceManager(Context context) {
        super(context);
        server = createServer(FaceServer.class);
    }

    public Call detectFace(FaceDetectRequest request, Response.ResponseListener listener) {
        Call call = server.detectFace(request);
        sendRequest(call, 15363, null, listener);
        return call;
    }
}

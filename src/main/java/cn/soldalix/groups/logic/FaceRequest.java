package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.FaceServer;
import cn.soldalix.groups.logic.transport.data.DetectFacesData;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 刷脸: the registered faces (15361) and registering faces that were uploaded (15362).
 */
public class FaceRequest extends BaseLogic {

    private final FaceServer server;

    public FaceRequest(Context context) {
        super(context);
        server = createServer(FaceServer.class);
    }

    public Call getFaces(Response.ResponseListener listener) {
        Call call = server.getFaces();
        sendRequest(call, 15361, null, listener);
        return call;
    }

    /** Registers each detect's face (an uploaded file id) for its user. */
    public Call registerFaces(DetectFacesData data, Response.ResponseListener listener) {
        Call call = server.registerFaces(data);
        sendRequest(call, 15362, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ClothingServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * 校服 of the freshmen welcome: the clothing a student ordered in a publish (request 151553).
 */
public class ClothingRequest extends BaseLogic {

    private final ClothingServer server;

    public ClothingRequest(Context context) {
        super(context);
        server = createServer(ClothingServer.class);
    }

    /** The clothing the student studentId chose in the publish publishId (request 151553). */
    public Call loadStudentClothing(String publishId, String studentId, Response.ResponseListener listener) {
        Call call = server.getStudentClothingList(publishId, studentId);
        sendRequest(call, 151553, null, listener);
        return call;
    }
}

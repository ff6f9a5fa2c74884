package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.ClothingServer;
import cn.soldalix.groups.logic.transport.data.dd.clothing.ClothingListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.List;

import retrofit2.Call;

/**
 * 校服 of the freshmen welcome: the clothing a student ordered in a publish (request 151553), and the
 * order saved (151554).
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

    /** Saves the clothing the student studentId orders, the whole of it (request 151554). */
    public Call saveStudentClothing(List<ClothingListResp.ClothingItem> items, String studentId,
                                    Response.ResponseListener listener) {
        Call call = server.submitClothig(items, studentId);
        sendRequest(call, 151554, null, listener);
        return call;
    }
}

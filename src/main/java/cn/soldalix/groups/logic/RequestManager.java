package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VisionServer;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Campus cameras (vision): a school's camera places (65538), the monitoring list of a group
 * (65542), the recordings of a group (65544), the classes one may patrol (65548) and the result of
 * a patrol (65551).
 */
public class RequestManager extends BaseLogic {

    private final VisionServer server;

    public RequestManager(Context context) {
        super(context);
        server = createServer(VisionServer.class);
    }

    public Call getVisionPlaces(String schoolId, Response.ResponseListener listener) {
        Call call = server.getPlaces(schoolId);
        sendRequest(call, 65538, null, listener);
        return call;
    }

    /** The page page of the monitoring list that params (group, message type) asks for. */
    public Call requestDataList(ParameterEntity params, int page, Response.ResponseListener listener) {
        ParameterEntity p = params == null ? new ParameterEntity() : params;
        Call call = server.getDataList(p.groupNumber, p.groupId, p.messageType, p.type, page);
        sendRequest(call, 65542, null, listener);
        return call;
    }

    public Call requestRecordings(String groupId, String schoolId, String keyword, Response.ResponseListener listener) {
        Call call = server.getRecordings(groupId, schoolId, keyword);
        sendRequest(call, 65544, null, listener);
        return call;
    }

    /** The classes with cameras in the school schoolId. */
    public Call getPatrolPlaces(String schoolId, Response.ResponseListener listener) {
        Call call = server.getPatrolPlaces(schoolId);
        sendRequest(call, 65548, null, listener);
        return call;
    }

    public Call getPatrolResult(String messageId, Response.ResponseListener listener) {
        Call call = server.getPatrolResult(messageId);
        sendRequest(call, 65551, null, listener);
        return call;
    }
}

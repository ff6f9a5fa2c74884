package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.StaffAttendanceServer;
import cn.soldalix.groups.logic.transport.data.PunchRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Staff attendance: an attendance app's settings (8458), a school's attendance devices (8459), the
 * roll types and rules of the user or of a group (8460), recent punches (8461) and punching in (8462).
 */
public class AttendanceApi extends BaseLogic {

    private final StaffAttendanceServer server;

    public AttendanceApi(Context context) {
        super(context);
        server = createServer(StaffAttendanceServer.class);
    }

    public Call requestAppSettings(String appId, Response.ResponseListener listener) {
        Call call = server.getAppSettings(appId);
        sendRequest(call, 8458, null, listener);
        return call;
    }

    public Call queryRollTypes(String userId, Response.ResponseListener listener) {
        Call call = server.getRollTypes(userId);
        sendRequest(call, 8460, null, listener);
        return call;
    }

    public Call queryRecentRecords(String userId, Response.ResponseListener listener) {
        Call call = server.getRecentRecords(userId);
        sendRequest(call, 8461, null, listener);
        return call;
    }

    /** The attendance devices of the school schoolId (request 8459). */
    public Call getAttendanceDevices(String schoolId, Response.ResponseListener listener) {
        Call call = server.getDevices(schoolId);
        sendRequest(call, 8459, null, listener);
        return call;
    }

    /** The roll types and rules of the group numbered groupNumber for the user (request 8460, as queryRollTypes). */
    public Call getAttendanceRules(String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = server.getRules(groupNumber, userId);
        sendRequest(call, 8460, null, listener);
        return call;
    }

    public Call punch(PunchRequest request, Response.ResponseListener listener) {
        Call call = server.punch(request);
        sendRequest(call, 8462, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.AppealServer;
import cn.soldalix.groups.logic.transport.data.StaffAppealResponse;
import cn.soldalix.groups.logic.transport.http.base.Response;

import com.google.gson.JsonObject;

import retrofit2.Call;

/**
 * Deciding on a staff attendance appeal from the summary table (request 10498, the id the summary
 * screen settles a saved change under).
 */
public class AppealManager extends BaseLogic {

    private final AppealServer server;

    public AppealManager(Context context) {
        super(context);
        server = createServer(AppealServer.class);
    }

    public Call submitApproval(StaffAppealResponse request, Response.ResponseListener listener) {
        Call call = server.approve(request);
        sendRequest(call, 10498, null, listener);
        return call;
    }

    /** Appeals one attendance record (request 10499; AttendanceAppealFragment). */
    public Call submitAppeal(JsonObject record, Response.ResponseListener listener) {
        Call call = server.appeal(record);
        sendRequest(call, 10499, null, listener);
        return call;
    }
}

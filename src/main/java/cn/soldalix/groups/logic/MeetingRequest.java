/*
 * Asks MeetingServer for the places of a group that are free between startTime and endTime,
 * sending the call through BaseLogic's sendRequest as request 1296 and handing that same Call back
 * to the caller.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.MeetingServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Meetings: the places of a group that are free in a period (1296; a MeetingAddressInfo).
 */
public class MeetingRequest extends BaseLogic {

    private final MeetingServer server;

    public MeetingRequest(Context context) {
        super(context);
        server = createServer(MeetingServer.class);
    }

    public Call queryAddresses(String groupNumber, String startTime, String endTime,
                               Response.ResponseListener listener) {
        Call call = server.getAddresses(groupNumber, startTime, endTime);
        // No request data goes along, so a listener can tell this reply from others only by its
        // request id 1296.
        sendRequest(call, 1296, null, listener);
        return call;
    }
}

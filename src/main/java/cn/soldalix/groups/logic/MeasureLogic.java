/*
 * Sends the sport-measure requests through sendRequest, each with its own request id and no cache
 * key, so no reply is kept in the user's cache. Every method returns the Call it sent, which the
 * caller can cancel.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.MeasureServer;
import cn.soldalix.groups.logic.transport.data.SportMeasure;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Sport measures: start (20481), reload of the members (20482), status change (20483), end (20484)
 * and the group's bands (20737).
 */
public class MeasureLogic extends BaseLogic {

    private final MeasureServer server;

    public MeasureLogic(Context context) {
        super(context);
        server = createServer(MeasureServer.class);
    }

    /**
     * The measure to start is picked by boxId and groupId together (request 20481).
     */
    public Call loadSportMeasure(Long boxId, String groupId, Response.ResponseListener listener) {
        Call call = server.getSportMeasure(boxId, groupId);
        sendRequest(call, 20481, null, listener);
        return call;
    }

    public Call loadMeasureDetail(Long id, Response.ResponseListener listener) {
        Call call = server.getMeasureDetail(id);
        sendRequest(call, 20482, null, listener);
        return call;
    }

    /**
     * Sends the whole SportMeasure, as endMeasure does; the two differ only in the server call and
     * the request id (20483 against 20484).
     */
    public Call updateMeasureStatus(SportMeasure measure, Response.ResponseListener listener) {
        Call call = server.updateStatus(measure);
        sendRequest(call, 20483, null, listener);
        return call;
    }

    public Call endMeasure(SportMeasure measure, Response.ResponseListener listener) {
        Call call = server.end(measure);
        sendRequest(call, 20484, null, listener);
        return call;
    }

    /**
     * The bands come by groupId alone, apart from any measure (request 20737).
     */
    public Call loadBandDevices(String groupId, Response.ResponseListener listener) {
        Call call = server.getBandDevices(groupId);
        sendRequest(call, 20737, null, listener);
        return call;
    }
}

package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.PlaceReserveServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * Place reservation: the periods of a day (10765) and the free places in the periods chosen (10766).
 */
public class PlaceReserveManager extends BaseLogic {

    private final PlaceReserveServer server;

    public PlaceReserveManager(Context context) {
        super(context);
        server = createServer(PlaceReserveServer.class);
    }

    private static Map<String, String> copy(Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    map.put(e.getKey(), e.getValue());
                }
            }
        }
        return map;
    }

    public Call queryPeriods(Map<String, String> params, Response.ResponseListener listener) {
        Call call = server.getPeriods(copy(params));
        sendRequest(call, 10765, null, listener);
        return call;
    }

    public Call queryIdleCount(Map<String, String> params, Response.ResponseListener listener) {
        Call call = server.getIdleCount(copy(params));
        sendRequest(call, 10766, null, listener);
        return call;
    }
}

/*
 * Asks the group server for a rating's items, narrowed by group number and place id, and passes
 * the call to sendRequest under request id 1297 with no cache key.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.GroupServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Ratings (评比): the items of a rating with a place's own rating (1297; a RatingItemResp).
 */
public class RatingRequest extends BaseLogic {

    private final GroupServer server;

    public RatingRequest(Context context) {
        super(context);
        server = createServer(GroupServer.class);
    }

    public Call queryItems(String ratingNumber, String groupNumber, String placeId, Response.ResponseListener listener) {
        Call call = server.getRatingItems(ratingNumber, groupNumber, placeId);
        // The call is returned once handed to sendRequest, so the caller holds the very object
        // that was sent.
        sendRequest(call, 1297, null, listener);
        return call;
    }
}

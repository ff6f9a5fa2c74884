package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.BandServer;
import cn.soldalix.groups.logic.transport.data.BandRequest;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Bands and cards: binding (12032), card state (12033), band data (12034), the users one may bind
 * and their cards (12038), one user's base info (12039), the users of an app type (12037) and the
 * consumption records of a card (12038, as its screen asks them alone).
 */
public class BandApi extends BaseLogic {

    private final BandServer server;

    public BandApi(Context context) {
        super(context);
        server = createServer(BandServer.class);
    }

    /** Binds the device request.vdevice to its user (request 12032). */
    public Call send(BandRequest request, Response.ResponseListener listener) {
        Call call = server.bind(request);
        sendRequest(call, 12032, null, listener);
        return call;
    }

    public Call updateCardStatus(BandRequest request, Response.ResponseListener listener) {
        Call call = server.updateCardStatus(request);
        sendRequest(call, 12033, null, listener);
        return call;
    }

    /** Uploads what the band measured for a group (request.groupId, request.details); type may be null. */
    public Call uploadBandData(BandRequest request, String type, Response.ResponseListener listener) {
        Call call = server.uploadData(type, request);
        sendRequest(call, 12034, null, listener);
        return call;
    }

    /** The users the current user may bind a device to, with their cards (request 12038). */
    public Call getAllGroupUserInfo(String userId, Response.ResponseListener listener) {
        Call call = server.getUsers();
        sendRequest(call, 12038, null, listener);
        return call;
    }

    public Call getUserCards(String userId, Response.ResponseListener listener) {
        return getAllGroupUserInfo(userId, listener);
    }

    public Call getUserBaseInfo(Long userId, String cardType, Response.ResponseListener listener) {
        Call call = server.getUserBaseInfo(userId, cardType);
        sendRequest(call, 12039, null, listener);
        return call;
    }

    /** The users of app type appType (the schools of a card, the children ...) (request 12037). */
    public Call requestUsers(String userId, String appType, Response.ResponseListener listener) {
        Call call = server.getAppUsers(appType);
        sendRequest(call, 12037, null, listener);
        return call;
    }

    public Call getUserSchools(String userId, String appType, Response.ResponseListener listener) {
        return requestUsers(userId, appType, listener);
    }

    public Call requestUserBaseInfo(String userId, String appType, Response.ResponseListener listener) {
        return requestUsers(userId, appType, listener);
    }

    public Call getConsumptionRecords(Long userId, String schoolId, int page, Response.ResponseListener listener) {
        Call call = server.getConsumptionRecords(userId, schoolId, page);
        sendRequest(call, 12038, null, listener);
        return call;
    }
}

/*
 * Sends the terminal, screen and locker-box requests of a school through one TerminalServer. Every
 * public method builds a server call and routes it through send, which hands it to sendRequest
 * with no cache key. The request id is the only thing that tells some actions apart: the same
 * server call can go out under different ids, and different actions can share one id. Callers keep
 * the returned call.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.TerminalServer;
import cn.soldalix.groups.logic.transport.data.TerminalResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxAllotsResp;
import cn.soldalix.groups.logic.transport.data.VLockerBoxsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Campus terminals and lockers. Request ids: 16393 places, 17157 screen spaces, 16385 attendance
 * terminal saved, 16386 VPos terminal saved, 17156 screens saved, 16387 terminal unbound or updated,
 * 16391 the other unbind and the updates of one terminal, 16395 to 16397 reboots (VPos, attendance,
 * special), 17170 screen unbound by device number, 17411 locker box saved, 17419 box removed,
 * 17412 a box's allotments, 17413 allotments changed, 17417 deposit switched, 17418 equipment bound.
 */
public class TerminalRequestService extends BaseLogic {

    private final TerminalServer server;

    public TerminalRequestService(Context context) {
        super(context);
        server = createServer(TerminalServer.class);
    }

    /**
     * Passes null as the cache key, so no reply here is kept. Returns the call it was given, so
     * each public method is a single expression.
     */
    private Call send(Call call, int requestId, Response.ResponseListener listener) {
        sendRequest(call, requestId, null, listener);
        return call;
    }

    /** The places of a school, of type when not null (request 16393). */
    public Call getPlaces(String schoolId, String type, Response.ResponseListener listener) {
        return send(server.getPlaces(schoolId, type), 16393, listener);
    }

    public Call getScreenSpaces(String schoolId, Response.ResponseListener listener) {
        return send(server.getScreenSpaces(schoolId), 17157, listener);
    }

    public Call saveTerminal(TerminalResp.TerminalInfo info, Response.ResponseListener listener) {
        // Same server call as updateAttendanceTerminal; only the id differs (16385 here, 16391
        // there). saveVPosTerminal and updateVPosTerminal pair up the same way with "vpos".
        return send(server.save("attendance", info), 16385, listener);
    }

    public Call saveVPosTerminal(TerminalResp.TerminalInfo info, Response.ResponseListener listener) {
        return send(server.save("vpos", info), 16386, listener);
    }

    public Call saveScreens(TerminalResp screens, Response.ResponseListener listener) {
        return send(server.saveScreens(screens), 17156, listener);
    }

    public Call updateTerminals(TerminalResp terminals, Response.ResponseListener listener) {
        // Shares id 16387 with unbindTerminal(Long), so a listener sees the same id for both
        // actions.
        return send(server.update(terminals), 16387, listener);
    }

    public Call updateAttendanceTerminal(TerminalResp.TerminalInfo info, Response.ResponseListener listener) {
        return send(server.save("attendance", info), 16391, listener);
    }

    public Call updateVPosTerminal(TerminalResp.TerminalInfo info, Response.ResponseListener listener) {
        return send(server.save("vpos", info), 16391, listener);
    }

    public Call unbindTerminal(Long id, Response.ResponseListener listener) {
        // String.valueOf on a null Long picks the Object overload and sends the text "null".
        // Calling unbindTerminal with a literal null needs a cast to pick between the Long and
        // String overloads.
        return send(server.unbind("terminal", String.valueOf(id)), 16387, listener);
    }

    public Call unbindTerminalAlt(Long id, Response.ResponseListener listener) {
        // Unbinds with the "special" kind under 16391, the id also used by the two terminal
        // updates.
        return send(server.unbind("special", String.valueOf(id)), 16391, listener);
    }

    /** Unbinds the screen with device number deviceNo (request 17170). */
    public Call unbindTerminal(String deviceNo, Response.ResponseListener listener) {
        // The device number is sent unchanged, so a null stays null, unlike the Long overloads.
        return send(server.unbind("screen", deviceNo), 17170, listener);
    }

    public Call rebootVPos(String id, Response.ResponseListener listener) {
        return send(server.reboot("vpos", id), 16395, listener);
    }

    public Call rebootAttendance(String id, Response.ResponseListener listener) {
        return send(server.reboot("attendance", id), 16396, listener);
    }

    public Call rebootSpecial(String id, Response.ResponseListener listener) {
        return send(server.reboot("special", id), 16397, listener);
    }

    public Call saveLockerBox(VLockerBoxsResp.Box box, Response.ResponseListener listener) {
        return send(server.saveBox(box), 17411, listener);
    }

    public Call removeBox(VLockerBoxsResp.Box box, Response.ResponseListener listener) {
        return send(server.removeBox(box), 17419, listener);
    }

    public Call saveBoxes(VLockerBoxsResp boxes, Response.ResponseListener listener) {
        // Saving a whole box list uses 17411, the same id as saving one box.
        return send(server.saveBoxes(boxes), 17411, listener);
    }

    public Call getBoxAllots(Long boxId, Response.ResponseListener listener) {
        return send(server.getAllots(boxId), 17412, listener);
    }

    public Call updateBoxAllots(VLockerBoxAllotsResp allots, Response.ResponseListener listener) {
        // The same updateAllots call serves three actions. The first argument ("update",
        // "deposit", "equipment") picks the action on the server, and each gets its own request
        // id: 17413, 17417, 17418.
        return send(server.updateAllots("update", allots), 17413, listener);
    }

    public Call toggleDepositBox(VLockerBoxAllotsResp allots, Response.ResponseListener listener) {
        return send(server.updateAllots("deposit", allots), 17417, listener);
    }

    public Call bindEquipmentAllot(VLockerBoxAllotsResp allots, Response.ResponseListener listener) {
        return send(server.updateAllots("equipment", allots), 17418, listener);
    }
}

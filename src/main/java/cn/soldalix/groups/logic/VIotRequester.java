/*
 * Each method gets a Retrofit call from the server proxy made once in the constructor, hands it to
 * the inherited sendRequest with a fixed request id and no request data, and returns that same
 * call to the caller.
 */
package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.VIotServer;
import cn.soldalix.groups.logic.transport.data.VIotRequestBody;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Campus devices (VIot): a school's device styles (17673), saving a device (17668), adding a style
 * (17675) and switching devices (17670).
 */
public class VIotRequester extends BaseLogic {

    /**
     * Built once per instance by createServer, and all four requests go through it.
     */
    private final VIotServer server;

    public VIotRequester(Context context) {
        super(context);
        server = createServer(VIotServer.class);
    }

    /**
     * The id 17673 comes back in the reply's request info, so a listener shared by several
     * requests can tell this reply apart.
     */
    public Call getVIotStyles(String schoolId, Response.ResponseListener listener) {
        Call call = server.getStyles(schoolId);
        sendRequest(call, 17673, null, listener);
        return call;
    }

    public Call saveVIot(VIotRequestBody body, Response.ResponseListener listener) {
        Call call = server.save(body);
        sendRequest(call, 17668, null, listener);
        return call;
    }

    public Call addVIotStyle(VIotRequestBody body, Response.ResponseListener listener) {
        Call call = server.addStyle(body);
        sendRequest(call, 17675, null, listener);
        return call;
    }

    public Call updateVIots(VIotRequestBody body, Response.ResponseListener listener) {
        Call call = server.update(body);
        sendRequest(call, 17670, null, listener);
        return call;
    }
}

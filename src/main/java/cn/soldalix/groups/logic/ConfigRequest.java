package cn.soldalix.groups.logic;

import android.content.Context;

import cn.soldalix.groups.logic.api.SettingServer;
import cn.soldalix.groups.logic.transport.http.base.Response;

import retrofit2.Call;

/**
 * Whether the user may go on publishing in a group (request 5635: code 1 yes, 16 no).
 */
public class ConfigRequest extends BaseLogic {

    private final SettingServer server;

    public ConfigRequest(Context context) {
        super(context);
        server = createServer(SettingServer.class);
    }

    public Call requestConfig(String groupNumber, String userId, Response.ResponseListener listener) {
        Call call = server.getPublishConfig(groupNumber, userId);
        sendRequest(call, 5635, null, listener);
        return call;
    }
}

// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the oem homes' home tabs
// (banners, the welcome apps, the latest notices), answered from PlatformState and this part's seed entries
// (stubs/server/seed-oem.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

final class OemCalls implements Part {

    private final PlatformState state;
    /** The schools' banner media (MessageListResp.medias) and the welcome apps (GroupResp.apps), from the seed. */
    private final JsonArray banners;
    private final JsonArray apps;

    OemCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        banners = PlatformState.array(seed, "banners");
        apps = PlatformState.array(seed, "welcomeApps");
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/school/conver/list")) {
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("medias", banners.deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/welcome/app")) {
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("apps", apps.deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/message/latest")) {
            // the newest page of the messages of the user's groups
            return state.messageList(call.session(), null, null);
        }
        return null;
    }
}

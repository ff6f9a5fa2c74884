// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the home and sign-in (settings, password, registration, push, token refresh),
// answered from PlatformState and this part's seed entries (stubs/server/seed-home.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class HomeCalls implements Part {

    private final PlatformState state;

    HomeCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

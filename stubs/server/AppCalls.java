// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the small apps, points, to-dos and hardware,
// answered from PlatformState and this part's seed entries (stubs/server/seed-apps.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class AppCalls implements Part {

    private final PlatformState state;

    AppCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

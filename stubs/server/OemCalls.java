// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the oem homes,
// answered from PlatformState and this part's seed entries (stubs/server/seed-oem.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class OemCalls implements Part {

    private final PlatformState state;

    OemCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

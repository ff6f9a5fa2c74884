// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of office and campus 2 (sign-ups, campus screens, relay, tag codes, sport, consumption, video meetings, VIoT, weekly review, welcome),
// answered from PlatformState and this part's seed entries (stubs/server/seed-campus.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class CampusCalls implements Part {

    private final PlatformState state;

    CampusCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

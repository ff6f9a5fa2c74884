// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the screens that intents open (pickers, lists, details),
// answered from PlatformState and this part's seed entries (stubs/server/seed-targets.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class TargetCalls implements Part {

    private final PlatformState state;

    TargetCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

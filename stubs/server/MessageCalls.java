// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of messages (detail, replies, likes, card actions, notices, recycle box, forward),
// answered from PlatformState and this part's seed entries (stubs/server/seed-messages.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class MessageCalls implements Part {

    private final PlatformState state;

    MessageCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of publishing (the group's apps, categories, member pickers, templates, file upload),
// answered from PlatformState and this part's seed entries (stubs/server/seed-publish.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class PublishCalls implements Part {

    private final PlatformState state;

    PublishCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of groups and classes (group page, info, members, joining, schools, courses, exercises, summaries),
// answered from PlatformState and this part's seed entries (stubs/server/seed-groups.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class GroupCalls implements Part {

    private final PlatformState state;

    GroupCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

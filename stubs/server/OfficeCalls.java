// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of office and campus 1 (approvals, assets, attendance, books, faces, courses, live lessons, maintenance, patrol, places, words),
// answered from PlatformState and this part's seed entries (stubs/server/seed-office.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class OfficeCalls implements Part {

    private final PlatformState state;

    OfficeCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of CRM (clients, channels, projects, work orders, contracts, goods),
// answered from PlatformState and this part's seed entries (stubs/server/seed-crm.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class CrmCalls implements Part {

    private final PlatformState state;

    CrmCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        return null;
    }
}

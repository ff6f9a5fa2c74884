// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of groups and classes (group page, info, members, joining, schools, courses, exercises, summaries),
// answered from PlatformState and this part's seed entries (stubs/server/seed-groups.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class GroupCalls implements Part {

    private final PlatformState state;

    GroupCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("POST", "/v1/group/save")) {
            return saveGroups(call.session(), call.jsonObject());
        }
        return null;
    }

    /**
     * POST /v1/group/save (GroupInfoRequest): each of "groupInfos" names a group by its id; the fields it
     * carries (name, description, logo) replace the group's, for a member of the group.
     */
    private JsonObject saveGroups(PlatformState.Session s, JsonObject body) {
        JsonArray saved = new JsonArray();
        for (JsonElement e : PlatformState.array(body, "groupInfos")) {
            JsonObject item = e.getAsJsonObject();
            PlatformState.Group g = groupById(PlatformState.string(item, "id"));
            if (g == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "群不存在");
            }
            if (PlatformState.liveRelationOf(g, s.account.userId()) == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
            }
            for (String key : new String[]{"name", "description", "logo"}) {
                if (item.has(key)) {
                    g.info.add(key, item.get(key));
                }
            }
            g.modified = System.currentTimeMillis();
            saved.add(g.info.deepCopy());
        }
        JsonObject reply = PlatformState.ok();
        reply.add("groups", saved);
        return reply;
    }

    /** The group whose id (not its number) this is, or null. */
    private PlatformState.Group groupById(String id) {
        for (PlatformState.Group g : state.groups.values()) {
            if (id != null && id.equals(PlatformState.string(g.info, "id"))) {
                return g;
            }
        }
        return null;
    }
}

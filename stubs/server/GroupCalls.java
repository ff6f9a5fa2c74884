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
        if (call.is("POST", "/v1/group/relation/save")) {
            return saveRelations(call.session(), call.jsonObject());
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

    /**
     * POST /v1/group/relation/save (GroupRelationRequest): each of "relations" names a member relation by its
     * id; its status ("d" removes the member) and other fields are stored, for a manager of the group (rule
     * "1") or for the member's own relation.
     */
    private JsonObject saveRelations(PlatformState.Session s, JsonObject body) {
        JsonArray saved = new JsonArray();
        for (JsonElement e : PlatformState.array(body, "relations")) {
            JsonObject item = e.getAsJsonObject();
            String id = PlatformState.string(item, "id");
            PlatformState.Relation r = null;
            PlatformState.Group group = null;
            for (PlatformState.Group g : state.groups.values()) {
                for (PlatformState.Relation candidate : g.relations) {
                    if (id != null && id.equals(PlatformState.string(candidate.info, "id"))) {
                        r = candidate;
                        group = g;
                    }
                }
            }
            if (r == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "成员不存在");
            }
            PlatformState.Relation own = PlatformState.liveRelationOf(group, s.account.userId());
            if (own == null || (own != r && !"1".equals(PlatformState.string(own.info, "rule")))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "只有管理员可以操作");
            }
            for (String key : item.keySet()) {
                if (!"id".equals(key) && !item.get(key).isJsonNull()) {
                    r.info.add(key, item.get(key));
                }
            }
            r.modified = System.currentTimeMillis();
            saved.add(r.info.deepCopy());
        }
        JsonObject reply = PlatformState.ok();
        reply.add("relations", saved);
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

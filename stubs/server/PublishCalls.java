// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of publishing (the group's apps, categories, member pickers, templates, file upload),
// answered from PlatformState and this part's seed entries (stubs/server/seed-publish.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class PublishCalls implements Part {

    private final PlatformState state;
    /** The apps of the groups (seed "groupApps"): id, groupId (the group's number), type, name, sort, url. */
    private final List<JsonObject> groupApps = new ArrayList<>();

    PublishCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : PlatformState.array(seed, "groupApps")) {
            groupApps.add(e.getAsJsonObject().deepCopy());
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/group/list")) {
            // the group list carries the apps of the user's groups (GroupResp appRelations and apps); the apps
            // have no times, so every list gives them all
            PlatformState.Session s = call.session();
            JsonObject reply = state.groupList(s, parseLong(call.param("ts")));
            List<String> numbers = new ArrayList<>();
            for (PlatformState.Group g : state.groups.values()) {
                if (PlatformState.liveRelationOf(g, s.account.userId()) != null) {
                    numbers.add(g.number());
                }
            }
            addApps(reply, s, numbers);
            return reply;
        }
        if (call.is("GET", "/v1/group/*/apps")) {
            PlatformState.Session s = call.session();
            PlatformState.Group g = state.groups.get(call.arg(0));
            if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, g == null ? "群不存在" : "你不是该群成员");
            }
            JsonObject reply = PlatformState.ok();
            List<String> numbers = new ArrayList<>();
            numbers.add(g.number());
            addApps(reply, s, numbers);
            reply.addProperty("ts", System.currentTimeMillis());
            return reply;
        }
        if (call.is("GET", "/v1/school/*/apps/online")) {
            // the apps of the group of that number, or of every group of that school
            call.session();
            String id = call.arg(0);
            JsonArray apps = new JsonArray();
            List<String> types = new ArrayList<>();
            for (JsonObject app : groupApps) {
                PlatformState.Group g = state.groups.get(PlatformState.string(app, "groupId"));
                String type = PlatformState.string(app, "type");
                if (g != null && (id.equals(g.number()) || id.equals(PlatformState.string(g.info, "schoolGroupId")))
                        && !types.contains(type)) {
                    types.add(type);
                    JsonObject o = appInfo(app, null);
                    o.addProperty("code", type);
                    String url = PlatformState.string(app, "url");
                    if (url != null) {
                        o.addProperty("link", url);
                    }
                    apps.add(o);
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("apps", apps);
            return reply;
        }
        return null;
    }

    /** The group-app relations of the groups numbered in numbers, and each app once, kept for the user. */
    private void addApps(JsonObject reply, PlatformState.Session s, List<String> numbers) {
        JsonArray relations = new JsonArray();
        JsonArray apps = new JsonArray();
        List<String> types = new ArrayList<>();
        for (JsonObject app : groupApps) {
            if (!numbers.contains(PlatformState.string(app, "groupId"))) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.add("id", app.get("id"));
            r.addProperty("groupId", PlatformState.string(app, "groupId"));
            r.addProperty("type", PlatformState.string(app, "type"));
            r.addProperty("name", PlatformState.string(app, "name"));
            r.addProperty("displayMode", 1);
            r.add("sort", app.get("sort"));
            r.addProperty("status", "1");
            relations.add(r);
            String type = PlatformState.string(app, "type");
            if (!types.contains(type)) {
                types.add(type);
                apps.add(appInfo(app, s.account.userId()));
            }
        }
        reply.add("appRelations", relations);
        reply.add("apps", apps);
    }

    /** An app as AppInfo reads it. */
    private static JsonObject appInfo(JsonObject app, String userId) {
        JsonObject o = new JsonObject();
        o.add("id", app.get("id"));
        o.addProperty("appId", PlatformState.string(app, "id"));
        o.addProperty("type", PlatformState.string(app, "type"));
        o.addProperty("name", PlatformState.string(app, "name"));
        o.add("sort", app.get("sort"));
        o.addProperty("status", "1");
        String url = PlatformState.string(app, "url");
        if (url != null) {
            o.addProperty("url", url);
        }
        if (userId != null) {
            o.addProperty("userId", userId);
        }
        return o;
    }

    private static long parseLong(String value) {
        try {
            return value == null || value.isEmpty() ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}

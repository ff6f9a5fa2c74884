// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of office and campus 2 (sign-ups, campus screens, relay, tag codes, sport, consumption, video meetings, VIoT, weekly review, welcome),
// answered from PlatformState and this part's seed entries (stubs/server/seed-campus.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class CampusCalls implements Part {

    private final PlatformState state;
    /** The VIoT device models of each school (schoolId), each with its devices (relations). */
    private final List<JsonObject> viotStyles = new ArrayList<>();
    /** The VIoT devices added, each with its school, place, serial number, name and on/off flag (isopen). */
    private final List<JsonObject> viots = new ArrayList<>();
    private long nextId = 1;

    CampusCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : PlatformState.array(seed, "viots")) {
            viots.add(e.getAsJsonObject().deepCopy());
            nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/viot/styles")) {
            call.session();
            JsonArray list = new JsonArray();
            for (JsonObject style : viotStyles) {
                if (same(style, "schoolId", call.param("schoolId"))) {
                    list.add(style.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("vIotStyles", list);
            return reply;
        }
        if (call.is("POST", "/v1/viot/style/add")) {
            call.session();
            JsonObject style = call.jsonObject().getAsJsonObject("viotStyle");
            if (style == null || PlatformState.isBlank(PlatformState.string(style, "styleName"))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "请输入模式名称");
            }
            style.addProperty("id", nextId++);
            viotStyles.add(style);
            return PlatformState.ok();
        }
        if (call.is("POST", "/v1/viot/save")) {
            call.session();
            JsonObject viot = call.jsonObject().getAsJsonObject("viot");
            if (viot == null || PlatformState.isBlank(PlatformState.string(viot, "serialNumber"))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "请输入设备序列号");
            }
            JsonObject stored = PlatformState.isBlank(PlatformState.string(viot, "id")) ? null : viot(PlatformState.string(viot, "id"));
            if (stored == null) {
                viot.addProperty("id", String.valueOf(nextId++));
                viot.addProperty("isopen", "0");
                viots.add(viot);
            } else {
                for (String key : viot.keySet()) {
                    stored.add(key, viot.get(key));
                }
            }
            return PlatformState.ok();
        }
        if (call.is("POST", "/v1/viot/update")) {
            call.session();
            JsonArray changes = PlatformState.array(call.jsonObject(), "vIots");
            for (JsonElement e : changes) {
                if (viot(PlatformState.string(e.getAsJsonObject(), "id")) == null) {
                    return PlatformState.fail(PlatformState.CODE_FAILED, "设备不存在");
                }
            }
            for (JsonElement e : changes) {
                viot(PlatformState.string(e.getAsJsonObject(), "id")).addProperty("isopen", PlatformState.string(e.getAsJsonObject(), "isopen"));
            }
            return PlatformState.ok();
        }
        return null;
    }

    private JsonObject viot(String id) {
        for (JsonObject v : viots) {
            if (same(v, "id", id)) {
                return v;
            }
        }
        return null;
    }

    private static boolean same(JsonObject o, String key, String value) {
        return value != null && value.equals(PlatformState.string(o, key));
    }
}

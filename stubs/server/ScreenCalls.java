// Stand-in for the school platform's HTTP API (see PlatformServer), and for the map service's place search that
// the Baidu map stand-in (com.baidu.mapapi.search.poi.PoiSearch) asks: the places of the seed
// (stubs/server/seed-screens.json "mapPlaces": name, address, lat, lng) whose name or address holds the query.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ScreenCalls implements Part {

    private final List<JsonObject> places = new ArrayList<>();

    ScreenCalls(PlatformState state, JsonObject seed) {
        for (JsonElement e : PlatformState.array(seed, "mapPlaces")) {
            places.add(e.getAsJsonObject().deepCopy());
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/map/place/search")) {
            return search(call.param("query"));
        }
        return null;
    }

    /** GET /map/place/search?query=: status 0 and the matching places (name, address, location lat/lng). */
    private JsonObject search(String query) {
        JsonArray results = new JsonArray();
        for (JsonObject p : places) {
            String name = PlatformState.string(p, "name");
            String address = PlatformState.string(p, "address");
            if (query == null || query.isEmpty() || name.contains(query) || address.contains(query)) {
                JsonObject r = new JsonObject();
                r.addProperty("name", name);
                r.addProperty("address", address);
                JsonObject location = new JsonObject();
                location.add("lat", p.get("lat"));
                location.add("lng", p.get("lng"));
                r.add("location", location);
                results.add(r);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("results", results);
        return reply;
    }
}

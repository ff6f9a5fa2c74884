// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the organisation a school belongs to
// (the school page's 所属单位 row and SelectBelongFragment), answered from PlatformState and the seed's "schoolCards"
// (stubs/server/seed-belong.json adds an organisation), with the belongs that were applied for since.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BelongCalls implements Part {

    private final PlatformState state;
    /** The schools and organisations, as the contact cards the app reads (EduInfo.ContactCard). */
    private final List<JsonObject> cards = new ArrayList<>();
    /** The organisation (its card's id) each school (its id) belongs to. */
    private final Map<String, String> belongs = new HashMap<>();

    BelongCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : PlatformState.array(seed, "schoolCards")) {
            cards.add(e.getAsJsonObject());
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/school/list")) {
            // request 299 (SchoolResp): every school and organisation, to pick from
            call.session();
            JsonArray list = new JsonArray();
            for (JsonObject c : cards) {
                list.add(c.deepCopy());
            }
            JsonObject reply = PlatformState.ok();
            reply.add("contactCards", list);
            return reply;
        }
        if (call.is("GET", "/v1/school/*/belong")) {
            // request 353: the card of the organisation school {id} belongs to; none while it belongs to none
            call.session();
            JsonObject reply = PlatformState.ok();
            JsonObject card = card(belongs.get(call.arg(0)));
            if (card != null) {
                reply.add("contactCard", card.deepCopy());
            }
            return reply;
        }
        if (call.is("POST", "/v1/school/belong/apply")) {
            return apply(call.session(), call.jsonObject());
        }
        return null;
    }

    /**
     * POST /v1/school/belong/apply (request 354, SchoolResp): contactCard is the school (its group's number), the first of
     * contactCards the organisation picked. A manager of the school's group sets it; the school's group changes with it.
     */
    private JsonObject apply(PlatformState.Session s, JsonObject body) {
        JsonObject school = body.getAsJsonObject("contactCard");
        JsonArray picked = PlatformState.array(body, "contactCards");
        PlatformState.Group g = school == null ? null : state.groupOf(PlatformState.string(school, "groupNumber"));
        JsonObject card = picked.size() == 0 ? null : card(PlatformState.string(picked.get(0).getAsJsonObject(), "id"));
        if (g == null || card == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, g == null ? "学校不存在" : "单位不存在");
        }
        PlatformState.Relation me = PlatformState.liveRelationOf(g, s.account.userId());
        if (me == null || !"1".equals(PlatformState.string(me.info, "openAccount"))) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该学校的管理员");
        }
        belongs.put(PlatformState.string(g.info, "schoolGroupId"), PlatformState.string(card, "id"));
        g.modified = System.currentTimeMillis();
        return PlatformState.ok();
    }

    private JsonObject card(String id) {
        for (JsonObject c : cards) {
            if (id != null && id.equals(PlatformState.string(c, "id"))) {
                return c;
            }
        }
        return null;
    }
}

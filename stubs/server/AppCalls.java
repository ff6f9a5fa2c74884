// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the small apps, points, to-dos and hardware,
// answered from PlatformState and this part's seed entries (stubs/server/seed-apps.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class AppCalls implements Part {

    private final PlatformState state;

    /** The groups' settings (seed "groupMetaDatas": groupNumber, key, value, valueId), such as a recitation's score type. */
    private final List<JsonObject> groupMetaDatas = new ArrayList<>();

    AppCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : PlatformState.array(seed, "groupMetaDatas")) {
            groupMetaDatas.add(e.getAsJsonObject().deepCopy());
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/clock/records")) {
            return clockCounts(call.session(), call.param("msgId"), call.param("date"));
        }
        if (call.is("GET", "/v1/punch/*/*/students")) {
            return punchStudents(call.session(), call.arg(0), call.arg(1));
        }
        if (call.is("GET", "/v1/category/list") && "112".equals(call.param("type"))) {
            return visitReasons(call.session());
        }
        if (call.is("GET", "/v1/message/search") && "7".equals(call.param("type"))) {
            return punches(call.session(), call.param("groupNumber"));
        }
        if (call.is("GET", "/v1/metadata/list")) {
            return metaDatas(call.session(), call.param("groupNumber"));
        }
        if (call.is("GET", "/v1/message/*/relations")) {
            return graded(call.session(), call.arg(0));
        }
        if (call.is("POST", "/v1/message/grades")) {
            return grades(call.session(), call.jsonObject());
        }
        return null;
    }

    // ---- grading a message's members (a recitation 1186, a homework) ----

    /**
     * GET /v1/metadata/list?groupNumber: the settings of one of the user's groups ("metaDatas"); without a group
     * (a class with no school group above it), those of all the user's groups.
     */
    private JsonObject metaDatas(PlatformState.Session s, String groupNumber) {
        PlatformState.Group g = groupNumber == null ? null : state.groupOf(groupNumber);
        if (groupNumber != null && (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "群不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : groupMetaDatas) {
            PlatformState.Group of = state.groupOf(PlatformState.string(m, "groupNumber"));
            if (g != null ? g == of : of != null && PlatformState.liveRelationOf(of, s.account.userId()) != null) {
                list.add(m.deepCopy());
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("metaDatas", list);
        return reply;
    }

    /** GET /v1/message/{id}/relations: the members to grade on the message ("relationInfos"), its group's members but its sender. */
    private JsonObject graded(PlatformState.Session s, String msgId) {
        PlatformState.StoredMessage m = stored(state, msgId);
        if (m == null || member(state, m, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        JsonArray list = new JsonArray();
        for (PlatformState.Relation r : state.groupOf(PlatformState.string(m.json, "groupId")).relations) {
            if (!r.userId().equals(PlatformState.string(m.json, "userId"))) {
                list.add(r.info.deepCopy());
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("relationInfos", list);
        return reply;
    }

    /**
     * POST /v1/message/grades: the sender's grades of the message's members (items: userId, score), kept on the
     * message under "grades" (a member graded again keeps the new score); the reply lists the message.
     */
    private JsonObject grades(PlatformState.Session s, JsonObject body) {
        PlatformState.StoredMessage m = stored(state, PlatformState.string(body, "msgId"));
        if (m == null || !s.account.userId().equals(PlatformState.string(m.json, "userId"))) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        JsonObject kept = m.json.has("grades") ? m.json.getAsJsonObject("grades") : new JsonObject();
        for (JsonElement e : PlatformState.array(body, "items")) {
            JsonObject item = e.getAsJsonObject();
            if (member(state, m, PlatformState.string(item, "userId")) == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "不是该群成员");
            }
            kept.addProperty(PlatformState.string(item, "userId"), PlatformState.string(item, "score"));
        }
        m.json.add("grades", kept);
        JsonArray list = new JsonArray();
        list.add(m.json.deepCopy());
        JsonObject reply = PlatformState.ok();
        reply.add("messages", list);
        return reply;
    }

    // ---- visitors (1142) ----

    /** GET /v1/category/list?type=112: the reasons of a visit (the seed's categories of type 112), as the visitor form reads them. */
    private JsonObject visitReasons(PlatformState.Session s) {
        JsonObject reply = state.categories("112", 0);
        reply.add("categoryList", reply.get("categories").deepCopy());
        return reply;
    }

    // ---- clock-in (1255, its punches 125501) ----

    /**
     * GET /v1/message/{id} of a clock (1255): the message with its days for the caller in extensionType
     * ({"records":[{date, type, state}]}): the clock's days of this month, from its start (the message's
     * time) for dayCount days on the weekdays of punchCategorys (1 Monday .. 7 Sunday); type 1 past, 2 today,
     * 3 to come; state 1 when the caller punched that day. Asked before the other parts (PlatformServer).
     */
    static final class ClockMessages implements Part {
        private final PlatformState state;

        ClockMessages(PlatformState state) {
            this.state = state;
        }

        @Override
        public JsonObject answer(Call call) throws IOException {
            if (!call.is("GET", "/v1/message/*")) {
                return null;
            }
            PlatformState.StoredMessage m = stored(state, call.arg(0));
            if (m == null || !"1255".equals(PlatformState.string(m.json, "type"))) {
                return null;
            }
            PlatformState.Session s = call.session();
            if (member(state, m, s.account.userId()) == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
            }
            Calendar today = Calendar.getInstance();
            Calendar day = (Calendar) today.clone();
            day.set(Calendar.DAY_OF_MONTH, 1);
            JsonArray records = new JsonArray();
            for (; day.get(Calendar.MONTH) == today.get(Calendar.MONTH); day.add(Calendar.DAY_OF_MONTH, 1)) {
                if (!isClockDay(m, day)) {
                    continue;
                }
                String date = DAY.format(day.getTime());
                JsonObject record = new JsonObject();
                record.addProperty("date", date);
                int order = date.compareTo(DAY.format(today.getTime()));
                record.addProperty("type", order < 0 ? "1" : order == 0 ? "2" : "3");
                record.addProperty("state", punched(state, m, s.account.userId(), date) ? "1" : "0");
                records.add(record);
            }
            JsonObject ext = new JsonObject();
            ext.add("records", records);
            JsonObject message = m.json.deepCopy();
            message.addProperty("extensionType", ext.toString());
            JsonArray list = new JsonArray();
            list.add(message);
            JsonObject reply = PlatformState.ok();
            reply.add("messages", list);
            return reply;
        }
    }

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** Whether the clock asks for a punch on that day: within dayCount days of its start, on one of its weekdays. */
    private static boolean isClockDay(PlatformState.StoredMessage clock, Calendar day) {
        String json = PlatformState.string(clock.json, "msgJson");
        JsonObject period = json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        String count = PlatformState.string(period, "dayCount");
        long start = PlatformState.parseTime(PlatformState.string(clock.json, "createTime").substring(0, 10));
        long days = Math.round((PlatformState.parseTime(DAY.format(day.getTime())) - start) / 86400000.0);
        if (count == null || days < 0 || days >= Long.parseLong(count)) {
            return false;
        }
        String weekday = String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        for (JsonElement c : PlatformState.array(period, "punchCategorys")) {
            if (weekday.equals(PlatformState.string(c.getAsJsonObject(), "value"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user sent a punch (125501) on the clock that day. */
    private static boolean punched(PlatformState state, PlatformState.StoredMessage clock, String userId, String date) {
        for (PlatformState.StoredMessage m : state.messages) {
            if ("125501".equals(PlatformState.string(m.json, "type"))
                    && PlatformState.string(clock.json, "id").equals(PlatformState.string(m.json, "parentId"))
                    && userId.equals(PlatformState.string(m.json, "userId"))
                    && PlatformState.string(m.json, "createTime").startsWith(date)) {
                return true;
            }
        }
        return false;
    }

    /** The members who are to punch on the clock: the group's members but its sender, each with remark 1 when punched that day. */
    private List<JsonObject> punchers(PlatformState.StoredMessage clock, String date) {
        List<JsonObject> list = new ArrayList<>();
        PlatformState.Group g = state.groupOf(PlatformState.string(clock.json, "groupId"));
        for (PlatformState.Relation r : g.relations) {
            if (r.userId().equals(PlatformState.string(clock.json, "userId")) || PlatformState.liveRelationOf(g, r.userId()) == null) {
                continue;
            }
            JsonObject o = r.info.deepCopy();
            o.addProperty("remark", punched(state, clock, r.userId(), date) ? "1" : "0");
            list.add(o);
        }
        return list;
    }

    /** GET /v1/clock/records?msgId&date: the day's punched count, then the not punched count (data: the date). */
    private JsonObject clockCounts(PlatformState.Session s, String msgId, String date) {
        PlatformState.StoredMessage clock = stored(state, msgId);
        if (clock == null || member(state, clock, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        int punched = 0;
        List<JsonObject> punchers = punchers(clock, date);
        for (JsonObject o : punchers) {
            punched += "1".equals(PlatformState.string(o, "remark")) ? 1 : 0;
        }
        JsonArray datas = new JsonArray();
        for (int value : new int[]{punched, punchers.size() - punched}) {
            JsonObject o = new JsonObject();
            o.addProperty("data", date);
            o.addProperty("value", String.valueOf(value));
            datas.add(o);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("datas", datas);
        return reply;
    }

    /** GET /v1/punch/{msgId}/{date}/students: the members who are to punch, remark 1 for those who did that day. */
    private JsonObject punchStudents(PlatformState.Session s, String msgId, String date) {
        PlatformState.StoredMessage clock = stored(state, msgId);
        if (clock == null || member(state, clock, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : punchers(clock, date)) {
            list.add(o);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("relations", list);
        return reply;
    }

    /** GET /v1/message/search?type=7&groupNumber: the punches (125501) sent in the user's group, newest first. */
    private JsonObject punches(PlatformState.Session s, String groupNumber) {
        PlatformState.Group g = state.groupOf(groupNumber);
        if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "群不存在");
        }
        JsonArray list = new JsonArray();
        for (int i = state.messages.size() - 1; i >= 0; i--) {
            JsonObject m = state.messages.get(i).json;
            if ("125501".equals(PlatformState.string(m, "type")) && g.number().equals(PlatformState.string(m, "groupId"))) {
                list.add(m.deepCopy());
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("messages", list);
        return reply;
    }

    // ---- shared ----

    static PlatformState.StoredMessage stored(PlatformState state, String id) {
        for (PlatformState.StoredMessage m : state.messages) {
            if (id != null && id.equals(PlatformState.string(m.json, "id"))) {
                return m;
            }
        }
        return null;
    }

    /** The user's live relation in the message's group, or null. */
    static PlatformState.Relation member(PlatformState state, PlatformState.StoredMessage m, String userId) {
        PlatformState.Group g = state.groupOf(PlatformState.string(m.json, "groupId"));
        return g == null ? null : PlatformState.liveRelationOf(g, userId);
    }
}

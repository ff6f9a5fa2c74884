// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of office and campus 2 (sign-ups, campus screens, relay, tag codes, sport, consumption, video meetings, VIoT, weekly review, welcome),
// answered from PlatformState and this part's seed entries (stubs/server/seed-campus.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class CampusCalls implements Part {

    private final PlatformState state;
    /** The VIoT device models of each school (schoolId), each with its devices (relations). */
    private final List<JsonObject> viotStyles = new ArrayList<>();
    /** The VIoT devices added, each with its school, place, serial number, name and on/off flag (isopen). */
    private final List<JsonObject> viots = new ArrayList<>();
    /** The weekly review's items, each with its actions (children) and their options, as the review lists them. */
    private final JsonArray reviewItems;
    /** The sport bands worn by group members (groupId, userId, address, gender, weight). */
    private final JsonArray bands;
    /** The sport measures started, each with its group, box, title, status ("1" ready, "2" running, "3" ended), duration. */
    private final List<JsonObject> measures = new ArrayList<>();
    private long nextId = 1;

    CampusCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        reviewItems = PlatformState.array(seed, "weeklyReviewItems");
        bands = PlatformState.array(seed, "bands");
        for (JsonElement e : PlatformState.array(seed, "viots")) {
            viots.add(e.getAsJsonObject().deepCopy());
            nextId = Math.max(nextId, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/category/period")) {
            call.session();
            return periods(Calendar.getInstance());
        }
        if (call.is("GET", "/v1/weekly/review")) {
            return weeklyReview(call.session(), call.param("groupId"), call.param("userId"), call.param("startDate"));
        }
        if (call.is("GET", "/v1/measure/bands")) {
            call.session();
            PlatformState.Group g = state.groupOf(call.param("groupId"));
            JsonArray list = new JsonArray();
            for (JsonElement band : bands) {
                if (g != null && g.number().equals(PlatformState.string(band.getAsJsonObject(), "groupId"))) {
                    list.add(band.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("devices", list);
            return reply;
        }
        if (call.is("GET", "/v1/measure/start")) {
            return startMeasure(call.session(), call.param("groupId"), call.param("boxId"));
        }
        if (call.is("GET", "/v1/measure/detail")) {
            call.session();
            return measureReply(measure(call.param("id")));
        }
        if (call.is("POST", "/v1/measure/status") || call.is("POST", "/v1/measure/end")) {
            call.session();
            JsonObject info = call.jsonObject().getAsJsonObject("info");
            JsonObject m = measure(info == null ? null : PlatformState.string(info, "id"));
            if (m == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "体测不存在");
            }
            if (call.is("POST", "/v1/measure/end")) {
                measures.remove(m);
                return PlatformState.ok();
            }
            m.addProperty("status", PlatformState.string(info, "status"));
            if (info.has("duration")) {
                m.add("duration", info.get("duration"));
            }
            return measureReply(m);
        }
        if (call.is("POST", "/v1/message/send") && "125201".equals(PlatformState.string(call.jsonObject(), "type"))) {
            return publishMeasure(call.session(), call.jsonObject());
        }
        if (call.is("GET", "/v1/group/*/accounts")) {
            // the group's members with their accounts (the video meeting's attendee picker), as the member list gives them
            PlatformState.Group g = state.groupOf(call.arg(0));
            String ts = call.param("ts");
            return state.members(call.session(), g == null ? call.arg(0) : g.number(), null, ts == null ? 0 : Long.parseLong(ts));
        }
        if (call.is("POST", "/v1/message/send") && "1293".equals(PlatformState.string(call.jsonObject(), "type"))) {
            // a video meeting: its card plays the meeting (msgType), open ("1") in the room of its group (videoData)
            JsonObject body = call.jsonObject();
            PlatformState.Group g = state.groupOf(PlatformState.string(body, "groupId"));
            body.addProperty("msgType", "1293");
            body.addProperty("status", "1");
            body.addProperty("videoData", g == null ? null : g.number());
            return state.send(call.session(), body);
        }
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

    /** The open measure of the group on the box, or a new one ready to start; the user must be a member. */
    private JsonObject startMeasure(PlatformState.Session s, String groupId, String boxId) {
        PlatformState.Group g = state.groupOf(groupId);
        if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
        }
        for (JsonObject m : measures) {
            if (same(m, "groupId", g.number()) && String.valueOf(boxId).equals(PlatformState.string(m, "boxId"))) {
                return measureReply(m);
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId++);
        m.addProperty("groupId", g.number());
        m.addProperty("boxId", String.valueOf(boxId));
        m.addProperty("title", PlatformState.string(g.info, "name") + "体质测试");
        m.addProperty("status", "1");
        m.addProperty("interval", 5);
        measures.add(m);
        return measureReply(m);
    }

    /** A measure as SportMeasure reads it: its info with the group's students, ready ("1") when wearing a band. */
    private JsonObject measureReply(JsonObject m) {
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "体测不存在");
        }
        JsonObject info = m.deepCopy();
        JsonArray members = new JsonArray();
        int ready = 0;
        for (PlatformState.Relation r : state.groupOf(PlatformState.string(m, "groupId")).relations) {
            if (!"4".equals(PlatformState.string(r.info, "userType")) || "d".equals(PlatformState.string(r.info, "status"))) {
                continue;
            }
            boolean banded = false;
            for (JsonElement band : bands) {
                banded |= same(band.getAsJsonObject(), "userId", r.userId()) && same(band.getAsJsonObject(), "groupId", PlatformState.string(m, "groupId"));
            }
            ready += banded ? 1 : 0;
            JsonObject member = new JsonObject();
            member.addProperty("userId", r.userId());
            member.addProperty("name", PlatformState.string(r.info, "name"));
            member.addProperty("status", banded ? "1" : "0");
            members.add(member);
        }
        info.addProperty("readyCount", ready);
        info.add("members", members);
        JsonObject reply = PlatformState.ok();
        reply.add("info", info);
        return reply;
    }

    /**
     * POST /v1/message/send of a sport measure (125201, the measure's id in extension): an ended measure is published to
     * its group as a message titled as the measure, telling how long it ran and how many were ready; the measure closes.
     */
    private JsonObject publishMeasure(PlatformState.Session s, JsonObject body) {
        JsonObject m = measure(PlatformState.string(body, "extension"));
        if (m == null || !"3".equals(PlatformState.string(m, "status"))) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "请先结束测量");
        }
        long ticks = m.has("duration") ? m.get("duration").getAsLong() : 0;
        JsonObject info = measureReply(m).getAsJsonObject("info");
        body.addProperty("title", PlatformState.string(m, "title"));
        body.addProperty("content", String.format(Locale.US, "测量用时%02d:%02d，已就绪%d人", ticks / 100 / 60, ticks / 100 % 60,
                info.get("readyCount").getAsInt()));
        JsonObject reply = state.send(s, body);
        if (reply.get("code").getAsInt() == PlatformState.CODE_OK) {
            measures.remove(m);
        }
        return reply;
    }

    private JsonObject measure(String id) {
        for (JsonObject m : measures) {
            if (same(m, "id", id)) {
                return m;
            }
        }
        return null;
    }

    /** The weekly review's periods: the five weeks (Monday to Sunday) around the one of today, today's in the middle. */
    private static JsonObject periods(Calendar today) {
        Calendar monday = (Calendar) today.clone();
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        monday.add(Calendar.WEEK_OF_YEAR, -2);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JsonArray weeks = new JsonArray();
        for (int i = 0; i < 5; i++, monday.add(Calendar.WEEK_OF_YEAR, 1)) {
            Calendar sunday = (Calendar) monday.clone();
            sunday.add(Calendar.DAY_OF_MONTH, 6);
            JsonObject week = new JsonObject();
            week.addProperty("id", i + 1);
            week.addProperty("name", day.format(monday.getTime()) + "~" + day.format(sunday.getTime()));
            week.addProperty("startDate", day.format(monday.getTime()));
            week.addProperty("endDate", day.format(sunday.getTime()));
            week.addProperty("startTime", day.format(monday.getTime()) + " 00:00:00");
            week.addProperty("endTime", day.format(sunday.getTime()) + " 23:59:59");
            weeks.add(week);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("datas", weeks);
        return reply;
    }

    /**
     * The weekly review of a group in the period starting on startDate: a profile for each student (userType
     * "4"; of one student when userId is given), with the review items and, where a review
     * of the period was published (message 1308), its text as the teacher's review and its options
     * as selected.
     */
    private JsonObject weeklyReview(PlatformState.Session s, String groupId, String userId, String startDate) {
        PlatformState.Group g = state.groupOf(groupId);
        if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
        }
        JsonArray profiles = new JsonArray();
        int rated = 0;
        for (PlatformState.Relation r : g.relations) {
            if (!"4".equals(PlatformState.string(r.info, "userType")) || "d".equals(PlatformState.string(r.info, "status"))
                    || (userId != null && !userId.equals(r.userId()))) {
                continue;
            }
            JsonObject profile = new JsonObject();
            profile.addProperty("studentId", Long.parseLong(r.userId()));
            profile.addProperty("name", PlatformState.string(r.info, "name"));
            JsonArray items = reviewItems.deepCopy();
            JsonObject review = publishedReview(g, r.userId(), startDate);
            if (review != null) {
                rated++;
                profile.addProperty("teacherReview", PlatformState.string(review, "review"));
                for (JsonElement chosen : PlatformState.array(review, "datas")) {
                    select(items, PlatformState.string(chosen.getAsJsonObject(), "optionCategoryId"));
                }
            }
            profile.add("items", items);
            profiles.add(profile);
        }
        JsonObject rating = new JsonObject();
        rating.addProperty("startDate", startDate);
        rating.addProperty("isPrivate", "0");
        rating.addProperty("teacherRatingCount", rated);
        rating.addProperty("parentRatingCount", 0);
        rating.add("profiles", profiles);
        JsonObject reply = PlatformState.ok();
        reply.add("rating", rating);
        return reply;
    }

    /** The newest published review of the student in the group's weekly review messages of the period. */
    private JsonObject publishedReview(PlatformState.Group g, String studentId, String startDate) {
        JsonObject found = null;
        for (PlatformState.StoredMessage m : state.messages) {
            JsonObject rating = parse(PlatformState.string(m.json, "msgJson"));
            String start = PlatformState.string(rating, "startDate");
            if (!g.number().equals(PlatformState.string(m.json, "groupId"))
                    || !"1308".equals(PlatformState.string(m.json, "type")) || start == null || startDate == null
                    || !start.startsWith(startDate)) {
                continue;
            }
            for (JsonElement p : PlatformState.array(rating, "profiles")) {
                if (studentId.equals(PlatformState.string(p.getAsJsonObject(), "studentId"))) {
                    found = p.getAsJsonObject();
                }
            }
        }
        return found;
    }

    private static void select(JsonArray items, String optionId) {
        for (JsonElement item : items) {
            for (JsonElement action : PlatformState.array(item.getAsJsonObject(), "children")) {
                for (JsonElement option : PlatformState.array(action.getAsJsonObject(), "options")) {
                    if (optionId != null && optionId.equals(PlatformState.string(option.getAsJsonObject(), "id"))) {
                        option.getAsJsonObject().addProperty("teacherSelected", "1");
                    }
                }
            }
        }
    }

    private static JsonObject parse(String json) {
        try {
            JsonElement e = json == null ? null : com.google.gson.JsonParser.parseString(json);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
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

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
    private long nextId = 1;

    CampusCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        reviewItems = PlatformState.array(seed, "weeklyReviewItems");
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

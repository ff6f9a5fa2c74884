// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of office and campus 1 (approvals, assets, attendance, books, faces, courses, live lessons, maintenance, patrol, places, words),
// answered from PlatformState and this part's seed entries (stubs/server/seed-office.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class OfficeCalls implements Part {

    private final PlatformState state;
    /** The approval types of each group (groupNumber), each with its items (approveProjects) and default approvers. */
    private final List<JsonObject> approvalCategories = new ArrayList<>();
    /** The document categories of each group (groupNumber), each with its preset approvers (users). */
    private final List<JsonObject> documentTypes = new ArrayList<>();
    /** The depot managers of each school (schoolId, userId). */
    private final List<JsonObject> depotManagers = new ArrayList<>();
    /** The assets of each group (groupId): category, model, serial number, how many there are and how many are in the depot. */
    private final List<JsonObject> assets = new ArrayList<>();
    /** Attendance records: msgType (1237 children, 123703 staff), groupNumber, date, userId, name, status, time, reason. */
    private final List<JsonObject> attendance = new ArrayList<>();
    /** The staff appeal pages (templets) of the attendance app. */
    private final JsonArray appealTemplets;
    /** The course tables of the classes (groupNumber, title, headers, rows of cells: name, teacherName). */
    private final List<JsonObject> courseTables = new ArrayList<>();
    /** The periods (name, startTime, endTime) that course tables are kept for. */
    private final JsonArray coursePeriods;
    /** The settings saved for groups (extension: the group's number, metaType, obj). */
    private final List<JsonObject> groupMetaData = new ArrayList<>();
    /** The users whose faces are registered (userId, parentId: whose child, name, schoolName, faces). */
    private final List<JsonObject> faces = new ArrayList<>();
    /** The comments of the live rooms (roomKey, content, userName ...). */
    private final List<JsonObject> liveReplies = new ArrayList<>();
    /**
     * The places of the schools (schoolId, placeId, name) that live lessons are given in; one with a camera (path,
     * its stream; groupId, groupName: the class there) is also a patrol place.
     */
    private final List<JsonObject> places = new ArrayList<>();
    /** The two-level category trees by type (236: maintenance projects), each parent with its childenCategorys. */
    private final JsonObject trees;
    /** The words to learn (word, soundmark, explain), and what each student answered. */
    private final JsonArray words;
    private final java.util.Map<String, java.util.Map<String, Integer>> wordLevels = new java.util.HashMap<>();
    /** The places that can be reserved (schoolId, placeId, placeName, type: a place type's value) and the periods of a day (id, start, end). */
    private final List<JsonObject> reservePlaces = new ArrayList<>();
    private final List<JsonObject> reservePeriods = new ArrayList<>();
    /** The book tabs (switch bars: name, params level, queryType, type) and the loans of the schools' books. */
    private final JsonArray bookTabs;
    private final List<JsonObject> bookLoans = new ArrayList<>();
    /** What was lent out: each carried-out borrow's assets, with the borrower (userId) and the group (groupId). */
    private final List<JsonObject> borrowed = new ArrayList<>();
    /** The borrows already settled (message ids). */
    private final java.util.Set<String> lentMessages = new java.util.HashSet<>();
    /** The course exchanges each user (userId) submitted and has not yet sent out or withdrawn: pairs of swapped cells. */
    private final java.util.Map<String, List<JsonObject[]>> pendingExchanges = new java.util.HashMap<>();

    OfficeCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        copy(seed, "approvalCategories", approvalCategories);
        copy(seed, "documentTypes", documentTypes);
        copy(seed, "depotManagers", depotManagers);
        copy(seed, "assets", assets);
        copy(seed, "borrowed", borrowed);
        copy(seed, "attendance", attendance);
        appealTemplets = PlatformState.array(seed, "appealTemplets");
        copy(seed, "courseTables", courseTables);
        coursePeriods = PlatformState.array(seed, "coursePeriods");
        copy(seed, "faces", faces);
        copy(seed, "liveReplies", liveReplies);
        copy(seed, "places", places);
        trees = seed.has("categoryTrees") ? seed.getAsJsonObject("categoryTrees") : new JsonObject();
        words = PlatformState.array(seed, "words");
        bookTabs = PlatformState.array(seed, "bookTabs");
        copy(seed, "bookLoans", bookLoans);
        copy(seed, "reservePlaces", reservePlaces);
        copy(seed, "reservePeriods", reservePeriods);
    }

    private static void copy(JsonObject seed, String key, List<JsonObject> into) {
        for (JsonElement e : PlatformState.array(seed, key)) {
            into.add(e.getAsJsonObject().deepCopy());
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/approval/categories")) {
            call.session();
            JsonArray types = ofGroup(approvalCategories, call.param("groupNumber"));
            for (JsonElement t : types) {
                for (JsonElement p : PlatformState.array(t.getAsJsonObject(), "approveFromPersons")) {
                    // the kind of each default person ("to" approver, "executor") as the app reads it
                    p.getAsJsonObject().add("type2", p.getAsJsonObject().get("type"));
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("persons", types);
            return reply;
        }
        if (call.is("POST", "/v1/category/approve/from")) {
            call.session();
            JsonObject from = call.jsonObject().getAsJsonObject("approveFrom");
            JsonObject category = byId(ofGroupList(approvalCategories, call.param("groupNumber")), from == null ? null : PlatformState.string(from, "id"));
            if (category == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "审批类型不存在");
            }
            category.add("approveFromPersons", PlatformState.array(from, "approveFromPersons").deepCopy());
            JsonObject reply = PlatformState.ok();
            reply.add("approveFrom", category.deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/approval/document/types")) {
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("items", ofGroup(documentTypes, call.param("groupNumber")));
            return reply;
        }
        if (call.is("GET", "/v1/approval/document/flow")) {
            call.session();
            JsonObject m = message(call.param("msgId"));
            if (m == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
            }
            JsonObject reply = PlatformState.ok();
            reply.add("approvers", approvers(m));
            reply.add("persons", PlatformState.array(m, "watchers").deepCopy());
            reply.addProperty("msgId", PlatformState.string(m, "id"));
            return reply;
        }
        if (call.is("POST", "/v1/message/request")) {
            JsonObject m = message(call.param("msgId"));
            if (m == null || approvers(m).size() == 0) {
                return null; // not an approval: another part's request
            }
            String userId = call.session().account.userId();
            for (JsonObject r : approverEntries(m)) {
                if (userId.equals(PlatformState.string(r, "userId"))) {
                    if ("4".equals(PlatformState.string(r, "approveStatus"))) {
                        return PlatformState.fail(PlatformState.CODE_FAILED, "已审批");
                    }
                    r.addProperty("approveStatus", call.param("type"));
                    r.addProperty("remark", call.param("remark"));
                    return PlatformState.ok();
                }
            }
            return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该审批的审批人");
        }
        if (call.is("POST", "/v1/message/approvers")) {
            call.session();
            JsonObject body = call.jsonObject();
            JsonObject m = message(PlatformState.string(body, "msgId"));
            if (m == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
            }
            JsonArray receivers = new JsonArray();
            for (JsonElement e : PlatformState.array(m, "receivers")) {
                if (!isApprover(e.getAsJsonObject())) {
                    receivers.add(e);
                }
            }
            for (JsonElement e : PlatformState.array(body, "approvers")) {
                JsonObject a = e.getAsJsonObject();
                if (!"d".equals(PlatformState.string(a, "operation"))) {
                    JsonObject r = new JsonObject();
                    r.addProperty("userId", Long.parseLong(PlatformState.string(a, "userId")));
                    r.addProperty("name", PlatformState.string(a, "name"));
                    r.addProperty("receiverType", "to");
                    r.add("sort", a.get("approveOrder"));
                    r.add("approveStatus", a.get("approveStatus"));
                    receivers.add(r);
                }
            }
            m.add("receivers", receivers);
            return PlatformState.ok();
        }
        if (call.is("POST", "/v1/approval/document/watchers")) {
            call.session();
            JsonObject body = call.jsonObject();
            JsonObject m = message(PlatformState.string(body, "msgId"));
            if (m == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
            }
            JsonArray watchers = PlatformState.array(m, "watchers");
            for (JsonElement e : JsonParser.parseString(PlatformState.string(body, "msgJson")).getAsJsonArray()) {
                JsonObject w = e.getAsJsonObject();
                PlatformState.Group g = state.groups.get(PlatformState.string(w, "groupId"));
                PlatformState.Relation r = g == null ? null : PlatformState.relationOf(g, PlatformState.string(w, "userId"));
                if (r != null && byUser(watchers, r.userId()) == null) {
                    watchers.add(r.info.deepCopy());
                }
            }
            m.add("watchers", watchers);
            JsonObject reply = PlatformState.ok();
            reply.add("persons", watchers.deepCopy());
            return reply;
        }
        if (call.is("POST", "/v1/message/send")) {
            JsonObject body = call.jsonObject();
            if (!PlatformState.isBlank(PlatformState.string(body, "content")) || !PlatformState.isBlank(PlatformState.string(body, "title"))
                    || PlatformState.isBlank(PlatformState.string(body, "msgJson")) && !"1234".equals(PlatformState.string(body, "type"))) {
                return null;
            }
            if ("1234".equals(PlatformState.string(body, "type"))) { // the course change goes out: its exchanges stay
                pendingExchanges.remove(call.session().account.userId());
            }
            return sendForm(call.session(), body);
        }
        if (call.is("GET", "/v1/school/*/depot/managers")) {
            call.session();
            JsonArray list = new JsonArray();
            for (JsonObject d : depotManagers) {
                if (call.arg(0).equals(PlatformState.string(d, "schoolId"))) {
                    list.add(relation(PlatformState.string(d, "schoolId"), PlatformState.string(d, "userId")));
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("depotManages", list);
            return reply;
        }
        if (call.is("GET", "/v1/assets/inventory")) {
            call.session();
            settleBorrows();
            return inventory(call.param("groupId"), call.param("asseType"));
        }
        if (call.is("GET", "/v1/assets/borrowed")) {
            String userId = call.session().account.userId();
            settleBorrows();
            JsonArray list = new JsonArray();
            for (JsonObject b : borrowed) {
                if (userId.equals(PlatformState.string(b, "userId"))
                        && PlatformState.string(b, "groupId").equals(call.param("groupNumber"))) {
                    list.add(b.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("applys", list);
            return reply;
        }
        if (call.is("GET", "/v1/summary/report") || call.is("GET", "/v1/summary")) {
            call.session();
            return report(call.param("msgType"), call.param("groupNumber"), call.param("date"));
        }
        if (call.is("GET", "/v1/attendance/app/settings")) {
            call.session();
            JsonObject data = new JsonObject();
            data.addProperty("staffAppeal", appealTemplets.size() > 0);
            JsonObject reply = PlatformState.ok();
            reply.add("data", data);
            return reply;
        }
        if (call.is("GET", "/v1/attendance/appeal/tabs")) {
            call.session();
            JsonObject tab = new JsonObject();
            tab.add("templets", appealTemplets.deepCopy());
            JsonArray tabs = new JsonArray();
            tabs.add(tab);
            JsonObject reply = PlatformState.ok();
            reply.add("tabs", tabs);
            return reply;
        }
        if (call.is("POST", "/v1/attendance/appeal")) {
            call.session();
            JsonObject body = call.jsonObject();
            for (JsonObject r : attendance) {
                if (PlatformState.string(r, "date").equals(PlatformState.string(body, "date"))
                        && PlatformState.string(r, "userId").equals(PlatformState.string(body, "userId"))) {
                    r.addProperty("reason", PlatformState.string(body, "reason"));
                    return PlatformState.ok();
                }
            }
            return PlatformState.fail(PlatformState.CODE_FAILED, "没有这条考勤记录");
        }
        if (call.is("GET", "/v1/course/class/tables")) {
            call.session();
            return courseTables(call.param("groupNumber"), null);
        }
        if (call.is("GET", "/v1/course/person/tables")) {
            PlatformState.Session s = call.session();
            return courseTables(null, s.account.name());
        }
        if (call.is("GET", "/v1/course/mediation/periods")) {
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("datas", coursePeriods.deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/group/*/accounts")) {
            // the group's accounts that approvers are picked from (282): its members, as the member list gives them
            String ts = call.param("ts");
            return state.members(call.session(), call.arg(0), null, PlatformState.isBlank(ts) ? 0 : Long.parseLong(ts));
        }
        if (call.is("GET", "/v1/course/mediation/table") || call.is("GET", "/v1/course/mediation/exchangeable")) {
            call.session();
            String school = call.param("changeRequestId");
            String courseId = call.param("courseId");
            JsonObject source = courseId == null ? null : mediationCell(courseId);
            JsonObject table = null;
            for (JsonObject t : courseTables) {
                PlatformState.Group g = state.groupOf(PlatformState.string(t, "groupNumber"));
                String tableSchool = g == null ? null : PlatformState.string(g.info, "schoolGroupId");
                if (table == null && (source != null ? PlatformState.array(t, "rows").toString().contains(source.toString())
                        : tableSchool != null && tableSchool.equals(school))) {
                    table = mediationTable(t);
                }
            }
            if (table != null && source != null) {
                // the courses it can be exchanged with: the others' courses of the same table
                for (JsonElement row : PlatformState.array(table, "rows")) {
                    JsonArray cells = row.getAsJsonArray();
                    for (int i = 1; i < cells.size(); i++) {
                        String teacher = PlatformState.string(cells.get(i).getAsJsonObject(), "teacherName");
                        if (teacher == null || teacher.equals(PlatformState.string(source, "teacherName"))) {
                            cells.set(i, new JsonObject());
                        }
                    }
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("data", table);
            return reply;
        }
        if (call.is("POST", "/v1/course/mediation/submit")) {
            call.session();
            JsonObject item = call.jsonObject().getAsJsonObject("item");
            JsonObject a = item == null ? null : mediationCell(PlatformState.string(item, "courseId"));
            JsonObject b = item == null ? null : mediationCell(PlatformState.string(item, "exchangeCourseId"));
            if (a == null || b == null || a == b) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "课程不存在");
            }
            swap(a, b);
            pendingExchanges.computeIfAbsent(call.session().account.userId(), k -> new ArrayList<>()).add(new JsonObject[]{a, b});
            return PlatformState.ok();
        }
        if (call.is("POST", "/v1/course/mediation/clear")) {
            // the user's exchanges not yet sent out are withdrawn: their cells swap back
            List<JsonObject[]> pending = pendingExchanges.remove(call.session().account.userId());
            for (int i = pending == null ? -1 : pending.size() - 1; i >= 0; i--) {
                swap(pending.get(i)[0], pending.get(i)[1]);
            }
            return PlatformState.ok();
        }
        if (call.is("POST", "/v1/group/metadata/save")) {
            call.session();
            JsonArray saved = new JsonArray();
            for (JsonElement e : PlatformState.array(call.jsonObject(), "metaDatas")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                groupMetaData.removeIf(o -> PlatformState.string(o, "extension").equals(PlatformState.string(m, "extension"))
                        && PlatformState.string(o, "metaType").equals(PlatformState.string(m, "metaType")));
                m.addProperty("id", 9000 + groupMetaData.size() + 1);
                groupMetaData.add(m);
                saved.add(m.deepCopy());
            }
            JsonObject reply = PlatformState.ok();
            reply.add("metaDatas", saved);
            return reply;
        }
        if (call.is("GET", "/v1/face/list")) {
            String userId = call.session().account.userId();
            JsonArray list = new JsonArray();
            for (JsonObject f : faces) {
                if (userId.equals(PlatformState.string(f, "userId")) || userId.equals(PlatformState.string(f, "parentId"))) {
                    list.add(f.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("detects", list);
            return reply;
        }
        if (call.is("POST", "/v1/face/register")) {
            call.session();
            for (JsonElement e : PlatformState.array(call.jsonObject(), "detects")) {
                JsonObject d = e.getAsJsonObject();
                for (JsonObject f : faces) {
                    if (PlatformState.string(f, "userId").equals(PlatformState.string(d, "userId"))) {
                        f.add("faces", PlatformState.array(d, "faces").deepCopy());
                    }
                }
            }
            return PlatformState.ok();
        }
        if (call.is("GET", "/v1/live/usersig")) {
            PlatformState.Session s = call.session();
            // the room signature (a sign-in service's token): the room, the client and the user signed by this server
            JsonObject sig = new JsonObject();
            sig.addProperty("userSig", java.util.Base64.getEncoder().encodeToString((call.param("roomKey") + ":"
                    + call.param("clientId") + ":" + s.account.userId() + ":" + s.token).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            sig.addProperty("appId", 1400000001);
            JsonObject reply = PlatformState.ok();
            reply.add("userSig", sig);
            return reply;
        }
        if (call.is("GET", "/v1/live/replies")) {
            call.session();
            JsonArray list = new JsonArray();
            for (JsonObject r : liveReplies) {
                if (PlatformState.string(r, "roomKey").equals(call.param("roomKey"))) {
                    list.add(r.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("replies", list);
            reply.addProperty("replyCount", list.size());
            return reply;
        }
        if (call.is("GET", "/v1/vision/places") || call.is("GET", "/v1/vision/patrol/places")) {
            call.session();
            boolean patrol = call.path.contains("patrol");
            JsonArray list = new JsonArray();
            for (JsonObject p : places) {
                if ((PlatformState.isBlank(call.param("schoolId")) || call.param("schoolId").equals(PlatformState.string(p, "schoolId")))
                        && (!patrol || p.has("path"))) {
                    list.add(p.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add(patrol ? "groups" : "visionPlaces", list);
            return reply;
        }
        if (call.is("GET", "/v1/category/tree")) {
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("data", PlatformState.array(trees, call.param("type")).deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/english/word/count")) {
            java.util.Map<String, Integer> levels = wordLevels(call);
            JsonObject count = new JsonObject();
            count.addProperty("rawWord", java.util.Collections.frequency(levels.values(), 0));
            count.addProperty("learnedWord", java.util.Collections.frequency(levels.values(), 1));
            JsonObject reply = PlatformState.ok();
            reply.add("data", count);
            return reply;
        }
        if (call.is("GET", "/v1/english/word/new") || call.is("GET", "/v1/english/word/review")) {
            java.util.Map<String, Integer> levels = wordLevels(call);
            String mastered = call.param("mastered");
            int size = Integer.parseInt(call.param("size"));
            JsonArray list = new JsonArray();
            for (JsonElement e : words) {
                Integer level = levels.get(PlatformState.string(e.getAsJsonObject(), "word"));
                boolean wanted = call.path.endsWith("new") ? level == null : level != null && String.valueOf(level).equals(mastered);
                if (wanted && list.size() < size) {
                    list.add(e.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("words", list);
            return reply;
        }
        if (call.is("POST", "/v1/english/word/answer")) {
            java.util.Map<String, Integer> levels = wordLevels(call);
            JsonObject word = call.jsonObject().getAsJsonObject("word");
            Integer previous = levels.put(PlatformState.string(word, "word"), "1".equals(PlatformState.string(word, "flag")) ? 1 : 0);
            JsonObject userWord = new JsonObject();
            userWord.addProperty("previousLevel", previous);
            userWord.addProperty("isMastered", levels.get(PlatformState.string(word, "word")));
            JsonObject reply = PlatformState.ok();
            reply.add("userWord", userWord);
            return reply;
        }
        if (call.is("GET", "/v1/band/app/users") && "1150".equals(call.param("appType"))) {
            // the caller, with the schools of the groups the caller is in, whose books are lent to the caller
            PlatformState.Account me = call.session().account;
            JsonObject user = new JsonObject();
            user.addProperty("id", Long.parseLong(me.userId()));
            user.addProperty("name", me.name());
            JsonArray schools = new JsonArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (PlatformState.Group g : state.groups.values()) {
                String school = PlatformState.string(g.info, "schoolGroupId");
                if (school != null && PlatformState.relationOf(g, me.userId()) != null && seen.add(school)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", PlatformState.string(g.info, "schoolName"));
                    o.addProperty("groupId", school);
                    schools.add(o);
                }
            }
            user.add("schools", schools);
            JsonArray users = new JsonArray();
            users.add(user);
            JsonObject reply = PlatformState.ok();
            reply.add("users", users);
            return reply;
        }
        if (call.is("GET", "/v1/book/tabs")) {
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("switchBars", bookTabs.deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/book/detail")) {
            call.session();
            return bookLoans(call.param("schoolId"), call.param("userId"), call.param("type"), call.param("bookId"));
        }
        if (call.is("GET", "/v1/place/reserve/periods") || call.is("GET", "/v1/place/reserve/idle")) {
            call.session();
            PlatformState.Group g = state.groupOf(call.param("groupId"));
            String school = g == null ? null : PlatformState.string(g.info, "schoolGroupId");
            String timeIds = call.param("timeIds");
            JsonArray datas = new JsonArray();
            if (call.path.endsWith("idle")) {
                // the places of the type that are free in every period chosen
                JsonArray free = null;
                StringBuilder text = new StringBuilder(call.param("date"));
                for (String id : timeIds == null ? new String[0] : timeIds.split("_")) {
                    JsonObject period = byId(reservePeriods, id);
                    if (period != null) {
                        JsonArray places = freePlaces(school, call.param("type"), call.param("date"), period);
                        free = free == null ? places : retain(free, places);
                        text.append(' ').append(PlatformState.string(period, "start")).append('-').append(PlatformState.string(period, "end"));
                    }
                }
                JsonObject summary = new JsonObject();
                summary.addProperty("period", text.toString());
                summary.add("places", free == null ? new JsonArray() : free);
                summary.addProperty("count", free == null ? 0 : free.size());
                datas.add(summary);
            } else {
                for (JsonObject period : reservePeriods) {
                    JsonObject o = new JsonObject();
                    o.addProperty("periodId", period.get("id").getAsInt());
                    o.addProperty("start", PlatformState.string(period, "start"));
                    o.addProperty("end", PlatformState.string(period, "end"));
                    o.addProperty("count", freePlaces(school, call.param("type"), call.param("date"), period).size());
                    datas.add(o);
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("datas", datas);
            return reply;
        }
        return null;
    }

    // ---- places ----

    /** The school's places of a type that no reservation message (121201) holds on the date in the period. */
    private JsonArray freePlaces(String school, String type, String date, JsonObject period) {
        JsonArray free = new JsonArray();
        for (JsonObject p : reservePlaces) {
            if (!PlatformState.string(p, "schoolId").equals(school) || !PlatformState.string(p, "type").equals(type)) {
                continue;
            }
            boolean taken = false;
            for (PlatformState.StoredMessage sm : state.messages) {
                String extension = PlatformState.string(sm.json, "extension");
                if (!"121201".equals(PlatformState.string(sm.json, "type")) || PlatformState.isBlank(extension)) {
                    continue;
                }
                for (JsonElement e : PlatformState.array(JsonParser.parseString(extension).getAsJsonObject(), "subscribes")) {
                    JsonObject r = e.getAsJsonObject();
                    taken |= PlatformState.string(p, "placeId").equals(PlatformState.string(r, "placeId")) && date.equals(PlatformState.string(r, "date"))
                            && PlatformState.string(period, "start").equals(PlatformState.string(r, "startTime"));
                }
            }
            if (!taken) {
                JsonObject place = new JsonObject();
                place.addProperty("placeId", PlatformState.string(p, "placeId"));
                place.addProperty("placeName", PlatformState.string(p, "placeName"));
                free.add(place);
            }
        }
        return free;
    }

    /** The places of a that b also holds. */
    private static JsonArray retain(JsonArray a, JsonArray b) {
        JsonArray both = new JsonArray();
        for (JsonElement e : a) {
            if (b.contains(e)) {
                both.add(e);
            }
        }
        return both;
    }

    // ---- books ----

    /**
     * The loans of a school's books as a table: a reader's (userId), those still out (type 1) or returned (type 2),
     * each row opening its book's reading record; or one book's (bookId) reading record, every reader's loans.
     */
    private JsonObject bookLoans(String schoolId, String userId, String type, String bookId) {
        boolean record = !PlatformState.isBlank(bookId);
        JsonArray titles = new JsonArray();
        for (String t : record ? new String[]{"读者", "借阅日期", "归还日期"} : new String[]{"书名", "作者", "借阅日期", "归还日期"}) {
            titles.add(t);
        }
        JsonArray items = new JsonArray();
        for (JsonObject loan : bookLoans) {
            boolean returned = !PlatformState.isBlank(PlatformState.string(loan, "returnDate"));
            if (!PlatformState.string(loan, "schoolId").equals(schoolId) || (record ? !bookId.equals(PlatformState.string(loan, "bookId"))
                    : !PlatformState.string(loan, "userId").equals(userId) || returned != "2".equals(type))) {
                continue;
            }
            PlatformState.Account reader = state.accountOfUser(PlatformState.string(loan, "userId"));
            JsonArray values = new JsonArray();
            if (record) {
                values.add(reader == null ? PlatformState.string(loan, "userId") : reader.name());
            } else {
                values.add(PlatformState.string(loan, "name"));
                values.add(PlatformState.string(loan, "author"));
            }
            values.add(PlatformState.string(loan, "borrowDate"));
            values.add(returned ? PlatformState.string(loan, "returnDate") : "");
            JsonObject item = new JsonObject();
            item.add("values", values);
            if (!record) {
                JsonObject query = new JsonObject();
                query.addProperty("schoolId", schoolId);
                query.addProperty("bookId", PlatformState.string(loan, "bookId"));
                item.add("jsonObject", query);
            }
            items.add(item);
        }
        JsonObject planInfo = new JsonObject();
        planInfo.add("titles", titles);
        planInfo.add("items", items);
        JsonObject reply = PlatformState.ok();
        reply.add("planInfo", planInfo);
        return reply;
    }

    /** A form message (its data in msgJson, no text): stored in each group it names, as PlatformState.send stores messages. */
    private JsonObject sendForm(PlatformState.Session s, JsonObject body) {
        String targets = PlatformState.string(body, "groupNumbers");
        for (String key : new String[]{"groupNumber", "groupId"}) {
            targets = PlatformState.isBlank(targets) ? PlatformState.string(body, key) : targets;
        }
        if (PlatformState.isBlank(targets)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "请选择发送的群");
        }
        JsonArray stored = new JsonArray();
        for (String number : targets.split(",")) {
            PlatformState.Group g = state.groups.get(number.trim());
            if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
            }
            JsonObject m = body.deepCopy();
            m.remove("id");
            stored.add(state.store(m, g, s.account, System.currentTimeMillis()).json.deepCopy());
        }
        JsonObject reply = PlatformState.ok();
        reply.addProperty("message", "发送成功");
        reply.add("messages", stored);
        return reply;
    }

    // ---- attendance ----

    /**
     * The attendance of a group (of one day when date is given): the count of each status, then one row a record
     * (its date, name, status, time and appeal reason), which carries the record as its extra.
     */
    private JsonObject report(String msgType, String groupNumber, String date) {
        List<JsonObject> records = new ArrayList<>();
        List<String> statuses = new ArrayList<>();
        for (JsonObject r : attendance) {
            if (PlatformState.string(r, "msgType").equals(msgType) && PlatformState.string(r, "groupNumber").equals(groupNumber)
                    && (PlatformState.isBlank(date) || date.equals(PlatformState.string(r, "date")))) {
                records.add(r);
                if (!statuses.contains(PlatformState.string(r, "status"))) {
                    statuses.add(PlatformState.string(r, "status"));
                }
            }
        }
        JsonArray sections = new JsonArray();
        if (!records.isEmpty()) {
            JsonArray counts = new JsonArray();
            counts.add(String.valueOf(records.size()));
            for (String status : statuses) {
                int n = 0;
                for (JsonObject r : records) {
                    n += status.equals(PlatformState.string(r, "status")) ? 1 : 0;
                }
                counts.add(String.valueOf(n));
            }
            statuses.add(0, "应到");
            sections.add(section("统计", statuses.toArray(new String[0]), cell(counts, null)));
            JsonObject detail = section("明细", new String[]{"日期", "姓名", "状态", "时间", "申诉理由"});
            for (JsonObject r : records) {
                JsonArray values = new JsonArray();
                for (String key : new String[]{"date", "name", "status", "time", "reason"}) {
                    String v = PlatformState.string(r, key);
                    values.add(v == null ? "" : v);
                }
                detail.getAsJsonArray("cells").add(cell(values, r));
            }
            sections.add(detail);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("sections", sections);
        return reply;
    }

    private static JsonObject section(String title, String[] titles, JsonObject... cells) {
        JsonObject section = new JsonObject();
        section.addProperty("title", title);
        JsonArray names = new JsonArray();
        for (String t : titles) {
            names.add(t);
        }
        section.add("titles", names);
        JsonArray list = new JsonArray();
        for (JsonObject c : cells) {
            list.add(c);
        }
        section.add("cells", list);
        return section;
    }

    private static JsonObject cell(JsonArray values, JsonObject extra) {
        JsonObject cell = new JsonObject();
        cell.add("values", values);
        if (extra != null) {
            cell.add("extra", extra.deepCopy());
        }
        return cell;
    }

    // ---- courses ----

    /**
     * The course tables of a class (groupNumber), or a teacher's own (teacher: the cells of the classes' tables that
     * the teacher gives, each row keeping its first cell, the period).
     */
    private JsonObject courseTables(String groupNumber, String teacher) {
        JsonArray tables = new JsonArray();
        for (JsonObject t : courseTables) {
            if (teacher == null && !PlatformState.string(t, "groupNumber").equals(groupNumber)) {
                continue;
            }
            JsonObject table = t.deepCopy();
            if (teacher != null) {
                for (JsonElement row : PlatformState.array(table, "rows")) {
                    JsonArray cells = row.getAsJsonArray();
                    for (int i = 1; i < cells.size(); i++) {
                        if (!teacher.equals(PlatformState.string(cells.get(i).getAsJsonObject(), "teacherName"))) {
                            cells.set(i, new JsonObject());
                        }
                    }
                }
            }
            tables.add(table);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("tables", tables);
        return reply;
    }

    /**
     * The seed cell with this id (a course of the class tables: each cell with a teacher is numbered at its first use,
     * table by table, row by row), or null.
     */
    private JsonObject mediationCell(String id) {
        int next = 1;
        for (JsonObject t : courseTables) {
            for (JsonElement row : PlatformState.array(t, "rows")) {
                JsonArray cells = row.getAsJsonArray();
                for (int i = 1; i < cells.size(); i++) {
                    JsonObject c = cells.get(i).getAsJsonObject();
                    if (c.has("teacherName") && !c.has("id")) {
                        c.addProperty("id", 9000 + next);
                    }
                    next++;
                    if (c.has("id") && c.get("id").getAsString().equals(id)) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    /** Swaps the courses (name, teacher) of two cells. */
    private static void swap(JsonObject a, JsonObject b) {
        for (String key : new String[]{"name", "teacherName"}) {
            String v = PlatformState.string(a, key);
            a.addProperty(key, PlatformState.string(b, key));
            b.addProperty(key, v);
        }
    }

    /** A class table as the course change shows it: each course with its id and its day (the column's header) as date. */
    private JsonObject mediationTable(JsonObject t) {
        mediationCell(null);
        JsonObject table = t.deepCopy();
        JsonArray headers = PlatformState.array(table, "headers");
        for (JsonElement row : PlatformState.array(table, "rows")) {
            JsonArray cells = row.getAsJsonArray();
            for (int i = 1; i < cells.size(); i++) {
                cells.get(i).getAsJsonObject().addProperty("date", headers.get(i).getAsString());
            }
        }
        return table;
    }

    // ---- words ----

    /** What the student (studentId, else the caller) answered of each word: 1 known, 0 not yet. */
    private java.util.Map<String, Integer> wordLevels(Call call) throws IOException {
        String student = call.param("studentId");
        if (PlatformState.isBlank(student)) {
            student = PlatformState.string(call.jsonObject(), "studentId");
        }
        return wordLevels.computeIfAbsent(PlatformState.isBlank(student) ? call.session().account.userId() : student,
                k -> new java.util.LinkedHashMap<>());
    }

    // ---- assets ----

    /** The group's assets of a type that are in the depot, by category (asseParentName). */
    private JsonObject inventory(String groupId, String type) {
        JsonArray list = new JsonArray();
        for (JsonObject a : assets) {
            if (!PlatformState.string(a, "groupId").equals(groupId) || a.get("currentNumber").getAsInt() <= 0
                    || (!PlatformState.isBlank(type) && !type.equals(PlatformState.string(a, "asseType")))) {
                continue;
            }
            String name = PlatformState.string(a, "asseParentName");
            JsonObject category = null;
            for (JsonElement e : list) {
                if (name.equals(PlatformState.string(e.getAsJsonObject(), "categoryName"))) {
                    category = e.getAsJsonObject();
                }
            }
            if (category == null) {
                category = new JsonObject();
                category.addProperty("categoryName", name);
                category.add("inventorys", new JsonArray());
                list.add(category);
            }
            category.getAsJsonArray("inventorys").add(a.deepCopy());
        }
        JsonObject reply = PlatformState.ok();
        reply.add("modelNames", list);
        return reply;
    }

    /**
     * Each assets request (message type 130501) is settled once: a borrow (msgType "4") when carried out (status "5",
     * set by the message state call, 1037), the others as sent. A borrow takes each asked amount of its category out
     * of the depot, as far as the depot holds it, and lists it as borrowed by its borrower; use ("3") and scrap ("5",
     * of the picked inventory row when given) take the amounts out; a return ("2") puts the borrowed rows back;
     * storage ("1") adds the items.
     */
    private void settleBorrows() {
        for (PlatformState.StoredMessage sm : state.messages) {
            JsonObject m = sm.json;
            String kind = PlatformState.string(m, "msgType");
            if (!"130501".equals(PlatformState.string(m, "type")) || "4".equals(kind) && !"5".equals(PlatformState.string(m, "status"))
                    || !lentMessages.add(PlatformState.string(m, "id"))) {
                continue;
            }
            String group = PlatformState.string(m, "groupId");
            JsonObject request = JsonParser.parseString(PlatformState.string(m, "msgJson")).getAsJsonObject();
            for (JsonElement e : PlatformState.array(request, "applys")) {
                JsonObject apply = e.getAsJsonObject();
                if ("2".equals(kind)) {
                    giveBack(group, apply);
                } else if ("1".equals(kind)) {
                    store(group, apply);
                } else {
                    takeOut(m, kind, apply);
                }
            }
        }
    }

    private void takeOut(JsonObject m, String kind, JsonObject apply) {
        int wanted = apply.get("applyAmount").getAsInt();
        String row = PlatformState.string(apply, "inventoryId");
        for (JsonObject a : assets) {
            int n = Math.min(wanted, a.get("currentNumber").getAsInt());
            if (n > 0 && PlatformState.string(a, "groupId").equals(PlatformState.string(m, "groupId"))
                    && PlatformState.string(a, "categoryId").equals(PlatformState.string(apply, "categoryId"))
                    && (PlatformState.isBlank(row) || row.equals(PlatformState.string(a, "id")))) {
                a.addProperty("currentNumber", a.get("currentNumber").getAsInt() - n);
                wanted -= n;
                if ("4".equals(kind)) {
                    JsonObject b = a.deepCopy();
                    b.addProperty("inventoryId", PlatformState.string(a, "id"));
                    b.addProperty("borrowId", PlatformState.string(m, "id"));
                    b.addProperty("applyAmount", n);
                    b.addProperty("userId", PlatformState.string(apply, "userId"));
                    b.addProperty("predictGiveBackTime", PlatformState.string(apply, "predictGiveBackTime"));
                    borrowed.add(b);
                }
            }
        }
    }

    /** A returned row (the app sends the borrowed row's id as borrowId) leaves the borrowed list and is back in the depot. */
    private void giveBack(String group, JsonObject apply) {
        for (JsonObject b : borrowed) {
            if (group.equals(PlatformState.string(b, "groupId"))
                    && PlatformState.string(b, "id").equals(PlatformState.string(apply, "borrowId"))) {
                borrowed.remove(b);
                for (JsonObject a : assets) {
                    if (PlatformState.string(a, "id").equals(PlatformState.string(b, "inventoryId"))) {
                        a.addProperty("currentNumber", a.get("currentNumber").getAsInt() + b.get("applyAmount").getAsInt());
                    }
                }
                return;
            }
        }
    }

    /** A stored item joins the group's row of its category without a serial number, or is a new row of that category. */
    private void store(String group, JsonObject apply) {
        JsonObject like = null;
        long id = 0;
        for (JsonObject a : assets) {
            id = Math.max(id, a.get("id").getAsLong());
            if (group.equals(PlatformState.string(a, "groupId"))
                    && PlatformState.string(a, "categoryId").equals(PlatformState.string(apply, "categoryId"))) {
                like = like == null || PlatformState.isBlank(PlatformState.string(a, "serialNumber")) ? a : like;
            }
        }
        int n = apply.get("applyAmount").getAsInt();
        if (like != null && PlatformState.isBlank(PlatformState.string(apply, "serialNumber"))
                && PlatformState.isBlank(PlatformState.string(like, "serialNumber"))) {
            like.addProperty("currentNumber", like.get("currentNumber").getAsInt() + n);
            like.addProperty("totalNumber", like.get("totalNumber").getAsInt() + n);
        } else if (like != null) {
            JsonObject a = like.deepCopy();
            a.addProperty("id", id + 1);
            a.addProperty("modelName", PlatformState.string(apply, "modelName"));
            a.addProperty("serialNumber", PlatformState.string(apply, "serialNumber"));
            a.addProperty("totalNumber", n);
            a.addProperty("currentNumber", n);
            assets.add(a);
        }
    }

    // ---- approvals ----

    /** A receiver of type "to"; an approval started in the app sends its approvers with their level (sort) alone. */
    private static boolean isApprover(JsonObject receiver) {
        String type = PlatformState.string(receiver, "receiverType");
        return "to".equals(type) || type == null && receiver.has("sort");
    }

    /** The approvers of a message as it keeps them: among its receivers, and among the toUsers the app sent. */
    private static List<JsonObject> approverEntries(JsonObject m) {
        List<JsonObject> list = new ArrayList<>();
        for (String key : new String[]{"receivers", "toUsers"}) {
            for (JsonElement e : PlatformState.array(m, key)) {
                if (isApprover(e.getAsJsonObject())) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    /** The approvers of a message, each with its level (sort) and what it answered. */
    private static JsonArray approvers(JsonObject m) {
        JsonArray list = new JsonArray();
        for (JsonObject r : approverEntries(m)) {
            JsonObject a = new JsonObject();
            a.addProperty("userId", PlatformState.string(r, "userId"));
            a.addProperty("name", PlatformState.string(r, "name"));
            a.addProperty("approveOrder", r.has("sort") ? r.get("sort").getAsInt() : 1);
            a.addProperty("approveStatus", PlatformState.string(r, "approveStatus"));
            a.addProperty("remark", PlatformState.string(r, "remark"));
            list.add(a);
        }
        return list;
    }

    // ---- helpers ----

    /** The member relation of a user in a group, or just the user id when the group does not hold it. */
    private JsonObject relation(String groupNumber, String userId) {
        PlatformState.Group g = state.groups.get(groupNumber);
        PlatformState.Relation r = g == null ? null : PlatformState.relationOf(g, userId);
        if (r != null) {
            return r.info.deepCopy();
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        return o;
    }

    /** The stored message with this id, or null. */
    private JsonObject message(String id) {
        for (PlatformState.StoredMessage m : state.messages) {
            if (id != null && id.equals(PlatformState.string(m.json, "id"))) {
                return m.json;
            }
        }
        return null;
    }

    private static List<JsonObject> ofGroupList(List<JsonObject> list, String groupNumber) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list) {
            if (groupNumber != null && groupNumber.equals(PlatformState.string(o, "groupNumber"))) {
                found.add(o);
            }
        }
        return found;
    }

    private static JsonArray ofGroup(List<JsonObject> list, String groupNumber) {
        JsonArray array = new JsonArray();
        for (JsonObject o : ofGroupList(list, groupNumber)) {
            array.add(o.deepCopy());
        }
        return array;
    }

    private static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (id != null && id.equals(PlatformState.string(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject byUser(JsonArray list, String userId) {
        for (JsonElement e : list) {
            if (userId.equals(PlatformState.string(e.getAsJsonObject(), "userId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}

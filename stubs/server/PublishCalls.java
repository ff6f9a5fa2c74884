// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of publishing (the group's apps, with the
// group list; the school's classes and groups; templates; medals; file upload), answered from PlatformState and this
// part's seed entries (stubs/server/seed-publish.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PublishCalls implements Part {

    private final PlatformState state;
    /** The apps of the groups (seed "groupApps"): id, groupId (the group's number), type, name, sort, url. */
    private final List<JsonObject> groupApps = new ArrayList<>();
    /** The id of each app, by type: an app keeps one id in every group (its first entry's in the seed). */
    private final Map<String, JsonElement> appIds = new HashMap<>();
    /** The groups' settings (seed "groupSettings", MetaData: id, metaType, extension (the group's number), obj the value). */
    private final List<JsonObject> groupSettings = new ArrayList<>();
    /** The users' message templates (seed "templates", TemplateItem: id, userId, appType (the message type), message). */
    private final List<JsonObject> templates = new ArrayList<>();
    /** The medals of each evaluation type (seed "medals": type, id, name, icon). */
    private final List<JsonObject> medals = new ArrayList<>();
    /** The places of the schools that notices and styles are shown at (seed "schoolPlaces": schoolId, id, name, isGroupUser). */
    private final List<JsonObject> schoolPlaces = new ArrayList<>();
    /** The meeting rooms of the groups (seed "meetingAddresses": groupId (the group's number), id, name). */
    private final List<JsonObject> meetingAddresses = new ArrayList<>();
    /** The places the group's staff clock in at (seed "attendanceRules": groupId, type GPS/WIFI/BLE, name, addr, latitude, longitude, limitScope, childType). */
    private final List<JsonObject> attendanceRules = new ArrayList<>();
    private long nextId = 9001;

    PublishCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : PlatformState.array(seed, "groupApps")) {
            groupApps.add(e.getAsJsonObject().deepCopy());
            appIds.putIfAbsent(PlatformState.string(e.getAsJsonObject(), "type"), e.getAsJsonObject().get("id"));
        }
        for (JsonElement e : PlatformState.array(seed, "groupSettings")) {
            groupSettings.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "templates")) {
            templates.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "medals")) {
            medals.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "schoolPlaces")) {
            schoolPlaces.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "meetingAddresses")) {
            meetingAddresses.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "attendanceRules")) {
            attendanceRules.add(e.getAsJsonObject().deepCopy());
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        JsonObject center = appCenter(call);
        if (center != null) {
            return center;
        }
        if (call.is("POST", "/v1/message/send") && "1032".equals(PlatformState.string(call.jsonObject(), "type"))) {
            // a questionnaire: its cards read it, with its expiry, from the message's extension
            JsonObject body = call.jsonObject();
            body.addProperty("extension", PlatformState.string(body, "msgJson"));
            return state.send(call.session(), body);
        }
        if (call.is("GET", "/v1/group/list")) {
            // the group list carries the apps and the settings of the user's groups (GroupResp appRelations, apps
            // and metaDatas); they have no times, so every list gives them all
            PlatformState.Session s = call.session();
            JsonObject reply = state.groupList(s, parseLong(call.param("ts")));
            List<String> numbers = new ArrayList<>();
            for (PlatformState.Group g : state.groups.values()) {
                if (PlatformState.liveRelationOf(g, s.account.userId()) != null) {
                    numbers.add(g.number());
                }
            }
            addApps(reply, s, numbers);
            JsonArray settings = new JsonArray();
            for (JsonObject m : groupSettings) {
                if (numbers.contains(PlatformState.string(m, "extension"))) {
                    settings.add(m.deepCopy());
                }
            }
            reply.add("metaDatas", settings);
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
        if (call.is("GET", "/v1/school/*/app/*/managers")) {
            // request 309: the managers of the app in the school: the teachers (userType 1) of its groups that
            // have the app
            call.session();
            String school = call.arg(0);
            String type = call.arg(1);
            JsonArray managers = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject app : groupApps) {
                PlatformState.Group g = state.groups.get(PlatformState.string(app, "groupId"));
                if (g == null || !type.equals(PlatformState.string(app, "type"))
                        || !(school.equals(PlatformState.string(g.info, "schoolGroupId")) || school.equals(g.number()))) {
                    continue;
                }
                for (PlatformState.Relation r : g.relations) {
                    if ("1".equals(PlatformState.string(r.info, "userType")) && !seen.contains(r.userId())) {
                        seen.add(r.userId());
                        JsonObject m = appInfo(app, r.userId());
                        m.addProperty("name", PlatformState.string(r.info, "name"));
                        managers.add(m);
                    }
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("appManagers", managers);
            reply.add("relations", managers); // request 311 (an app's setting page, AppModuleHelper) reads relations
            return reply;
        }
        if (call.is("GET", "/v1/group/*/userinfos")) {
            // request 316: the group's members of the query type (teacher: userType 2, student: userType 4)
            call.session();
            PlatformState.Group g = state.groups.get(call.arg(0));
            String query = call.param("queryType");
            String userType = "teacher".equals(query) ? "2" : "student".equals(query) ? "4" : query;
            JsonArray relations = new JsonArray();
            for (PlatformState.Relation r : g == null ? new ArrayList<PlatformState.Relation>() : g.relations) {
                if (PlatformState.liveRelationOf(g, r.userId()) == r
                        && (userType == null || userType.equals(PlatformState.string(r.info, "userType")))) {
                    relations.add(r.info.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("relations", relations);
            return reply;
        }
        if (call.is("GET", "/v1/group/*/commend/students")) {
            // request 337 (the member picker of a commendation, 1048): the group's students (userType 4), each
            // with its user id as the member id the commendation is sent to
            call.session();
            PlatformState.Group g = state.groups.get(call.arg(0));
            JsonArray members = new JsonArray();
            for (PlatformState.Relation r : g == null ? new ArrayList<PlatformState.Relation>() : g.relations) {
                if (PlatformState.liveRelationOf(g, r.userId()) == r && "4".equals(PlatformState.string(r.info, "userType"))) {
                    JsonObject m = r.info.deepCopy();
                    m.addProperty("memberId", r.userId());
                    members.add(m);
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("members", members);
            return reply;
        }
        if (call.is("GET", "/v1/school/groups")) {
            // request 323: the groups and the places of the school
            call.session();
            String school = call.param("schoolId");
            JsonArray groups = new JsonArray();
            for (PlatformState.Group g : state.groups.values()) {
                if (school != null && school.equals(PlatformState.string(g.info, "schoolGroupId"))) {
                    groups.add(g.info.deepCopy());
                }
            }
            JsonArray places = new JsonArray();
            for (JsonObject place : schoolPlaces) {
                if (school != null && school.equals(PlatformState.string(place, "schoolId"))) {
                    places.add(place.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("groups", groups);
            reply.add("places", places);
            return reply;
        }
        if (call.is("GET", "/v1/school/*/classes")) {
            // request 270 (the 教室 and 群组 pages of a notice's range, a payment's classes): the classes (type 2) of
            // the school of the group of that id or number, and the school's other groups
            call.session();
            PlatformState.Group g = groupByIdOrNumber(call.arg(0));
            String school = g == null ? null : PlatformState.string(g.info, "schoolGroupId");
            JsonArray classes = new JsonArray();
            JsonArray groups = new JsonArray();
            for (PlatformState.Group of : state.groups.values()) {
                if (school != null && school.equals(PlatformState.string(of.info, "schoolGroupId")) && !school.equals(of.number())) {
                    ("2".equals(PlatformState.string(of.info, "type")) ? classes : groups).add(of.info.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("classes", classes);
            reply.add("groups", groups);
            return reply;
        }
        if (call.is("GET", "/v1/message/input/status")) {
            // request 5634, the time rows of a notice (1006 reads timeFlag, 1051 count): the places of the group's
            // school that notices are shown at, whose display times the rows set; none, no rows
            call.session();
            PlatformState.Group g = groupByIdOrNumber(call.param("groupNumber"));
            int places = 0;
            for (JsonObject place : schoolPlaces) {
                String school = PlatformState.string(place, "schoolId");
                if (g != null && (school.equals(g.number()) || school.equals(PlatformState.string(g.info, "schoolGroupId")))) {
                    places++;
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.addProperty("timeFlag", places > 0 ? 1 : 0);
            reply.addProperty("count", places);
            return reply;
        }
        if (call.is("GET", "/v1/category/apps")) {
            // request 1314 (SelectAppsFragment, the products of a feedback): the apps of the group as categories
            call.session();
            String number = call.param("groupNumber");
            JsonArray categories = new JsonArray();
            for (JsonObject app : groupApps) {
                if (number != null && number.equals(PlatformState.string(app, "groupId"))) {
                    JsonObject c = new JsonObject();
                    c.add("id", app.get("id"));
                    c.addProperty("name", PlatformState.string(app, "name"));
                    c.addProperty("value", PlatformState.string(app, "type"));
                    categories.add(c);
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("categories", categories);
            return reply;
        }
        if (call.is("GET", "/v1/crm/app/members")) {
            // request 3876: the members of the group's app appId, its executors: the group's teachers (userType 1)
            call.session();
            PlatformState.Group g = state.groups.get(String.valueOf(call.param("groupNumber")));
            JsonArray persons = new JsonArray();
            for (JsonObject app : groupApps) {
                if (g != null && g.number().equals(PlatformState.string(app, "groupId"))
                        && PlatformState.string(app, "id").equals(call.param("appId"))) {
                    for (PlatformState.Relation r : g.relations) {
                        if ("1".equals(PlatformState.string(r.info, "userType"))) {
                            persons.add(r.info.deepCopy());
                        }
                    }
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("persons", persons);
            return reply;
        }
        if (call.is("GET", "/v1/message/templates")) {
            JsonObject reply = PlatformState.ok();
            reply.add("templates", templatesOf(call.session(), call.param("type")));
            return reply;
        }
        if (call.is("GET", "/v1/message/templates/count")) {
            JsonObject reply = PlatformState.ok();
            reply.addProperty("templateCount", templatesOf(call.session(), call.param("type")).size());
            return reply;
        }
        if (call.is("POST", "/v1/message/template")) {
            // a template with the id of one of the user's replaces it; else it is added with a new id
            PlatformState.Session s = call.session();
            JsonObject t = call.jsonObject();
            if (PlatformState.isBlank(PlatformState.string(t, "appType"))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "模板类型不能为空");
            }
            t.addProperty("userId", s.account.userId());
            String id = PlatformState.string(t, "id");
            templates.removeIf(o -> id != null && id.equals(PlatformState.string(o, "id"))
                    && s.account.userId().equals(PlatformState.string(o, "userId")));
            if (PlatformState.isBlank(id)) {
                t.addProperty("id", String.valueOf(nextId++));
            }
            t.addProperty("createTime", PlatformState.formatTime(System.currentTimeMillis()));
            templates.add(t);
            JsonObject reply = PlatformState.ok();
            reply.add("template", t.deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/medal/list")) {
            // request 1317: the medals of the type (every one without a type)
            call.session();
            String type = call.param("type");
            JsonArray list = new JsonArray();
            for (JsonObject m : medals) {
                if (PlatformState.isBlank(type) || type.equals(PlatformState.string(m, "type"))) {
                    list.add(m.deepCopy());
                }
            }
            JsonObject data = new JsonObject();
            data.add("medals", list);
            JsonObject reply = PlatformState.ok();
            reply.add("medalData", data);
            return reply;
        }
        if (call.is("POST", "/commons/file/upload")) {
            // multipart: the part "file" is kept; the reply names it by a new id (MediaUploadInfo.result)
            call.session();
            String name = uploadedName(call);
            if (name == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "请选择文件");
            }
            String id = String.valueOf(nextId++);
            JsonObject result = new JsonObject();
            result.addProperty("id", id);
            result.addProperty("fileId", id);
            result.addProperty("remark", name);
            result.addProperty("size", call.bytes().length);
            result.addProperty("url", "/commons/file/download/" + id);
            result.addProperty("uri", "/commons/file/download/" + id);
            result.addProperty("thumbUri", "/commons/file/download/" + id);
            JsonObject reply = PlatformState.ok();
            reply.add("result", result.deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/meeting/addresses")) {
            // request 1296 (SelectMeetingAddressFragment): the group's meeting rooms that no meeting (1040) of the
            // group holds in a time that overlaps startTime..endTime (server time strings, compared as text)
            call.session();
            String number = call.param("groupNumber");
            JsonArray addresses = new JsonArray();
            for (JsonObject room : meetingAddresses) {
                if (number != null && number.equals(PlatformState.string(room, "groupId"))
                        && !meetingHeld(number, PlatformState.string(room, "id"), call.param("startTime"), call.param("endTime"))) {
                    addresses.add(room.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("addresses", addresses);
            return reply;
        }
        if (call.is("GET", "/v1/attendance/rules")) {
            // request 8460 (PublishStaffAttendanceFragment): the group's ways of clocking in, each with its places
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("workAttendanceRollTypes", rollTypes(call.param("groupNumber"), null));
            return reply;
        }
        if (call.is("GET", "/v1/attendance/devices")) {
            // request 8459: the Wi-Fi and Bluetooth places of the school's groups
            call.session();
            JsonArray devices = new JsonArray();
            for (JsonElement t : rollTypes(null, call.param("schoolId"))) {
                if (!"GPS".equals(PlatformState.string(t.getAsJsonObject(), "type"))) {
                    devices.addAll(t.getAsJsonObject().getAsJsonArray("typeList"));
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("data", devices);
            return reply;
        }
        return null;
    }

    /** The attendance rules of the group numbered groupNumber, or of the school's groups, by type (RollType). */
    private JsonArray rollTypes(String groupNumber, String schoolId) {
        JsonArray types = new JsonArray();
        for (JsonObject rule : attendanceRules) {
            PlatformState.Group g = state.groups.get(PlatformState.string(rule, "groupId"));
            if (g == null || (groupNumber != null ? !groupNumber.equals(g.number())
                    : schoolId == null || !schoolId.equals(PlatformState.string(g.info, "schoolGroupId")))) {
                continue;
            }
            JsonObject type = null;
            for (JsonElement t : types) {
                type = PlatformState.string(rule, "type").equals(PlatformState.string(t.getAsJsonObject(), "type")) ? t.getAsJsonObject() : type;
            }
            if (type == null) {
                type = new JsonObject();
                type.addProperty("type", PlatformState.string(rule, "type"));
                type.addProperty("disable", "0");
                type.add("typeList", new JsonArray());
                types.add(type);
            }
            type.getAsJsonArray("typeList").add(rule.deepCopy());
        }
        return types;
    }

    /** Whether a meeting of the group holds the room in a time overlapping start..end. */
    private boolean meetingHeld(String groupNumber, String roomId, String start, String end) {
        for (PlatformState.StoredMessage m : state.messages) {
            if (!"1040".equals(PlatformState.string(m.json, "type")) || !groupNumber.equals(PlatformState.string(m.json, "groupId"))) {
                continue;
            }
            for (JsonElement e : PlatformState.array(m.json, "meetingTimes")) {
                String from = PlatformState.string(e.getAsJsonObject(), "startTime");
                String to = PlatformState.string(e.getAsJsonObject(), "endTime");
                if (roomId.equals(PlatformState.string(e.getAsJsonObject(), "addressId")) && start != null && end != null
                        && from != null && to != null && from.compareTo(end) < 0 && start.compareTo(to) < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's templates of the message type. */
    private JsonArray templatesOf(PlatformState.Session s, String type) {
        JsonArray list = new JsonArray();
        for (JsonObject t : templates) {
            if (s.account.userId().equals(PlatformState.string(t, "userId")) && type != null
                    && type.equals(PlatformState.string(t, "appType"))) {
                list.add(t.deepCopy());
            }
        }
        return list;
    }

    /** The file name of the multipart body's part "file", or null when it has none. */
    private static String uploadedName(Call call) throws IOException {
        String body = new String(call.bytes(), StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"file\"");
        if (part < 0) {
            return null;
        }
        int at = body.indexOf("filename=\"", part);
        int line = body.indexOf("\r\n", part);
        if (at < 0 || (line >= 0 && at > line)) {
            return "file";
        }
        at += "filename=\"".length();
        return new String(body.substring(at, body.indexOf('"', at)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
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
            r.addProperty("displayMode", app.has("displayMode") ? app.get("displayMode").getAsInt() : 1);
            r.add("sort", app.get("sort"));
            r.add("recommend", app.get("recommend")); // the ways messages of the app may be recommended ("1,2")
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
    private JsonObject appInfo(JsonObject app, String userId) {
        JsonObject o = new JsonObject();
        JsonElement id = appIds.get(PlatformState.string(app, "type"));
        o.add("id", id);
        o.addProperty("appId", id.getAsString());
        o.addProperty("type", PlatformState.string(app, "type"));
        o.addProperty("name", PlatformState.string(app, "name"));
        o.add("sort", app.get("sort"));
        o.addProperty("status", "1");
        o.addProperty("displayMode", app.has("displayMode") ? app.get("displayMode").getAsInt() : 1);
        String url = PlatformState.string(app, "url");
        if (url != null) {
            o.addProperty("url", url);
        }
        if (userId != null) {
            o.addProperty("userId", userId);
        }
        return o;
    }

    // ---- The app center of a group (the targets part: AppCenterFragment) ----

    /**
     * GET /v1/group/{groupId}/schoolapps (request 304): the school's apps (each app type of the groups of the group's
     * school, once), and the group's own app relations. POST /v1/group/app/edit (request 284, a manager of the group
     * only): each sent relation {groupId, type, status} adds the school's app of that type to the group, or with status
     * "d" takes it away; the reply carries the group's relations.
     */
    private JsonObject appCenter(Call call) throws IOException {
        if (call.is("GET", "/v1/group/*/schoolapps")) {
            call.session();
            PlatformState.Group g = groupByIdOrNumber(call.arg(0));
            if (g == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "群不存在");
            }
            JsonArray apps = new JsonArray();
            List<String> types = new ArrayList<>();
            for (JsonObject app : schoolApps(g)) {
                if (!types.contains(PlatformState.string(app, "type"))) {
                    types.add(PlatformState.string(app, "type"));
                    apps.add(appInfo(app, null));
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("apps", apps);
            return relationsOf(reply, g);
        }
        if (call.is("POST", "/v1/group/app/edit")) {
            PlatformState.Session s = call.session();
            PlatformState.Group g = null;
            for (JsonElement e : PlatformState.array(call.jsonObject(), "appRelations")) {
                JsonObject sent = e.getAsJsonObject();
                g = groupByIdOrNumber(PlatformState.string(sent, "groupId"));
                PlatformState.Relation manager = g == null ? null : PlatformState.liveRelationOf(g, s.account.userId());
                if (manager == null || !"1".equals(PlatformState.string(manager.info, "rule"))) {
                    return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群管理员");
                }
                String type = PlatformState.string(sent, "type");
                String number = g.number();
                if (sent.has("displayMode")) {
                    // the group's app of that type stays, shown in the display mode sent (AppSwitchFragment)
                    groupApps.stream().filter(app -> number.equals(PlatformState.string(app, "groupId"))
                            && type.equals(PlatformState.string(app, "type"))).forEach(app -> app.add("displayMode", sent.get("displayMode")));
                    continue;
                }
                groupApps.removeIf(app -> number.equals(PlatformState.string(app, "groupId"))
                        && type.equals(PlatformState.string(app, "type")));
                if ("d".equals(PlatformState.string(sent, "status"))) {
                    continue;
                }
                for (JsonObject app : schoolApps(g)) {
                    if (type.equals(PlatformState.string(app, "type"))) {
                        JsonObject added = app.deepCopy();
                        added.addProperty("id", nextId++);
                        added.addProperty("groupId", g.number());
                        groupApps.add(added);
                        break;
                    }
                }
            }
            return g == null ? PlatformState.fail(PlatformState.CODE_FAILED, "群不存在") : relationsOf(PlatformState.ok(), g);
        }
        return null;
    }

    private PlatformState.Group groupByIdOrNumber(String id) {
        for (PlatformState.Group g : state.groups.values()) {
            if (g.number().equals(id) || String.valueOf(id).equals(PlatformState.string(g.info, "id"))) {
                return g;
            }
        }
        return null;
    }

    /** The apps of the groups of g's school (and of the school's own group). */
    private List<JsonObject> schoolApps(PlatformState.Group g) {
        String school = PlatformState.string(g.info, "schoolGroupId");
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject app : groupApps) {
            PlatformState.Group of = state.groups.get(PlatformState.string(app, "groupId"));
            if (of != null && school != null && (school.equals(of.number())
                    || school.equals(PlatformState.string(of.info, "schoolGroupId")))) {
                apps.add(app);
            }
        }
        return apps;
    }

    private JsonObject relationsOf(JsonObject reply, PlatformState.Group g) {
        JsonArray relations = new JsonArray();
        for (JsonObject app : groupApps) {
            if (g.number().equals(PlatformState.string(app, "groupId"))) {
                JsonObject r = appInfo(app, null);
                r.add("id", app.get("id"));
                r.addProperty("groupId", g.number());
                relations.add(r);
            }
        }
        reply.add("appRelations", relations);
        return reply;
    }

    // ---- end of the app center ----

    private static long parseLong(String value) {
        try {
            return value == null || value.isEmpty() ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}

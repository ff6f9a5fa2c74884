// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of groups and classes (group page, info, members, joining, schools, courses, exercises, summaries),
// answered from PlatformState and this part's seed entries (stubs/server/seed-groups.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class GroupCalls implements Part {

    private final PlatformState state;
    /** The schools, as the contact cards the app reads (EduInfo.ContactCard), from the seed's "schoolCards". */
    private final List<JsonObject> schools = new ArrayList<>();
    /** The applications to have a group authenticated by a school (POST /v1/group/auth/apply). */
    final List<JsonObject> authApplies = new ArrayList<>();
    /** The students' records (StudentInfo, by its id: the student's user id), from the seed's "studentRecords". */
    private final List<JsonObject> records = new ArrayList<>();
    /** The positions of each school (schoolId), with the duties ("categorys") under each, from the seed's "schoolPositions". */
    private final List<JsonObject> positions = new ArrayList<>();
    /** Applications of courses to be taught in a class ("courseApplies": id, classGroupNumber, courseGroupNumber, remark, approveStatus). */
    private final List<JsonObject> courseApplies = new ArrayList<>();
    /** The last id given to a member's setting (a duty ...). */
    private long nextSettingId = 9500;

    GroupCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : PlatformState.array(seed, "schoolCards")) {
            schools.add(e.getAsJsonObject());
        }
        for (JsonElement e : PlatformState.array(seed, "studentRecords")) {
            records.add(e.getAsJsonObject());
        }
        for (JsonElement e : PlatformState.array(seed, "schoolPositions")) {
            positions.add(e.getAsJsonObject());
        }
        for (JsonElement e : PlatformState.array(seed, "courseApplies")) {
            courseApplies.add(e.getAsJsonObject().deepCopy());
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/group/*/person/*")) {
            return person(call.session(), call.arg(0), call.arg(1));
        }
        if (call.is("GET", "/v1/student/info")) {
            return studentRecord(call.session(), call.param("contactId"), null);
        }
        if (call.is("POST", "/v1/student/info")) {
            JsonObject info = call.jsonObject().getAsJsonObject("info");
            return studentRecord(call.session(), info == null ? null : PlatformState.string(info, "id"), info);
        }
        if (call.is("GET", "/v1/school/*/positions")) {
            call.session();
            JsonArray list = new JsonArray();
            for (JsonObject position : positions) {
                if (call.arg(0).equals(PlatformState.string(position, "schoolId"))) {
                    list.add(position.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("positions", list);
            return reply;
        }
        if (call.is("POST", "/v1/group/member/update")) {
            JsonElement body = call.json();
            return updateMembers(call.session(), body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray());
        }
        if (call.is("POST", "/v1/message/resource/list")) {
            // the resource messages of a type (a course's teaching designs ...) in the group named, else in the user's groups
            JsonObject body = call.jsonObject();
            JsonObject options = new JsonObject();
            options.addProperty("groupNumber", PlatformState.string(body, "groupNumber"));
            JsonObject reply = state.messageList(call.session(), PlatformState.string(body, "messageType"), options);
            for (JsonElement m : PlatformState.array(reply, "messages")) {
                if (!m.getAsJsonObject().has("readCount")) {
                    // the read receipts are the messages part's; a resource the reply lists has none here
                    m.getAsJsonObject().addProperty("readCount", 0);
                }
            }
            return reply;
        }
        if (call.is("GET", "/v1/course/mine")) {
            return myCourses(call.session());
        }
        if (call.is("GET", "/v1/category/list") && isCourse(state.groups.get(call.param("id")))) {
            return chapters(call.param("id"), call.param("type"));
        }
        if (call.is("GET", "/v1/group/*/apply/*")) {
            return courseApply(call.session(), call.arg(0), call.arg(1), null);
        }
        if (call.is("POST", "/v1/group/approve")) {
            JsonObject relation = call.jsonObject().getAsJsonObject("relation");
            return relation == null ? PlatformState.fail(PlatformState.CODE_FAILED, "申请不存在") : courseApply(call.session(),
                    PlatformState.string(relation, "groupId"), PlatformState.string(relation, "id"), PlatformState.string(relation, "action"));
        }
        if (call.is("POST", "/v1/group/save")) {
            return saveGroups(call.session(), call.jsonObject());
        }
        if (call.is("POST", "/v1/group/relation/save")) {
            return saveRelations(call.session(), call.jsonObject());
        }
        if (call.is("GET", "/v1/group/*") && !"list".equals(call.arg(0))) {
            // A subscription group's page (SubscriberDetailFragment, types 8/9/10) reads the group as a list, "groups".
            PlatformState.Group g = state.groups.get(call.arg(0));
            String type = g == null ? null : PlatformState.string(g.info, "type");
            if ("8".equals(type) || "9".equals(type) || "10".equals(type)) {
                JsonObject reply = state.groupInfo(call.session(), call.arg(0));
                if (reply.has("group")) {
                    JsonArray groups = new JsonArray();
                    groups.add(reply.get("group").deepCopy());
                    reply.add("groups", groups);
                }
                return reply;
            }
        }
        if (call.is("GET", "/v1/school/cards")) {
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("contactCards", copies(schools));
            return reply;
        }
        if (call.is("GET", "/v1/school/*")) {
            call.session();
            JsonObject school = school(call.arg(0));
            if (school == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "学校不存在");
            }
            JsonObject reply = PlatformState.ok();
            reply.add("contactCard", school.deepCopy());
            reply.addProperty("timestamp", System.currentTimeMillis());
            return reply;
        }
        if (call.is("POST", "/v1/group/auth/apply")) {
            return applyAuth(call.session(), call.jsonObject());
        }
        if (call.is("POST", "/v1/group/member/apply")) {
            JsonElement body = call.json();
            return applyMembers(call.session(), body != null && body.isJsonArray() ? body.getAsJsonArray() : new JsonArray());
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
            PlatformState.Group to = id == null ? state.groups.get(PlatformState.string(item, "groupNumber")) : null;
            if (r == null && to != null) {
                // one sent without an id (a CRM client's product manager, type2 6 / 7) names the group's relation of
                // that user and type2: action "1" adds it, "delete" drops it; the client's editors (type "1") may
                group = to;
                for (PlatformState.Relation candidate : group.relations) {
                    if (Objects.equals(item.get("userId"), candidate.info.get("userId")) && Objects.equals(item.get("type2"), candidate.info.get("type2"))) {
                        r = candidate;
                    }
                }
                if (r == null && "1".equals(PlatformState.string(item, "action"))) {
                    r = new PlatformState.Relation();
                    r.info = new JsonObject();
                }
                if (r != null) {
                    item.addProperty("status", "delete".equals(PlatformState.string(item, "action")) ? "d" : "1");
                }
            }
            if (r == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "成员不存在");
            }
            PlatformState.Relation own = PlatformState.liveRelationOf(group, s.account.userId());
            if (own == null || (own != r && !"1".equals(PlatformState.string(own.info, "rule"))
                    && !(to != null && "1".equals(PlatformState.string(own.info, "type"))))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "只有管理员可以操作");
            }
            if (r.info.size() == 0) {
                r.info.addProperty("id", nextId("relations"));
                group.relations.add(r);
            }
            for (String key : item.keySet()) {
                if (!"id".equals(key) && !item.get(key).isJsonNull()) {
                    r.info.add(key, item.get(key));
                }
            }
            if (to != null) {
                PlatformState.fillRelation(r.info, group);
            }
            r.modified = System.currentTimeMillis();
            saved.add(r.info.deepCopy());
        }
        JsonObject reply = PlatformState.ok();
        reply.add("relations", saved);
        return reply;
    }

    /**
     * POST /v1/group/auth/apply (GroupResp "groups"): each names the school group ("groupId", a school card's)
     * that is asked to authenticate, and the group that asks ("groupNumber"); the application is kept as waiting
     * ("identify" 1) for the user, and a group the user manages reads as waiting too.
     */
    private JsonObject applyAuth(PlatformState.Session s, JsonObject body) {
        JsonArray saved = new JsonArray();
        for (JsonElement e : PlatformState.array(body, "groups")) {
            JsonObject item = e.getAsJsonObject();
            if (school(PlatformState.string(item, "groupId")) == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "学校不存在");
            }
            JsonObject apply = item.deepCopy();
            apply.addProperty("identify", "1");
            apply.addProperty("userId", s.account.userId());
            PlatformState.Group asking = state.groups.get(PlatformState.string(item, "groupNumber"));
            PlatformState.Relation own = asking == null ? null : PlatformState.liveRelationOf(asking, s.account.userId());
            if (own != null && "1".equals(PlatformState.string(own.info, "rule"))) {
                asking.info.addProperty("identify", "1");
                asking.modified = System.currentTimeMillis();
            }
            authApplies.add(apply);
            saved.add(apply.deepCopy());
        }
        JsonObject reply = PlatformState.ok();
        reply.add("groups", saved);
        return reply;
    }

    /**
     * GET /v1/group/{class}/apply/{id} (request 295) and POST /v1/group/approve (331, "relation": id, groupId, action):
     * a course's application to be taught in the class (GroupResp "relation": the course's name, the words sent,
     * approveStatus "0" waiting, "1" agreed, "2" refused), for a member of the class or of the course; action "1" or
     * "2" decides a waiting one, by a manager of the class.
     */
    private JsonObject courseApply(PlatformState.Session s, String classNumber, String id, String action) {
        JsonObject apply = null;
        for (JsonObject a : courseApplies) {
            apply = String.valueOf(id).equals(PlatformState.string(a, "id"))
                    && String.valueOf(classNumber).equals(PlatformState.string(a, "classGroupNumber")) ? a : apply;
        }
        PlatformState.Group cls = apply == null ? null : state.groups.get(classNumber);
        PlatformState.Group course = apply == null ? null : state.groups.get(PlatformState.string(apply, "courseGroupNumber"));
        PlatformState.Relation me = cls == null ? null : PlatformState.liveRelationOf(cls, s.account.userId());
        if (course == null || (me == null && PlatformState.liveRelationOf(course, s.account.userId()) == null)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "申请不存在");
        }
        if (action != null) {
            if (me == null || !"1".equals(PlatformState.string(me.info, "rule"))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "只有管理员可以操作");
            }
            if (!"0".equals(PlatformState.string(apply, "approveStatus")) || !("1".equals(action) || "2".equals(action))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "该申请已处理");
            }
            apply.addProperty("approveStatus", action);
        }
        JsonObject relation = apply.deepCopy();
        relation.addProperty("groupId", classNumber);
        relation.addProperty("name", PlatformState.string(course.info, "name"));
        JsonObject reply = PlatformState.ok();
        reply.add("relation", relation);
        reply.add("group", course.info.deepCopy());
        return reply;
    }

    /**
     * POST /v1/group/member/apply (a MemberInfo list): a member with a "groupNumber" joins that group under the
     * name given; one without opens the class its "group" describes (name, type, school) in that school, the
     * user its manager. Either way the user's group list then holds the group.
     */
    private JsonObject applyMembers(PlatformState.Session s, JsonArray members) {
        JsonArray relations = new JsonArray();
        for (JsonElement e : members) {
            JsonObject member = e.getAsJsonObject();
            String name = PlatformState.string(member, "name");
            if (PlatformState.isBlank(name)) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "请输入姓名");
            }
            PlatformState.Group g = state.groups.get(PlatformState.string(member, "groupNumber"));
            JsonObject relation = new JsonObject();
            if (g == null) {
                JsonObject about = member.has("group") ? member.getAsJsonObject("group") : new JsonObject();
                if (PlatformState.isBlank(PlatformState.string(about, "name"))) {
                    return PlatformState.fail(PlatformState.CODE_FAILED, "群不存在");
                }
                g = newGroup(about);
                relation.addProperty("rule", "1");
            } else if (PlatformState.liveRelationOf(g, s.account.userId()) != null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "你已是该群成员");
            }
            relation.addProperty("id", nextId("relations"));
            relation.addProperty("userId", s.account.userId());
            relation.addProperty("name", name);
            relation.addProperty("userType", String.valueOf(s.account.accountType));
            PlatformState.Relation r = PlatformState.relationOf(g, s.account.userId());
            if (r == null) {
                r = new PlatformState.Relation();
                g.relations.add(r);
            }
            r.info = relation;
            PlatformState.fillRelation(r.info, g);
            r.modified = System.currentTimeMillis();
            relations.add(r.info.deepCopy());
        }
        JsonObject reply = PlatformState.ok();
        reply.add("relations", relations);
        return reply;
    }

    /** A new group as "group" of a member application describes it: its name, type, logo and school. */
    private PlatformState.Group newGroup(JsonObject about) {
        PlatformState.Group g = new PlatformState.Group();
        g.info = new JsonObject();
        long id = nextId("groups");
        long number = 200000;
        for (String n : state.groups.keySet()) {
            number = Math.max(number, Long.parseLong(n));
        }
        for (JsonObject school : schools) { // a school card's number is no new group's
            number = Math.max(number, Long.parseLong(PlatformState.string(school, "groupId")));
        }
        g.info.addProperty("id", id);
        g.info.addProperty("groupId", String.valueOf(number + 1));
        g.info.addProperty("name", PlatformState.string(about, "name"));
        g.info.addProperty("type", PlatformState.isBlank(PlatformState.string(about, "type")) ? "2" : PlatformState.string(about, "type"));
        g.info.addProperty("status", "1");
        for (String key : new String[]{"logo", "campusId", "schoolType", "orgType"}) {
            if (about.has(key)) {
                g.info.add(key, about.get(key));
            }
        }
        JsonObject school = school(PlatformState.string(about, "schoolId"));
        if (school != null) {
            g.info.addProperty("parentId", Long.parseLong(PlatformState.string(school, "groupId")));
            g.info.addProperty("schoolId", PlatformState.string(school, "groupId"));
            g.info.addProperty("schoolName", PlatformState.string(school, "name"));
            g.info.addProperty("identify", "1");
        }
        g.modified = System.currentTimeMillis();
        state.groups.put(g.number(), g);
        return g;
    }

    /** GET /v1/group/{n}/person/{userId} (GroupResp "relations"): that member's relation, for a member of the group. */
    private JsonObject person(PlatformState.Session s, String number, String personId) {
        PlatformState.Group g = state.groupOf(number);
        PlatformState.Relation r = g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null ? null
                : PlatformState.liveRelationOf(g, personId);
        if (r == null) {
            return PlatformState.fail(14, "该成员不存在");
        }
        JsonObject relation = r.info.deepCopy();
        PlatformState.fillRelation(relation, g);
        JsonArray relations = new JsonArray();
        relations.add(relation);
        JsonObject reply = PlatformState.ok();
        reply.add("relations", relations);
        return reply;
    }

    /**
     * GET /v1/student/info (StudentInfoResponse "info"): the record of a student who shares a group with the user;
     * POST (StudentInfoRequest "info", update given): its fields replace the record's, and the record comes back.
     */
    private JsonObject studentRecord(PlatformState.Session s, String contactId, JsonObject update) {
        JsonObject record = null;
        for (JsonObject r : records) {
            if (contactId != null && contactId.equals(PlatformState.string(r, "id"))) {
                record = r;
            }
        }
        boolean shared = false;
        for (PlatformState.Group g : state.groups.values()) {
            shared |= PlatformState.liveRelationOf(g, s.account.userId()) != null && PlatformState.liveRelationOf(g, contactId) != null;
        }
        if (record == null || !shared) {
            return PlatformState.fail(14, "学生档案不存在");
        }
        for (String key : update == null ? java.util.Collections.<String>emptySet() : update.keySet()) {
            if (!"id".equals(key) && !update.get(key).isJsonNull()) {
                record.add(key, update.get(key));
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("info", record.deepCopy());
        return reply;
    }

    /**
     * POST /v1/group/member/update (MemberInfo list, by relation id), by a manager of the group or the member: each
     * "metaDatas" item with an id and status "d" is dropped from the member's settings, one without an id is added
     * (in the group's school, "extension"). The reply gives the relation with its settings and, marked "d", those dropped.
     */
    private JsonObject updateMembers(PlatformState.Session s, JsonArray members) {
        JsonObject saved = null;
        for (JsonElement e : members) {
            JsonObject member = e.getAsJsonObject();
            PlatformState.Group g = state.groupOf(PlatformState.string(member, "groupId"));
            PlatformState.Relation r = g == null ? null : PlatformState.liveRelationOf(g, PlatformState.string(member, "userId"));
            PlatformState.Relation own = g == null ? null : PlatformState.liveRelationOf(g, s.account.userId());
            if (r == null || own == null || (own != r && !"1".equals(PlatformState.string(own.info, "rule")))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "只有管理员可以操作");
            }
            JsonArray settings = PlatformState.array(r.info, "metaDatas");
            JsonArray dropped = new JsonArray();
            for (JsonElement m : PlatformState.array(member, "metaDatas")) {
                JsonObject item = m.getAsJsonObject().deepCopy();
                if ("d".equals(PlatformState.string(item, "status"))) {
                    for (int i = settings.size() - 1; i >= 0; i--) {
                        if (PlatformState.string(settings.get(i).getAsJsonObject(), "id").equals(PlatformState.string(item, "id"))) {
                            settings.remove(i);
                        }
                    }
                } else {
                    item.addProperty("id", ++nextSettingId);
                    item.addProperty("extension", PlatformState.string(g.info, "schoolGroupId"));
                    item.addProperty("status", "1");
                    settings.add(item);
                }
                if ("d".equals(PlatformState.string(item, "status"))) {
                    dropped.add(item);
                }
            }
            r.info.add("metaDatas", settings);
            r.modified = System.currentTimeMillis();
            saved = r.info.deepCopy();
            saved.getAsJsonArray("metaDatas").addAll(dropped);
            PlatformState.fillRelation(saved, g);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("relation", saved);
        return reply;
    }

    /** GET /v1/course/mine (GroupResp "groups"): the course groups (type 23) the user is a member of. */
    private JsonObject myCourses(PlatformState.Session s) {
        JsonArray courses = new JsonArray();
        for (PlatformState.Group g : state.groups.values()) {
            if (isCourse(g) && PlatformState.liveRelationOf(g, s.account.userId()) != null) {
                courses.add(g.info.deepCopy());
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("groups", courses);
        return reply;
    }

    /** GET /v1/category/list of a course group (id, its number): the chapters of that course of the type asked. */
    private JsonObject chapters(String number, String type) {
        JsonArray list = new JsonArray();
        for (JsonObject c : state.categories) {
            if (number.equals(PlatformState.string(c, "groupId")) && (type == null || type.equals(PlatformState.string(c, "type")))) {
                list.add(c.deepCopy());
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("categories", list);
        reply.addProperty("timestamp", System.currentTimeMillis());
        return reply;
    }

    private static boolean isCourse(PlatformState.Group g) {
        return g != null && "23".equals(PlatformState.string(g.info, "type"));
    }

    /** One more than the largest "id" of the groups or of the member relations. */
    private long nextId(String of) {
        long max = 0;
        for (PlatformState.Group g : state.groups.values()) {
            if ("groups".equals(of)) {
                max = Math.max(max, g.info.get("id").getAsLong());
            } else {
                for (PlatformState.Relation r : g.relations) {
                    max = Math.max(max, r.info.get("id").getAsLong());
                }
            }
        }
        return max + 1;
    }

    /** The school whose group id or number this is, or null. */
    private JsonObject school(String id) {
        for (JsonObject c : schools) {
            if (id != null && (id.equals(PlatformState.string(c, "groupId")) || id.equals(PlatformState.string(c, "groupNumber")))) {
                return c;
            }
        }
        return null;
    }

    private static JsonArray copies(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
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

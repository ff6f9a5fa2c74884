// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the screens that intents open (pickers, lists, details,
// a card's task, appraisal and practice answers, a push to the campus TV), answered from PlatformState and this part's seed entries
// (stubs/server/seed-targets.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class TargetCalls implements Part {

    private final PlatformState state;
    /** The scores of the members who have answered a practice message ("praxisScores": msgId, userId, score). */
    private final List<JsonObject> praxisScores = new ArrayList<>();
    /** The reports users made of messages (msgId, type, userId, content). */
    private final List<JsonObject> reports = new ArrayList<>();
    /** Applications to join half-open groups ("semiOpenApplies": id, groupNumber, userId, name, remark, approveStatus). */
    private final List<JsonObject> applies = new ArrayList<>();
    /** The campuses of schools ("schoolCampuses": id, groupId, schoolId, name, description). */
    private final List<JsonObject> campuses = new ArrayList<>();
    /** The answers members gave to a practice ("praxisAnswers": msgId, userId, questions: content, answer, rightAnswer). */
    private final List<JsonObject> praxisAnswers = new ArrayList<>();
    /** The appraisals users wrote for an appraisal message (msgId, userId, gradeId: the child, type, content). */
    private final List<JsonObject> appraisals = new ArrayList<>();

    TargetCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : PlatformState.array(seed, "praxisScores")) {
            praxisScores.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "semiOpenApplies")) {
            applies.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "schoolCampuses")) {
            campuses.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "praxisAnswers")) {
            praxisAnswers.add(e.getAsJsonObject().deepCopy());
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/praxis/rank")) {
            call.session();
            return praxisRank(call.param("groupNumber"), call.param("msgId"));
        }
        if (call.is("POST", "/v1/message/report")) {
            return report(call.session(), call.param("msgId"), call.param("type"), call.param("content"));
        }
        if (call.is("GET", "/v1/apply/*")) {
            return apply(call.session(), call.arg(0), null);
        }
        if (call.is("POST", "/v1/group/semiopen/approve")) {
            JsonObject relation = call.jsonObject().getAsJsonObject("relation");
            return apply(call.session(), relation == null ? null : PlatformState.string(relation, "id"),
                    relation == null ? null : PlatformState.string(relation, "action"));
        }
        if (call.is("GET", "/v1/school/*/schools")) {
            call.session();
            JsonArray groups = new JsonArray();
            for (JsonObject c : campuses) {
                if (call.arg(0).equals(PlatformState.string(c, "schoolId"))) {
                    groups.add(c.deepCopy());
                }
            }
            JsonObject reply = PlatformState.ok();
            reply.add("groups", groups);
            return reply;
        }
        if (call.is("GET", "/v1/category/list") && "69".equals(call.param("type"))) {
            // the daily report categories, which the app reads as "data" (request 1280 of type 69)
            call.session();
            JsonObject reply = state.categories("69", call.param("ts") == null ? 0 : Long.parseLong(call.param("ts")));
            reply.add("data", reply.get("categories").deepCopy());
            return reply;
        }
        if (call.is("GET", "/v1/praxis/answers")) {
            call.session();
            return praxisAnswers(call.param("msgId"), call.param("userId"));
        }
        if (call.is("GET", "/v1/group/*/task/*/person")) {
            return taskPerson(call.session(), call.arg(0), call.arg(1));
        }
        if (call.is("GET", "/v1/message/*/evaluation/members")) {
            return appraisees(call.session(), call.arg(0));
        }
        if (call.is("POST", "/v1/message/*/evaluation")) {
            return appraise(call.session(), call.arg(0), call.jsonObject());
        }
        if (call.is("POST", "/v1/message/schooltv")) {
            return pushToSchoolTv(call.session(), call.param("msgId"), call.param("channelId"));
        }
        return null;
    }

    /** Plays message msgId on the campus TV channel channelId: the channel is kept once on the message ("schoolTvChannels"). */
    private JsonObject pushToSchoolTv(PlatformState.Session s, String msgId, String channelId) {
        if (groupOfMessage(s, msgId) == null) {
            return PlatformState.fail(2, "消息不存在");
        }
        if (PlatformState.isBlank(channelId)) {
            return PlatformState.fail(2, "没有校园电视台频道");
        }
        for (PlatformState.StoredMessage m : state.messages) {
            if (msgId.equals(PlatformState.string(m.json, "id"))) {
                JsonArray channels = PlatformState.array(m.json, "schoolTvChannels");
                if (!channels.contains(new com.google.gson.JsonPrimitive(channelId))) {
                    channels.add(channelId);
                }
                m.json.add("schoolTvChannels", channels);
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.addProperty("message", "已推送到校园电视台");
        return reply;
    }

    /** The group of message msgId when the user is a member of it, else null. */
    private PlatformState.Group groupOfMessage(PlatformState.Session s, String msgId) {
        for (PlatformState.StoredMessage m : state.messages) {
            PlatformState.Group g = state.groups.get(PlatformState.string(m.json, "groupId"));
            if (String.valueOf(msgId).equals(PlatformState.string(m.json, "id")) && g != null
                    && PlatformState.liveRelationOf(g, s.account.userId()) != null) {
                return g;
            }
        }
        return null;
    }

    /** The answers userId gave to the practice msgId ("questions"), each marked right ("1") when it is the right answer. */
    private JsonObject praxisAnswers(String msgId, String userId) {
        JsonArray questions = new JsonArray();
        for (JsonObject a : praxisAnswers) {
            if (String.valueOf(msgId).equals(PlatformState.string(a, "msgId")) && String.valueOf(userId).equals(PlatformState.string(a, "userId"))) {
                for (JsonElement e : PlatformState.array(a, "questions")) {
                    JsonObject q = e.getAsJsonObject().deepCopy();
                    q.addProperty("correctResult", String.valueOf(PlatformState.string(q, "answer")).equals(PlatformState.string(q, "rightAnswer")) ? "1" : "0");
                    questions.add(q);
                }
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("questions", questions);
        return reply;
    }

    /** The user's member record ("person") in the group (its id or number) of the task message msgId, with the group's number as groupId. */
    private JsonObject taskPerson(PlatformState.Session s, String groupId, String msgId) {
        PlatformState.Group g = state.groupOf(groupId);
        if (g == null || g != groupOfMessage(s, msgId)) {
            return PlatformState.fail(2, "任务不存在");
        }
        JsonObject person = PlatformState.liveRelationOf(g, s.account.userId()).info.deepCopy();
        PlatformState.fillRelation(person, g);
        JsonObject reply = PlatformState.ok();
        reply.add("person", person);
        return reply;
    }

    /**
     * The students of the appraisal message's group ("relations": name, relationType 4), each named by its user id in
     * groupNumber (the child picker keys its rows by it), evaluateState "1" once the user has appraised that child.
     */
    private JsonObject appraisees(PlatformState.Session s, String msgId) {
        PlatformState.Group g = groupOfMessage(s, msgId);
        if (g == null) {
            return PlatformState.fail(2, "消息不存在");
        }
        JsonArray relations = new JsonArray();
        for (PlatformState.Relation r : g.relations) {
            if ("4".equals(PlatformState.string(r.info, "userType")) && !"d".equals(PlatformState.string(r.info, "status"))) {
                JsonObject o = new JsonObject();
                o.addProperty("userId", r.userId());
                o.addProperty("name", PlatformState.string(r.info, "name"));
                o.addProperty("relationType", "4");
                o.addProperty("groupNumber", r.userId());
                o.addProperty("evaluateState", appraisalOf(msgId, s.account.userId(), r.userId()) == null ? "0" : "1");
                relations.add(o);
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("relations", relations);
        return reply;
    }

    private JsonObject appraisalOf(String msgId, String userId, String gradeId) {
        for (JsonObject a : appraisals) {
            if (msgId.equals(PlatformState.string(a, "msgId")) && userId.equals(PlatformState.string(a, "userId"))
                    && String.valueOf(gradeId).equals(PlatformState.string(a, "gradeId"))) {
                return a;
            }
        }
        return null;
    }

    /** Keeps the user's appraisal (content) of a child (gradeId) for the appraisal message msgId; a second one replaces it. */
    private JsonObject appraise(PlatformState.Session s, String msgId, JsonObject body) {
        if (groupOfMessage(s, msgId) == null) {
            return PlatformState.fail(2, "消息不存在");
        }
        if (PlatformState.isBlank(PlatformState.string(body, "content"))) {
            return PlatformState.fail(2, "请填写评价内容");
        }
        appraisals.remove(appraisalOf(msgId, s.account.userId(), PlatformState.string(body, "gradeId")));
        JsonObject a = body.deepCopy();
        a.addProperty("msgId", msgId);
        a.addProperty("userId", s.account.userId());
        appraisals.add(a);
        JsonObject reply = PlatformState.ok();
        reply.addProperty("message", "评价成功");
        return reply;
    }

    /**
     * An application of a group the user manages (GroupResp.relation: the applicant, their words, approveStatus);
     * with action "1" (agree) or "2" (refuse) a waiting one is decided first, and an agreed applicant joins the group.
     */
    private JsonObject apply(PlatformState.Session s, String applyId, String action) {
        JsonObject apply = null;
        for (JsonObject a : applies) {
            apply = String.valueOf(applyId).equals(PlatformState.string(a, "id")) ? a : apply;
        }
        PlatformState.Group g = apply == null ? null : state.groupOf(PlatformState.string(apply, "groupNumber"));
        PlatformState.Relation me = g == null ? null : PlatformState.liveRelationOf(g, s.account.userId());
        if (me == null || !"1".equals(PlatformState.string(me.info, "rule"))) {
            return PlatformState.fail(2, "申请不存在");
        }
        if (action != null) {
            if (!"0".equals(PlatformState.string(apply, "approveStatus"))) {
                return PlatformState.fail(2, "该申请已处理");
            }
            if (!"1".equals(action) && !"2".equals(action)) {
                return PlatformState.fail(2, "操作无效");
            }
            apply.addProperty("approveStatus", action);
            if ("1".equals(action)) {
                PlatformState.Relation r = new PlatformState.Relation();
                r.info = new JsonObject();
                r.info.addProperty("id", PlatformState.string(apply, "id"));
                r.info.addProperty("userId", PlatformState.string(apply, "userId"));
                r.info.addProperty("name", PlatformState.string(apply, "name"));
                r.info.addProperty("userType", "3");
                PlatformState.fillRelation(r.info, g);
                r.modified = System.currentTimeMillis();
                g.relations.add(r);
            }
        }
        JsonObject relation = apply.deepCopy();
        relation.addProperty("groupId", g.number());
        JsonObject reply = PlatformState.ok();
        reply.add("relation", relation);
        reply.add("group", g.info.deepCopy());
        return reply;
    }

    /** Keeps a user's report of a message of one of the user's groups, once per user and message. */
    private JsonObject report(PlatformState.Session s, String msgId, String type, String content) {
        if (PlatformState.isBlank(content)) {
            return PlatformState.fail(2, "请填写举报原因");
        }
        boolean visible = false;
        for (PlatformState.StoredMessage m : state.messages) {
            PlatformState.Group g = state.groups.get(PlatformState.string(m.json, "groupId"));
            visible |= String.valueOf(msgId).equals(PlatformState.string(m.json, "id")) && g != null
                    && PlatformState.liveRelationOf(g, s.account.userId()) != null;
        }
        if (!visible) {
            return PlatformState.fail(2, "消息不存在");
        }
        for (JsonObject r : reports) {
            if (msgId.equals(PlatformState.string(r, "msgId")) && s.account.userId().equals(PlatformState.string(r, "userId"))) {
                return PlatformState.fail(2, "您已举报过该消息");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("msgId", msgId);
        r.addProperty("type", type);
        r.addProperty("userId", s.account.userId());
        r.addProperty("content", content);
        reports.add(r);
        JsonObject reply = PlatformState.ok();
        reply.addProperty("message", "举报成功");
        return reply;
    }


    /** The members of the group ranked for a practice message: who answered, best score first, then who has not. */
    private JsonObject praxisRank(String groupNumber, String msgId) {
        PlatformState.Group g = state.groupOf(groupNumber);
        if (g == null) {
            return PlatformState.fail(2, "no such group");
        }
        List<JsonObject> answered = new ArrayList<>();
        List<JsonObject> open = new ArrayList<>();
        for (PlatformState.Relation r : g.relations) {
            if ("d".equals(PlatformState.string(r.info, "status"))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("userId", r.userId());
            item.addProperty("name", PlatformState.string(r.info, "name"));
            item.addProperty("avatar", PlatformState.string(r.info, "avatar"));
            Double score = null;
            for (JsonObject s : praxisScores) {
                if (msgId != null && msgId.equals(PlatformState.string(s, "msgId")) && r.userId().equals(PlatformState.string(s, "userId"))) {
                    score = s.get("score").getAsDouble();
                }
            }
            item.addProperty("status", score == null ? "0" : "1");
            item.addProperty("viewable", score == null ? "0" : "1");
            item.addProperty("value", score == null ? "未提交" : (score % 1 == 0 ? String.valueOf(score.longValue()) : String.valueOf(score)) + "分");
            item.addProperty("score", score == null ? -1 : score);
            (score == null ? open : answered).add(item);
        }
        answered.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
        JsonArray items = new JsonArray();
        for (JsonObject o : answered) {
            o.remove("score");
            items.add(o);
        }
        for (JsonObject o : open) {
            o.remove("score");
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        JsonObject reply = PlatformState.ok();
        reply.add("rankData", data);
        return reply;
    }
}

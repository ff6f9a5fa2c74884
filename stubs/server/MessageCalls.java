// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of messages (detail, replies, likes, card actions, notices, recycle box, forward),
// answered from PlatformState and this part's seed entries (stubs/server/seed-messages.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageCalls implements Part {

    private final PlatformState state;
    /** The replies of each message (by message id), oldest first. */
    private final Map<String, List<JsonObject>> replies = new LinkedHashMap<>();
    private long nextReplyId = 9001;
    /** The entries awaiting or past audit ("audits": a message's entry forms, each with its state and name). */
    private final List<JsonObject> audits = new ArrayList<>();
    /** The notices the seed holds ("notices": for a user, in a group, about a message). */
    private final List<JsonObject> notices = new ArrayList<>();
    /** Who has read each message (by message id): the seed's "messageReaders", then each POST /v1/message/read. */
    private final Map<String, Set<String>> readers = new LinkedHashMap<>();

    MessageCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        // settings of the seed's groups the messages jobs rest on (isChat 1: members may reply)
        for (JsonElement e : PlatformState.array(seed, "messageGroupSettings")) {
            PlatformState.Group g = state.groups.get(PlatformState.string(e.getAsJsonObject(), "groupId"));
            for (String key : g == null ? java.util.Collections.<String>emptySet() : e.getAsJsonObject().keySet()) {
                g.info.add(key, e.getAsJsonObject().get(key));
            }
        }
        for (JsonElement e : PlatformState.array(seed, "audits")) {
            audits.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "notices")) {
            notices.add(e.getAsJsonObject().deepCopy());
        }
        for (JsonElement e : PlatformState.array(seed, "messageReaders")) {
            JsonObject o = e.getAsJsonObject();
            readersOf(PlatformState.string(o, "msgId")).add(PlatformState.string(o, "userId"));
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/message/*/readers")) {
            return readers(call.session(), call.arg(0), "1".equals(call.param("read")));
        }
        if (call.is("POST", "/v1/message/read")) {
            return markRead(call.session(), call.param("msgIds"));
        }
        if (call.is("GET", "/v1/message/detail/*")) {
            return detail(call.session(), call.arg(0));
        }
        if (call.is("POST", "/v1/message/*/header")) {
            return header(call.session(), call.arg(0));
        }
        if (call.is("GET", "/v1/message/*/replies")) {
            return replies(call.session(), call.arg(0), call.param("page"));
        }
        if (call.is("POST", "/v1/message/reply")) {
            return reply(call.session(), call.jsonObject());
        }
        if (call.is("POST", "/v1/message/praise")) {
            return praise(call.session(), call.param("msgId"), "1".equals(call.param("praise")));
        }
        if (call.is("GET", "/v1/message/waittodo")) {
            return waitToDo(call.session(), call.param("groupNumber"), call.param("ts"));
        }
        if (call.is("POST", "/v1/message/forward")) {
            return forward(call.session(), call.jsonObject());
        }
        if (call.is("GET", "/v1/audit/states")) {
            return auditStates(call.param("msgId"));
        }
        if (call.is("GET", "/v1/audit/list")) {
            return auditList(call.param("msgId"), call.param("state"), call.param("keyword"));
        }
        if (call.is("POST", "/v1/message/update")) {
            return update(call.session(), call.jsonObject());
        }
        if (call.is("POST", "/v1/message/delete")) {
            return delete(call.session(), call.param("msgId"));
        }
        if (call.is("POST", "/v1/message/state")) {
            return state(call.session(), call.param("msgId"), call.param("action"), call.param("value"));
        }
        return null;
    }

    // ---- notices ----

    /**
     * GET /v1/message/waittodo?groupNumber&ts: the user's notices (of one group when given) newer than ts
     * (ms), each with the fields of the message it is about (title, content, sender, time, type) under
     * its own id, event type, status and extension. ts of the reply is now, for the next call.
     */
    private JsonObject waitToDo(PlatformState.Session s, String groupNumber, String tsText) {
        long ts = tsText == null || tsText.isEmpty() ? 0 : Long.parseLong(tsText);
        JsonArray list = new JsonArray();
        for (JsonObject n : notices) {
            if (!s.account.userId().equals(PlatformState.string(n, "userId"))
                    || !PlatformState.isBlank(groupNumber) && !groupNumber.equals(PlatformState.string(n, "groupId"))
                    || PlatformState.parseTime(PlatformState.string(n, "createTime")) <= ts) {
                continue;
            }
            PlatformState.StoredMessage m = message(s, PlatformState.string(n, "msgId"));
            JsonObject o = new JsonObject();
            if (m != null) {
                for (String key : new String[]{"title", "content", "type", "fromUserName", "fromUserId", "createTime"}) {
                    if (m.json.has(key)) {
                        o.add(key, m.json.get(key));
                    }
                }
            }
            for (String key : n.keySet()) {
                o.add(key, n.get(key));
            }
            list.add(o);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("messages", list);
        reply.addProperty("ts", System.currentTimeMillis());
        return reply;
    }

    // ---- audits of entry messages ----

    /** The audit states (待审核 "0", 已通过 "1", 未通过 "2") of a message's entries, with their counts. */
    private JsonObject auditStates(String msgId) {
        String[][] states = {{"0", "待审核"}, {"1", "已通过"}, {"2", "未通过"}};
        JsonArray list = new JsonArray();
        for (String[] state : states) {
            JsonObject o = new JsonObject();
            o.addProperty("type", state[0]);
            o.addProperty("name", state[1]);
            o.addProperty("count", entries(msgId, state[0], null).size());
            list.add(o);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("list", list);
        return reply;
    }

    /** A message's entries of one state (all when none) whose name holds keyword, as one page. */
    private JsonObject auditList(String msgId, String state, String keyword) {
        JsonArray list = new JsonArray();
        for (JsonObject a : entries(msgId, state, keyword)) {
            JsonObject o = new JsonObject();
            o.addProperty("extensionJson", a.toString());
            o.addProperty("url", PlatformState.string(a, "url"));
            list.add(o);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("list", list);
        reply.addProperty("pageIndex", 1);
        reply.addProperty("pageCount", 0);
        return reply;
    }

    private List<JsonObject> entries(String msgId, String state, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : audits) {
            if (String.valueOf(msgId).equals(PlatformState.string(a, "msgId"))
                    && (PlatformState.isBlank(state) || state.equals(PlatformState.string(a, "state")))
                    && (PlatformState.isBlank(keyword) || String.valueOf(PlatformState.string(a, "name")).contains(keyword))) {
                found.add(a);
            }
        }
        return found;
    }

    // ---- forwarding ----

    /**
     * POST /v1/message/forward: a message of the user's groups (msgId), or a link (msgType "url": the url
     * in extensionType, its title and message type), goes to each of groupIds (the groups' ids or
     * numbers) as a new message of the user; the user must be a member of each.
     */
    private JsonObject forward(PlatformState.Session s, JsonObject body) {
        JsonObject copy;
        String msgId = PlatformState.string(body, "msgId");
        if (!PlatformState.isBlank(msgId)) {
            PlatformState.StoredMessage m = message(s, msgId);
            if (m == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
            }
            copy = new JsonObject();
            for (String key : new String[]{"title", "content", "type", "medias", "extension"}) {
                if (m.json.has(key)) {
                    copy.add(key, m.json.get(key).deepCopy());
                }
            }
            copy.addProperty("sourceMsgId", msgId);
        } else if ("url".equals(PlatformState.string(body, "msgType"))
                && !PlatformState.isBlank(PlatformState.string(body, "extensionType"))) {
            copy = new JsonObject();
            copy.addProperty("title", PlatformState.string(body, "title"));
            copy.addProperty("content", PlatformState.string(body, "title"));
            copy.addProperty("type", PlatformState.string(body, "type"));
            copy.addProperty("msgType", "url");
            copy.addProperty("url", PlatformState.string(body, "extensionType"));
        } else {
            return PlatformState.fail(PlatformState.CODE_FAILED, "没有可转发的内容");
        }
        List<PlatformState.Group> to = new ArrayList<>();
        for (JsonElement e : PlatformState.array(body, "groupIds")) {
            PlatformState.Group g = groupOf(e.getAsString());
            if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
            }
            to.add(g);
        }
        if (to.isEmpty()) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "请选择转发的群");
        }
        long now = System.currentTimeMillis();
        for (PlatformState.Group g : to) {
            state.store(copy.deepCopy(), g, s.account, now);
        }
        return PlatformState.ok();
    }

    /** A group by its id or its number. */
    private PlatformState.Group groupOf(String idOrNumber) {
        for (PlatformState.Group g : state.groups.values()) {
            if (idOrNumber.equals(g.number()) || idOrNumber.equals(PlatformState.string(g.info, "id"))) {
                return g;
            }
        }
        return null;
    }

    // ---- card actions ----

    /** POST /v1/message/update: the sender (or a manager of its group) changes a message; id, group, sender and time stay. */
    private JsonObject update(PlatformState.Session s, JsonObject body) {
        PlatformState.StoredMessage m = message(s, PlatformState.string(body, "id"));
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        if (!mayChange(s, m)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "没有权限");
        }
        for (String key : body.keySet()) {
            if (!KEPT_FIELDS.contains(key)) {
                m.json.add(key, body.get(key));
            }
        }
        m.json.addProperty("modifyTime", PlatformState.formatTime(System.currentTimeMillis()));
        return messagesReply(m);
    }

    /** POST /v1/message/delete: the sender (or a manager of its group) deletes a message; it goes to the sender's recycle box. */
    private JsonObject delete(PlatformState.Session s, String msgId) {
        PlatformState.StoredMessage m = message(s, msgId);
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        if (!mayChange(s, m)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "没有权限");
        }
        state.messages.remove(m);
        return PlatformState.ok();
    }

    /**
     * POST /v1/message/state?msgId&action&value: the user acts on a message; action "8" (executed) marks it
     * handled (status "5"). The reply is the message as it now stands.
     */
    private JsonObject state(PlatformState.Session s, String msgId, String action, String value) {
        PlatformState.StoredMessage m = message(s, msgId);
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        if ("8".equals(action)) {
            m.json.addProperty("status", "5");
        }
        m.json.addProperty("modifyTime", PlatformState.formatTime(System.currentTimeMillis()));
        return messagesReply(m);
    }

    /** Fields an edit leaves as they are. */
    private static final Set<String> KEPT_FIELDS = new LinkedHashSet<>(java.util.Arrays.asList("id", "groupId",
            "groupNumber", "groupName", "userId", "fromUserId", "userName", "fromUserName", "createTime", "status"));

    /** The sender, or a manager (head teacher) of the message's group. */
    private boolean mayChange(PlatformState.Session s, PlatformState.StoredMessage m) {
        String me = s.account.userId();
        if (me.equals(PlatformState.string(m.json, "userId"))) {
            return true;
        }
        PlatformState.Relation r = PlatformState.liveRelationOf(state.groups.get(PlatformState.string(m.json, "groupId")), me);
        return r != null && ("1".equals(PlatformState.string(r.info, "isHeadteacher"))
                || "1".equals(PlatformState.string(r.info, "isManager")));
    }

    private static JsonObject messagesReply(PlatformState.StoredMessage m) {
        JsonArray list = new JsonArray();
        list.add(m.json.deepCopy());
        JsonObject reply = PlatformState.ok();
        reply.add("messages", list);
        return reply;
    }

    // ---- a message's detail, replies and likes ----

    /** GET /v1/message/detail/{id}: the message, with its counts and who liked it. */
    private JsonObject detail(PlatformState.Session s, String msgId) {
        PlatformState.StoredMessage m = message(s, msgId);
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        JsonArray list = new JsonArray();
        list.add(withCounts(m));
        JsonObject reply = PlatformState.ok();
        reply.add("messages", list);
        return reply;
    }

    /** POST /v1/message/{id}/header: the message as its JSON text (MessageResponse.result). */
    private JsonObject header(PlatformState.Session s, String msgId) {
        PlatformState.StoredMessage m = message(s, msgId);
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        JsonObject reply = PlatformState.ok();
        reply.addProperty("result", withCounts(m).toString());
        return reply;
    }

    /** GET /v1/message/{id}/replies?page: a page of its replies, oldest first, with the message (msg). */
    private JsonObject replies(PlatformState.Session s, String msgId, String pageText) {
        PlatformState.StoredMessage m = message(s, msgId);
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        int page = pageText == null || pageText.isEmpty() ? 0 : Integer.parseInt(pageText);
        List<JsonObject> all = repliesOf(msgId);
        JsonArray list = new JsonArray();
        for (int i = page * PlatformState.PAGE_SIZE; i < all.size() && list.size() < PlatformState.PAGE_SIZE; i++) {
            list.add(all.get(i).deepCopy());
        }
        JsonObject reply = PlatformState.ok();
        reply.add("replies", list);
        reply.addProperty("pageIndex", page + 1);
        reply.addProperty("hasMore", all.size() > (page + 1) * PlatformState.PAGE_SIZE ? 1 : 0);
        reply.add("msg", withCounts(m));
        return reply;
    }

    /** POST /v1/message/reply: a reply (parentId, content) to a message of the user's groups, by the user. */
    private JsonObject reply(PlatformState.Session s, JsonObject body) {
        String msgId = PlatformState.string(body, "parentId");
        PlatformState.StoredMessage m = message(s, msgId);
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        if (PlatformState.isBlank(PlatformState.string(body, "content"))) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "回复内容不能为空");
        }
        JsonObject r = body.deepCopy();
        r.addProperty("id", nextReplyId++);
        long userId = Long.parseLong(s.account.userId());
        r.addProperty("fromUserId", userId);
        r.addProperty("userId", userId);
        r.addProperty("fromUserName", s.account.name());
        r.addProperty("createTime", PlatformState.formatTime(System.currentTimeMillis()));
        r.addProperty("praiseCount", 0);
        repliesOf(msgId).add(r);
        m.json.addProperty("replyCount", repliesOf(msgId).size());
        JsonArray list = new JsonArray();
        list.add(r.deepCopy());
        JsonObject reply = PlatformState.ok();
        reply.add("replies", list);
        reply.add("msg", withCounts(m));
        return reply;
    }

    /** POST /v1/message/praise?msgId&praise=1|0: the user likes the message, or no longer does. */
    private JsonObject praise(PlatformState.Session s, String msgId, boolean liked) {
        PlatformState.StoredMessage m = message(s, msgId);
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        JsonArray praises = PlatformState.array(m.json, "praises");
        for (int i = praises.size() - 1; i >= 0; i--) {
            if (s.account.userId().equals(PlatformState.string(praises.get(i).getAsJsonObject(), "targetId"))) {
                praises.remove(i);
            }
        }
        if (liked) {
            JsonObject p = new JsonObject();
            p.addProperty("targetId", s.account.userId());
            p.addProperty("name", s.account.name());
            praises.add(p);
        }
        m.json.add("praises", praises);
        m.json.addProperty("praiseCount", praises.size());
        JsonObject reply = PlatformState.ok();
        reply.add("praises", praises.deepCopy());
        return reply;
    }

    /** A copy of the message, with its reply and like counts (replyCount, praiseCount, praises) as they stand. */
    private static JsonObject withCounts(PlatformState.StoredMessage m) {
        return m.json.deepCopy();
    }

    private List<JsonObject> repliesOf(String msgId) {
        List<JsonObject> list = replies.get(msgId);
        if (list == null) {
            list = new ArrayList<>();
            replies.put(msgId, list);
        }
        return list;
    }

    // ---- who has read a message ----

    /** The members of the message's group but its sender who have (read) or have not read it. */
    private JsonObject readers(PlatformState.Session s, String msgId, boolean read) {
        PlatformState.StoredMessage m = message(s, msgId);
        if (m == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        PlatformState.Group g = state.groups.get(PlatformState.string(m.json, "groupId"));
        String sender = PlatformState.string(m.json, "userId");
        Set<String> done = readersOf(msgId);
        JsonArray list = new JsonArray();
        for (PlatformState.Relation r : g.relations) {
            if ("d".equals(PlatformState.string(r.info, "status")) || r.userId().equals(sender)) {
                continue;
            }
            if (done.contains(r.userId()) == read) {
                list.add(r.info.deepCopy());
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("relations", list);
        return reply;
    }

    /** POST /v1/message/read: the user has read the messages msgIds (a comma list). */
    private JsonObject markRead(PlatformState.Session s, String msgIds) {
        for (String id : msgIds == null ? new String[0] : msgIds.split(",")) {
            if (message(s, id.trim()) != null) {
                readersOf(id.trim()).add(s.account.userId());
            }
        }
        return PlatformState.ok();
    }

    private Set<String> readersOf(String msgId) {
        Set<String> set = readers.get(msgId);
        if (set == null) {
            set = new LinkedHashSet<>();
            readers.put(msgId, set);
        }
        return set;
    }

    // ---- messages ----

    /** The stored message msgId of one of the user's groups; null when there is none. */
    private PlatformState.StoredMessage message(PlatformState.Session s, String msgId) {
        for (PlatformState.StoredMessage m : state.messages) {
            if (String.valueOf(msgId).equals(PlatformState.string(m.json, "id"))) {
                PlatformState.Group g = state.groups.get(PlatformState.string(m.json, "groupId"));
                return g != null && PlatformState.liveRelationOf(g, s.account.userId()) != null ? m : null;
            }
        }
        return null;
    }
}

// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of messages (detail, replies, likes, card actions, notices, recycle box, forward),
// answered from PlatformState and this part's seed entries (stubs/server/seed-messages.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class MessageCalls implements Part {

    private final PlatformState state;
    /** Who has read each message (by message id): the seed's "messageReaders", then each POST /v1/message/read. */
    private final Map<String, Set<String>> readers = new LinkedHashMap<>();

    MessageCalls(PlatformState state, JsonObject seed) {
        this.state = state;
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
        return null;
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

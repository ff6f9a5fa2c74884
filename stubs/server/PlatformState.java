// Stand-in for the school platform server's data (the part of its API that stubs/server/PlatformServer
// serves): accounts, sessions, groups, memberships and messages, seeded from stubs/server/seed.json and kept
// in memory while the server runs. Every answer is built from this state; what a call stores, a later call
// reads.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The rules of the calls: who may log in, which session a token belongs to, which groups a user sees and
 * which messages. Replies are JSON objects with the keys the app's data beans read (BaseResp: code 1 is
 * success, any other code a failure shown with its message).
 */
public class PlatformState {

    public static final int CODE_OK = 1;
    /** A failed call the app shows with its message (no such group, not a member, nothing to send). */
    public static final int CODE_FAILED = 2;
    /** No valid session token: the app logs the user out. */
    public static final int CODE_FORCE_LOGOUT = 17;
    /** Wrong account or password (LoginResp.PASSWORD_ERROR). */
    public static final int CODE_PASSWORD_ERROR = 27;

    /** Message-list state: older messages are left; none are left. */
    public static final int STATE_MORE = 1;
    public static final int STATE_NO_MORE = 0;

    /** Messages per page of the message list. */
    static final int PAGE_SIZE = 20;
    /** Members a search answers with at most; hasMoreUser counts the rest. */
    static final int SEARCH_USERS = 3;
    /** Seconds a session token is announced to last (ThirdPartLoginResp.expiresIn). */
    static final int TOKEN_EXPIRES = 7200;

    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** A login account of the seed and the user it belongs to. */
    static class Account {
        String account;
        String password;
        String id;
        int accountType;
        JsonObject userInfo;

        String userId() {
            return string(userInfo, "userId");
        }

        String name() {
            return string(userInfo, "name");
        }
    }

    /** A logged-in session: its token and the refresh token that can replace it. */
    static class Session {
        String token;
        String refreshToken;
        Account account;
        long createdAt;
    }

    /** A group, its member relations and its messages, each kept as the JSON the app reads. */
    static class Group {
        JsonObject info;
        long modified;
        final List<Relation> relations = new ArrayList<>();

        String number() {
            return string(info, "groupId");
        }
    }

    static class Relation {
        JsonObject info;
        long modified;

        String userId() {
            return string(info, "userId");
        }
    }

    static class StoredMessage {
        JsonObject json;
        long time;
        long seq;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, Session> refreshTokens = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<StoredMessage> messages = new ArrayList<>();
    final List<JsonObject> categories = new ArrayList<>();
    /** When the seed's categories were made (the server's start). */
    private final long categoriesModified;

    private long nextMessageId = 1;
    private long nextSeq = 1;

    /** The address the login reply gives as business and file server ("host:port"). */
    private String serverAddress;

    PlatformState(JsonObject seed) {
        long now = System.currentTimeMillis();
        for (JsonElement e : array(seed, "accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.account = string(o, "account");
            a.password = string(o, "password");
            a.id = string(o, "id");
            a.accountType = o.has("accountType") ? o.get("accountType").getAsInt() : 0;
            a.userInfo = o.has("userInfo") ? o.getAsJsonObject("userInfo") : new JsonObject();
            accounts.put(a.account, a);
        }
        for (JsonElement e : array(seed, "groups")) {
            Group g = new Group();
            g.info = e.getAsJsonObject().deepCopy();
            if (!g.info.has("status")) {
                g.info.addProperty("status", "1");
            }
            g.modified = now;
            groups.put(g.number(), g);
        }
        for (JsonElement e : array(seed, "relations")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            Group g = groups.get(string(o, "groupId"));
            if (g == null) {
                continue;
            }
            Relation r = new Relation();
            r.info = o;
            fillRelation(r.info, g);
            r.modified = now;
            g.relations.add(r);
        }
        for (JsonElement e : array(seed, "messages")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            Group g = groups.get(string(o, "groupId"));
            if (g == null) {
                continue;
            }
            long time = parseTime(string(o, "createTime"));
            if (time < 0) {
                time = now;
            }
            Account sender = accountOfUser(string(o, "userId"));
            store(o, g, sender, time);
        }
        for (JsonElement e : array(seed, "categories")) {
            categories.add(e.getAsJsonObject().deepCopy());
        }
        categoriesModified = now;
    }

    synchronized void setServerAddress(String hostAndPort) {
        this.serverAddress = hostAndPort;
    }

    // ---- accounts and sessions ----

    /** POST /v1/user/login: the account and password (headers "account" and "accessToken"). */
    synchronized JsonObject login(String account, String password) {
        Account a = account == null ? null : accounts.get(account);
        if (a == null || password == null || !password.equals(a.password)) {
            return fail(CODE_PASSWORD_ERROR, "账号或密码错误");
        }
        Session s = newSession(a);
        JsonObject reply = loginReply(s);
        reply.addProperty("message", "登录成功");
        return reply;
    }

    /** The session of a token, or null when the token is unknown or logged out. */
    synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** GET /v1/user/info: the current user's login data, as the login gave it. */
    synchronized JsonObject loginInfo(Session s) {
        return loginReply(s);
    }

    /**
     * POST /v1/user/token/refresh: a refresh token this server gave, or a live session token, buys a new
     * session token; the refresh token is used up. The old session token stays valid until logout.
     */
    synchronized JsonObject refreshToken(String refreshToken) {
        Session old = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (old == null && refreshToken != null) {
            old = sessions.get(refreshToken);
        }
        if (old == null) {
            return fail(CODE_FORCE_LOGOUT, "登录已失效，请重新登录");
        }
        Session s = newSession(old.account);
        JsonObject reply = ok();
        reply.addProperty("accessToken", s.token);
        reply.addProperty("refreshToken", s.refreshToken);
        reply.addProperty("expiresIn", TOKEN_EXPIRES);
        reply.addProperty("createdAt", s.createdAt);
        reply.addProperty("userId", Long.parseLong(s.account.userId()));
        return reply;
    }

    /** POST /v1/user/logout: the session's token and refresh token stop working. */
    synchronized JsonObject logout(Session s) {
        sessions.remove(s.token);
        refreshTokens.remove(s.refreshToken);
        return ok();
    }

    private Session newSession(Account a) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.refreshToken = UUID.randomUUID().toString().replace("-", "");
        s.account = a;
        s.createdAt = System.currentTimeMillis();
        sessions.put(s.token, s);
        refreshTokens.put(s.refreshToken, s);
        return s;
    }

    private JsonObject loginReply(Session s) {
        Account a = s.account;
        JsonObject userInfo = a.userInfo.deepCopy();
        JsonObject userData = new JsonObject();
        userData.addProperty("id", a.id);
        userData.addProperty("tokenId", s.token);
        userData.addProperty("accountType", a.accountType);
        userData.addProperty("accountStatus", "1");
        userData.add("userInfo", userInfo);
        if (serverAddress != null) {
            userData.add("businessServer", serverInfo());
            userData.add("fileServer", serverInfo());
        }
        JsonObject account = new JsonObject();
        account.addProperty("account", a.account);
        account.addProperty("id", Long.parseLong(a.id));
        account.addProperty("userid", a.userId());
        account.addProperty("type", String.valueOf(a.accountType));
        account.addProperty("status", "1");

        JsonObject reply = ok();
        reply.addProperty("isVistor", false);
        reply.add("account", account);
        reply.add("userData", userData);
        return reply;
    }

    private JsonObject serverInfo() {
        JsonObject o = new JsonObject();
        o.addProperty("protocol", "http");
        o.addProperty("uri", serverAddress);
        o.addProperty("type", 1);
        return o;
    }

    // ---- groups ----

    /**
     * GET /v1/group/list: the user's groups and the user's own relation in each. With ts 0 every group;
     * else only what changed after ts (a group the user has left comes with status "d"). The reply's ts
     * is the time of this answer, for the next call.
     */
    synchronized JsonObject groupList(Session s, long ts) {
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        JsonArray relations = new JsonArray();
        for (Group g : groups.values()) {
            Relation own = relationOf(g, s.account.userId());
            if (own == null) {
                continue;
            }
            boolean left = "d".equals(string(own.info, "status"));
            if (ts == 0 ? left : Math.max(g.modified, own.modified) <= ts) {
                continue;
            }
            JsonObject info = g.info.deepCopy();
            if (left) {
                info.addProperty("status", "d");
            }
            list.add(info);
            relations.add(own.info.deepCopy());
        }
        JsonObject reply = ok();
        reply.add("groups", list);
        reply.add("relations", relations);
        reply.addProperty("ts", now);
        return reply;
    }

    /** GET /v1/group/{groupId}: one of the user's groups, with the user's relation in it. */
    synchronized JsonObject groupInfo(Session s, String number) {
        Group g = groups.get(number);
        Relation own = g == null ? null : liveRelationOf(g, s.account.userId());
        if (own == null) {
            return g == null ? fail(CODE_FAILED, "群不存在") : fail(CODE_FAILED, "你不是该群成员");
        }
        JsonObject reply = ok();
        reply.add("group", g.info.deepCopy());
        reply.add("relation", own.info.deepCopy());
        return reply;
    }

    /** GET /v1/group/find/{groupId}: any group by its number, for a user who may not be in it. */
    synchronized JsonObject findGroup(String number) {
        Group g = groups.get(number);
        if (g == null || "d".equals(string(g.info, "status"))) {
            return fail(CODE_FAILED, "群不存在");
        }
        JsonObject reply = ok();
        reply.add("group", g.info.deepCopy());
        return reply;
    }

    /**
     * GET /v1/group/{groupId}/members: the member relations of one of the user's groups, those of one
     * userType when it is given, and only those changed after ts when ts is not 0.
     */
    synchronized JsonObject members(Session s, String number, String userType, long ts) {
        Group g = groups.get(number);
        if (g == null) {
            return fail(CODE_FAILED, "群不存在");
        }
        if (liveRelationOf(g, s.account.userId()) == null) {
            return fail(CODE_FAILED, "你不是该群成员");
        }
        long now = System.currentTimeMillis();
        JsonArray list = new JsonArray();
        for (Relation r : g.relations) {
            if (userType != null && !userType.isEmpty() && !userType.equals(string(r.info, "userType"))) {
                continue;
            }
            if (ts == 0 ? "d".equals(string(r.info, "status")) : r.modified <= ts) {
                continue;
            }
            list.add(r.info.deepCopy());
        }
        JsonObject reply = ok();
        reply.add("relations", list);
        // GroupMembersFragment reads them as "members" (GroupResp.getMembers).
        reply.add("members", list.deepCopy());
        reply.addProperty("ts", now);
        return reply;
    }

    /** A group by its number, else by its id (some screens send the one, some the other). */
    Group groupOf(String numberOrId) {
        Group g = numberOrId == null ? null : groups.get(numberOrId);
        for (Group other : groups.values()) {
            if (g == null && numberOrId != null && numberOrId.equals(string(other.info, "id"))) {
                g = other;
            }
        }
        return g;
    }

    static Relation relationOf(Group g, String userId) {
        for (Relation r : g.relations) {
            if (userId != null && userId.equals(r.userId())) {
                return r;
            }
        }
        return null;
    }

    static Relation liveRelationOf(Group g, String userId) {
        Relation r = relationOf(g, userId);
        if (r == null || "d".equals(string(r.info, "status")) || "d".equals(string(g.info, "status"))) {
            return null;
        }
        return r;
    }

    static void fillRelation(JsonObject o, Group g) {
        o.addProperty("groupId", g.number());
        o.addProperty("groupNumber", g.number());
        if (!o.has("groupName")) {
            o.addProperty("groupName", string(g.info, "name"));
        }
        if (!o.has("type") && g.info.has("type")) {
            o.addProperty("type", string(g.info, "type"));
        }
        if (!o.has("status")) {
            o.addProperty("status", "1");
        }
    }

    // ---- categories ----

    /**
     * GET /v1/category/list: the categories of a type (every one without a type), e.g. the discover
     * screen's course tags, type "course_tag_list", each naming in its value the message type it lists.
     * With ts 0 all of them; else only those changed after ts. The app reads such a list as "categories",
     * and the course tags as "tags": the reply gives it under both.
     */
    synchronized JsonObject categories(String type, long ts) {
        JsonArray list = new JsonArray();
        for (JsonObject c : categories) {
            if ((isBlank(type) || type.equals(string(c, "type"))) && (ts == 0 || categoriesModified > ts)) {
                list.add(c.deepCopy());
            }
        }
        JsonObject reply = ok();
        reply.add("categories", list);
        reply.add("tags", list.deepCopy());
        reply.addProperty("timestamp", System.currentTimeMillis());
        return reply;
    }

    // ---- messages ----

    /**
     * POST /v1/message/send: stores the message in each group it names (groupNumbers, a comma list, else
     * groupNumber, else groupId); the user must be a member of each. The server sets the id, the sender
     * and the times; the rest of the body is kept as sent. The reply lists the stored messages.
     */
    synchronized JsonObject send(Session s, JsonObject body) {
        String targets = string(body, "groupNumbers");
        if (targets == null || targets.isEmpty()) {
            targets = string(body, "groupNumber");
        }
        if (targets == null || targets.isEmpty()) {
            targets = string(body, "groupId");
        }
        if (targets == null || targets.isEmpty()) {
            return fail(CODE_FAILED, "请选择发送的群");
        }
        if (isBlank(string(body, "content")) && isBlank(string(body, "title"))
                && !(body.has("medias") && body.get("medias").isJsonArray() && body.getAsJsonArray("medias").size() > 0)) {
            return fail(CODE_FAILED, "消息内容不能为空");
        }
        List<Group> to = new ArrayList<>();
        for (String number : targets.split(",")) {
            number = number.trim();
            if (number.isEmpty()) {
                continue;
            }
            Group g = groupOf(number);
            if (g == null) {
                return fail(CODE_FAILED, "群不存在");
            }
            if (liveRelationOf(g, s.account.userId()) == null) {
                return fail(CODE_FAILED, "你不是该群成员");
            }
            if (!to.contains(g)) {
                to.add(g);
            }
        }
        if (to.isEmpty()) {
            return fail(CODE_FAILED, "请选择发送的群");
        }
        long now = System.currentTimeMillis();
        JsonArray stored = new JsonArray();
        for (Group g : to) {
            JsonObject m = body.deepCopy();
            m.remove("id");
            stored.add(store(m, g, s.account, now).json.deepCopy());
        }
        JsonObject reply = ok();
        reply.addProperty("message", "发送成功");
        reply.add("messages", stored);
        return reply;
    }

    StoredMessage store(JsonObject m, Group g, Account sender, long time) {
        long id = m.has("id") && !m.get("id").isJsonNull() ? m.get("id").getAsLong() : nextMessageId;
        nextMessageId = Math.max(nextMessageId, id + 1);
        String createTime = formatTime(time);
        m.addProperty("id", id);
        m.addProperty("groupId", g.number());
        m.addProperty("groupNumber", g.number());
        m.addProperty("groupName", string(g.info, "name"));
        m.addProperty("createTime", createTime);
        m.addProperty("modifyTime", createTime);
        m.addProperty("status", "1");
        if (sender != null) {
            long userId = Long.parseLong(sender.userId());
            m.addProperty("userId", userId);
            m.addProperty("fromUserId", userId);
            m.addProperty("userName", sender.name());
            m.addProperty("fromUserName", sender.name());
            String avatar = string(sender.userInfo, "avatar");
            if (avatar != null) {
                m.addProperty("userAvatar", avatar);
                m.addProperty("fromUserAvatar", avatar);
            }
        }
        StoredMessage sm = new StoredMessage();
        sm.json = m;
        sm.time = time;
        sm.seq = nextSeq++;
        messages.add(sm);
        return sm;
    }

    /**
     * POST /v1/message/list: messages of the user's groups, newest first; of one group when the options
     * name it (groupNumber, matched against the message key that groupKey names, groupId by default);
     * of one category when it is given (matched against the message's type or categoryId); of one app when
     * the options' subject names it (a message that names its app, by subject or appId, names that one). direction
     * "up" with a startTime gives the page older than startTime, "down" with a startTime what is newer;
     * without a startTime the newest page. total counts every message that matches; state tells whether
     * older ones are left.
     */
    synchronized JsonObject messageList(Session s, String category, JsonObject options) {
        String userId = s.account.userId();
        String number = options == null ? null : string(options, "groupNumber");
        String groupKey = options == null ? null : string(options, "groupKey");
        if (isBlank(groupKey)) {
            groupKey = "groupId";
        }
        String direction = options == null ? null : firstOf(options, "direction", "extensionType");
        long start = options == null ? -1 : parseTime(firstOf(options, "startTime", "createTime"));
        String subject = string(options, "subject");

        List<StoredMessage> matching = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            StoredMessage m = messages.get(i);
            Group g = groups.get(string(m.json, "groupId"));
            if (g == null || liveRelationOf(g, userId) == null) {
                continue;
            }
            if (!isBlank(number) && !number.equals(string(m.json, groupKey))) {
                continue;
            }
            if (!isBlank(category) && !category.equals(string(m.json, "type"))
                    && !category.equals(string(m.json, "categoryId"))) {
                continue;
            }
            String app = firstOf(m.json, "subject", "appId");
            if (!isBlank(subject) && !isBlank(app) && !subject.equals(app)) {
                continue;
            }
            matching.add(m);
        }
        matching.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.seq, a.seq));

        List<StoredMessage> page = new ArrayList<>();
        boolean more = false;
        for (StoredMessage m : matching) {
            if (start >= 0 && "up".equals(direction) && m.time >= start) {
                continue;
            }
            if (start >= 0 && !"up".equals(direction) && m.time <= start) {
                continue;
            }
            if (page.size() == PAGE_SIZE) {
                more = true;
                break;
            }
            page.add(m);
        }
        if (!more && !"up".equals(direction) && !page.isEmpty()) {
            // a newest page: older messages are left when the page does not reach the oldest one
            more = matching.get(matching.size() - 1) != page.get(page.size() - 1);
        }
        JsonArray list = new JsonArray();
        for (StoredMessage m : page) {
            list.add(m.json.deepCopy());
        }
        JsonObject reply = ok();
        reply.add("messages", list);
        reply.addProperty("total", matching.size());
        reply.addProperty("state", more ? STATE_MORE : STATE_NO_MORE);
        return reply;
    }

    /**
     * GET /v1/message/search: in the user's groups (the one numbered groupNumber when given), the
     * messages whose title or content holds keyword, newest first, page page of PAGE_SIZE, and the
     * first SEARCH_USERS members whose name or mobile holds it (one row per user). hasMoreMsg and
     * hasMoreUser count what is left beyond those. type 6 finds the messages with files (a "file"
     * media or attachments), the keyword then being optional; type 1 those that hold it as a topic, #keyword#.
     */
    synchronized JsonObject search(Session s, String keyword, String groupNumber, int page, String type) {
        boolean files = "6".equals(type);
        String word = "1".equals(type) ? "#" + keyword + "#" : keyword;
        if (isBlank(keyword) && !files) {
            return fail(CODE_FAILED, "请输入关键字");
        }
        String userId = s.account.userId();
        List<StoredMessage> found = new ArrayList<>();
        for (StoredMessage m : messages) {
            Group g = groups.get(string(m.json, "groupId"));
            if (g == null || liveRelationOf(g, userId) == null
                    || (!isBlank(groupNumber) && !groupNumber.equals(g.number()))) {
                continue;
            }
            if ((isBlank(keyword) || contains(string(m.json, "title"), word) || contains(string(m.json, "content"), word))
                    && (!files || hasFile(m.json))) {
                found.add(m);
            }
        }
        found.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.seq, a.seq));
        int from = Math.max(page, 0) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
            list.add(found.get(i).json.deepCopy());
        }

        JsonArray users = new JsonArray();
        List<String> seen = new ArrayList<>();
        int moreUsers = 0;
        for (Group g : groups.values()) {
            if (isBlank(keyword) || liveRelationOf(g, userId) == null || (!isBlank(groupNumber) && !groupNumber.equals(g.number()))) {
                continue;
            }
            for (Relation r : g.relations) {
                if ("d".equals(string(r.info, "status")) || seen.contains(r.userId())
                        || !(contains(string(r.info, "name"), keyword) || contains(string(r.info, "mobile"), keyword))) {
                    continue;
                }
                seen.add(r.userId());
                if (users.size() < SEARCH_USERS) {
                    users.add(r.info.deepCopy());
                } else {
                    moreUsers++;
                }
            }
        }
        JsonObject reply = ok();
        reply.add("messages", list);
        reply.add("relations", users);
        reply.addProperty("total", found.size());
        reply.addProperty("totalCount", found.size());
        reply.addProperty("hasMoreMsg", Math.max(0, found.size() - (from + PAGE_SIZE)));
        // the search screens stop loading more on status 0 (the last page)
        reply.addProperty("status", found.size() > from + PAGE_SIZE ? STATE_MORE : STATE_NO_MORE);
        reply.addProperty("hasMoreUser", moreUsers);
        return reply;
    }

    private static boolean hasFile(JsonObject message) {
        for (JsonElement media : array(message, "medias")) {
            if (media.isJsonObject() && "file".equals(string(media.getAsJsonObject(), "type"))) {
                return true;
            }
        }
        return array(message, "attachments").size() > 0;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    Account accountOfUser(String userId) {
        for (Account a : accounts.values()) {
            if (userId != null && userId.equals(a.userId())) {
                return a;
            }
        }
        return null;
    }

    // ---- JSON and time helpers ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", CODE_OK);
        return o;
    }

    static JsonObject fail(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    static String string(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String firstOf(JsonObject o, String key, String otherKey) {
        String v = string(o, key);
        return isBlank(v) ? string(o, otherKey) : v;
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static String formatTime(long time) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date(time));
    }

    /** A time as the app sends it: milliseconds, or "yyyy-MM-dd HH:mm:ss" (with or without ".SSS"); -1 if none. */
    static long parseTime(String value) {
        if (isBlank(value)) {
            return -1;
        }
        String v = value.trim();
        if (v.matches("\\d{10,}")) {
            return Long.parseLong(v);
        }
        for (String pattern : new String[]{TIME_PATTERN + ".SSS", TIME_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            try {
                Date d = f.parse(v);
                if (d != null) {
                    return d.getTime();
                }
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return -1;
    }
}

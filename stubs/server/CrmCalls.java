// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of CRM (clients, their summary and message lists, a user's exit from a client, channels, projects, work orders, contracts, goods),
// answered from PlatformState and this part's seed entries (stubs/server/seed-crm.json).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class CrmCalls implements Part {

    /** Schools per page of the school picker. */
    static final int SCHOOL_PAGE = 20;

    private final PlatformState state;
    /** The seed's "crm" entries: products (with their components), PES schools, approval categories by group number. */
    private final JsonObject crm;
    /** The seed's apps of the groups ("groupApps": groupId the group's number, type, name): the names of a client's summary rows. */
    private final JsonArray apps;

    CrmCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        JsonElement e = seed == null ? null : seed.get("crm");
        this.crm = e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
        this.apps = seed == null ? new JsonArray() : PlatformState.array(seed, "groupApps").deepCopy();
        // a seed message's publish state is its status (the app's getPublishState), which store() sets to "1"
        for (JsonElement m : seed == null ? new JsonArray() : PlatformState.array(seed, "messages")) {
            PlatformState.StoredMessage stored = stored(PlatformState.string(m.getAsJsonObject(), "id"));
            if (stored != null && m.getAsJsonObject().has("publishState")) {
                stored.json.addProperty("status", PlatformState.string(m.getAsJsonObject(), "publishState"));
            }
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("GET", "/v1/crm/client/*")) {
            return client(call.session(), call.arg(0));
        }
        if (call.is("GET", "/v1/crm/summary") && "client_summary".equals(call.param("type"))) {
            return clientSummary(call.session(), String.valueOf(call.param("id")));
        }
        if (call.is("POST", "/v1/message/list")) {
            JsonObject body = call.jsonObject();
            PlatformState.StoredMessage project = stored(PlatformState.string(body, "messageId"));
            PlatformState.Group client = clientGroup(call.session(), String.valueOf(PlatformState.string(body, "groupId")));
            if (client != null && "16".equals(PlatformState.string(client.info, "type")) && !client.number().equals(PlatformState.string(body, "groupNumber"))) {
                return clientMessages(call.session(), client, call.param("category"));
            }
            if (project != null && "108501".equals(PlatformState.string(project.json, "type")) && PlatformState.isBlank(call.param("category"))) {
                return projectMessages(call.session(), project);
            }
        }
        if (call.is("GET", "/v1/crm/schools")) {
            call.session();
            return schools(call.param("name"), parsePage(call.param("currentPage")));
        }
        if (call.is("GET", "/v1/crm/persons")) {
            return persons(call.session(), call.param("groupNumber"));
        }
        if (call.is("GET", "/v1/crm/goods/borrowed")) {
            call.session();
            return goods();
        }
        if (call.is("GET", "/v1/crm/goods/list")) {
            call.session();
            JsonObject reply = goods();
            reply.add("goodsItems", reply.remove("goods"));
            return reply;
        }
        if (call.is("GET", "/v1/crm/product/components")) {
            call.session();
            return components(call.param("productId"));
        }
        if (call.is("GET", "/v1/approval/categories")
                && crm.getAsJsonObject("approvalCategories").has(String.valueOf(call.param("groupNumber")))) {
            // the approval types of a CRM group; other groups' are the office part's
            call.session();
            JsonObject reply = PlatformState.ok();
            reply.add("approvalPersons", PlatformState.array(crm.getAsJsonObject("approvalCategories"), call.param("groupNumber")).deepCopy());
            return reply;
        }
        if (call.is("POST", "/v1/crm/client/update")) {
            return updateClient(call.session(), call.jsonObject());
        }
        if (call.is("POST", "/v1/crm/client/*/exit")) {
            return exitClient(call.session(), call.arg(0));
        }
        if (call.is("POST", "/v1/crm/metadata")) {
            JsonElement sent = call.json();
            return metadata(call.session(), call.param("groupNumber"), sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray());
        }
        if (call.is("GET", "/v1/crm/list/project_list") && call.param("msgId") == null) {
            return projects(call.session(), call.param("groupNumber"), call.param("clientId"));
        }
        if (call.is("GET", "/v1/group/*/managers") && state.groups.get(call.arg(0)) != null
                && "16".equals(PlatformState.string(state.groups.get(call.arg(0)).info, "type"))) {
            // a client group's managers (the people in charge of the client, the "to" of its contracts): its teachers
            return state.members(call.session(), call.arg(0), "1", call.param("ts") == null ? 0 : Long.parseLong(call.param("ts").trim()));
        }
        if (call.is("GET", "/v1/group/*/accounts")) {
            // the group's accounts (the executor picker of an account opening): its members, as /members lists them
            return state.members(call.session(), call.arg(0), null, call.param("ts") == null ? 0 : Long.parseLong(call.param("ts").trim()));
        }
        if (call.is("GET", "/v1/message/*") && call.arg(0).matches("\\d+")) {
            return message(call.session(), call.arg(0));
        }
        if (call.is("POST", "/v1/message/send") || call.is("POST", "/v1/message/update")) {
            JsonObject body = call.jsonObject();
            PlatformState.StoredMessage m = stored(PlatformState.string(body, "id"));
            if (m == null && call.is("POST", "/v1/message/send") && isCrm(PlatformState.string(body, "type"))
                    && PlatformState.isBlank(PlatformState.string(body, "content")) && PlatformState.isBlank(PlatformState.string(body, "title"))) {
                return sendRecord(call.session(), body);
            }
            return m == null || !isCrm(PlatformState.string(m.json, "type")) ? null : update(call.session(), m, body);
        }
        return null;
    }

    /** The CRM message types that are carried out or changed by sending the stored message again with its id. */
    private static boolean isCrm(String type) {
        return "1287".equals(type) || "108501".equals(type) || "1104".equals(type) || "1105".equals(type) || "1236".equals(type)
                || "1238".equals(type) || "1039".equals(type) || "106501".equals(type);
    }

    /**
     * POST /v1/message/send of a CRM record whose data rides in its extension or msgJson (a project keeps its text there
     * and sends no content: its content is its name, then its text): stored in its group (groupNumber, else groupId) like
     * any message, the reply lists it.
     */
    private JsonObject sendRecord(PlatformState.Session s, JsonObject body) {
        if (PlatformState.isBlank(PlatformState.string(body, "extension")) && PlatformState.isBlank(PlatformState.string(body, "msgJson"))) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息内容不能为空");
        }
        String number = PlatformState.string(body, "groupNumber");
        PlatformState.Group g = state.groups.get(PlatformState.isBlank(number) ? PlatformState.string(body, "groupId") : number);
        if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
        }
        JsonObject m = body.deepCopy();
        m.remove("id");
        String extension = PlatformState.string(body, "extension");
        if ("108501".equals(PlatformState.string(body, "type")) && !PlatformState.isBlank(extension)) {
            // a project's content, as its card reads it: its name as the first line, then its text
            JsonObject project = com.google.gson.JsonParser.parseString(extension).getAsJsonObject();
            String text = PlatformState.string(project, "content");
            m.addProperty("content", PlatformState.string(project, "projectName") + "\n" + (text == null ? "" : text));
        }
        JsonArray list = new JsonArray();
        list.add(state.store(m, g, s.account, System.currentTimeMillis()).json.deepCopy());
        JsonObject reply = PlatformState.ok();
        reply.addProperty("message", "发送成功");
        reply.add("messages", list);
        return reply;
    }

    /**
     * POST /v1/message/update, or /v1/message/send with the id of a stored CRM message: an execution or an edit of it. The fields sent replace
     * the stored ones (id, group and sender stay); replies sent are added to its replies. The reply lists it.
     */
    private JsonObject update(PlatformState.Session s, PlatformState.StoredMessage m, JsonObject body) {
        PlatformState.Group g = state.groups.get(PlatformState.string(m.json, "groupId"));
        if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
        }
        JsonArray replies = PlatformState.array(m.json, "replys");
        for (JsonElement r : PlatformState.array(body, "replys")) {
            replies.add(r.deepCopy());
        }
        for (String key : body.keySet()) {
            if (!key.equals("id") && !key.startsWith("group") && !key.startsWith("from") && !key.equals("userId")
                    && !key.equals("createTime") && !body.get(key).isJsonNull()) {
                m.json.add(key, body.get(key).deepCopy());
            }
        }
        m.json.add("replys", replies);
        m.json.addProperty("modifyTime", PlatformState.formatTime(System.currentTimeMillis()));
        JsonArray list = new JsonArray();
        list.add(m.json.deepCopy());
        JsonObject reply = PlatformState.ok();
        reply.add("messages", list);
        return reply;
    }

    /**
     * GET /v1/crm/client/{id}: the client group (by its id or number) the user is in, with its relations that have a type2, its number of projects and
     * contracts: the stored project (108501) and contract (106501) messages that name it as their client.
     */
    private JsonObject client(PlatformState.Session s, String id) {
        PlatformState.Group found = clientGroup(s, id);
        if (found == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "客户不存在");
        }
        int projects = 0;
        int contracts = 0;
        for (PlatformState.StoredMessage m : ofClient(s, found)) {
            String type = PlatformState.string(m.json, "type");
            projects += "108501".equals(type) ? 1 : 0;
            contracts += "106501".equals(type) ? 1 : 0;
        }
        JsonObject info = found.info.deepCopy();
        info.addProperty("projectNum", projects);
        info.addProperty("contractNum", contracts);
        JsonArray groups = new JsonArray();
        groups.add(info);
        JsonObject reply = PlatformState.ok();
        reply.add("groups", groups);
        // its metadata (channel ...), as CRMClientInfoFragment reads them from the reply
        reply.add("metaDatas", PlatformState.array(found.info, "metaDatas").deepCopy());
        reply.add("contacts", contacts(found));
        // its relations of a kind (type2: 6 / 7 the offline / online product manager), as relation/save keeps them
        JsonArray relations = new JsonArray();
        for (PlatformState.Relation r : found.relations) {
            if (r.info.has("type2") && !"d".equals(PlatformState.string(r.info, "status"))) {
                relations.add(r.info.deepCopy());
            }
        }
        reply.add("relations", relations);
        return reply;
    }

    /** The client group (by its id or number) the user is in, or null. */
    private PlatformState.Group clientGroup(PlatformState.Session s, String id) {
        for (PlatformState.Group g : state.groups.values()) {
            if ((id.equals(g.number()) || id.equals(PlatformState.string(g.info, "id"))) && PlatformState.liveRelationOf(g, s.account.userId()) != null) {
                return g;
            }
        }
        return null;
    }

    /**
     * The stored messages of the user's groups that name the client as their client: a clientId of its id or number, as a
     * string or a number (a contract sends it as a number), in the message or the data it carries (msgJson, extension).
     */
    private java.util.List<PlatformState.StoredMessage> ofClient(PlatformState.Session s, PlatformState.Group client) {
        java.util.regex.Pattern clientId = java.util.regex.Pattern.compile(
                "\"clientId\":\"?(" + PlatformState.string(client.info, "id") + "|" + client.number() + ")\"?[,}]");
        java.util.List<PlatformState.StoredMessage> list = new java.util.ArrayList<>();
        for (PlatformState.StoredMessage m : state.messages) {
            PlatformState.Group g = state.groups.get(PlatformState.string(m.json, "groupId"));
            if (g != null && PlatformState.liveRelationOf(g, s.account.userId()) != null
                    && clientId.matcher(m.json.toString().replace("\\\"", "\"")).find()) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * GET /v1/crm/summary?type=client_summary&id=: the client's stored messages (ofClient) of each type that has an app in
     * its message's group, a row each with the app's name as title, the type as msgType and their count; then a row for
     * each of its projects (108501), with the project's message id as bizId, its name as title and its progress as text.
     */
    private JsonObject clientSummary(PlatformState.Session s, String id) {
        PlatformState.Group client = clientGroup(s, id);
        if (client == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "客户不存在");
        }
        java.util.Map<String, JsonObject> byType = new java.util.LinkedHashMap<>();
        JsonArray projects = new JsonArray();
        for (PlatformState.StoredMessage m : ofClient(s, client)) {
            String type = PlatformState.string(m.json, "type");
            for (JsonElement app : apps) {
                if (type.equals(PlatformState.string(app.getAsJsonObject(), "type"))
                        && PlatformState.string(m.json, "groupId").equals(PlatformState.string(app.getAsJsonObject(), "groupId"))) {
                    JsonObject row = byType.computeIfAbsent(type, t -> new JsonObject());
                    row.addProperty("title", PlatformState.string(app.getAsJsonObject(), "name"));
                    row.addProperty("msgType", type);
                    row.addProperty("count", row.has("count") ? row.get("count").getAsInt() + 1 : 1);
                }
            }
            if ("108501".equals(type) && !PlatformState.isBlank(PlatformState.string(m.json, "extension"))) {
                JsonObject project = com.google.gson.JsonParser.parseString(PlatformState.string(m.json, "extension")).getAsJsonObject();
                JsonObject row = new JsonObject();
                row.addProperty("bizId", Long.parseLong(PlatformState.string(m.json, "id")));
                row.addProperty("title", PlatformState.string(project, "projectName"));
                row.addProperty("text", PlatformState.string(project, "progressDesc"));
                projects.add(row);
            }
        }
        JsonArray items = new JsonArray();
        byType.values().forEach(items::add);
        items.addAll(projects);
        JsonObject reply = PlatformState.ok();
        reply.add("items", items);
        return reply;
    }

    /**
     * POST /v1/message/list whose body's groupId is a client group's and groupNumber another group's (a client's 相关项目 /
     * 相关合同, a summary row of its messages): the client's stored messages (ofClient) of the category (their type or categoryId) where given, newest
     * first, all in one page.
     */
    private JsonObject clientMessages(PlatformState.Session s, PlatformState.Group client, String category) {
        java.util.List<PlatformState.StoredMessage> found = new java.util.ArrayList<>();
        for (PlatformState.StoredMessage m : ofClient(s, client)) {
            if (PlatformState.isBlank(category) || category.equals(PlatformState.string(m.json, "type"))
                    || category.equals(PlatformState.string(m.json, "categoryId"))) {
                found.add(m);
            }
        }
        return listReply(found);
    }

    /**
     * POST /v1/message/list of no category whose body's messageId is a stored project's (a client's summary row of a
     * project, its bizId): the project and the stored messages of the user's groups that name it (a projectId or
     * relationId of its id, as a string or a number, in the message or its data), newest first, all in one page.
     */
    private JsonObject projectMessages(PlatformState.Session s, PlatformState.StoredMessage project) {
        String id = PlatformState.string(project.json, "id");
        java.util.regex.Pattern names = java.util.regex.Pattern.compile("\"(projectId|relationId)\":\"?" + id + "\"?[,}]");
        java.util.List<PlatformState.StoredMessage> found = new java.util.ArrayList<>();
        for (PlatformState.StoredMessage m : state.messages) {
            PlatformState.Group g = state.groups.get(PlatformState.string(m.json, "groupId"));
            if (g != null && PlatformState.liveRelationOf(g, s.account.userId()) != null
                    && (m == project || names.matcher(m.json.toString().replace("\\\"", "\"")).find())) {
                found.add(m);
            }
        }
        return listReply(found);
    }

    /** The messages, newest first, as POST /v1/message/list answers a last page. */
    private static JsonObject listReply(java.util.List<PlatformState.StoredMessage> found) {
        found.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.seq, a.seq));
        JsonArray list = new JsonArray();
        found.forEach(m -> list.add(m.json.deepCopy()));
        JsonObject reply = PlatformState.ok();
        reply.add("messages", list);
        reply.addProperty("total", found.size());
        reply.addProperty("state", PlatformState.STATE_NO_MORE);
        return reply;
    }

    /** POST /v1/crm/client/update (a GroupInfo): the client group of that id takes the name, description and logo sent. */
    private JsonObject updateClient(PlatformState.Session s, JsonObject sent) {
        JsonObject reply = client(s, String.valueOf(PlatformState.string(sent, "id")));
        if (reply.has("groups")) {
            PlatformState.Group g = state.groups.get(PlatformState.string(reply.getAsJsonArray("groups").get(0).getAsJsonObject(), "groupId"));
            for (String key : new String[]{"name", "description", "logo"}) {
                if (sent.has(key)) {
                    g.info.add(key, sent.get(key));
                }
            }
        }
        return reply;
    }

    /**
     * POST /v1/crm/client/{id}/exit: the user leaves the client group (by its id or number) they are in: their relation
     * there is marked "d", so the group and its client are the user's no more.
     */
    private JsonObject exitClient(PlatformState.Session s, String id) {
        PlatformState.Group g = clientGroup(s, id);
        if (g == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "客户不存在");
        }
        PlatformState.Relation own = PlatformState.relationOf(g, s.account.userId());
        own.info.addProperty("status", "d");
        own.modified = System.currentTimeMillis();
        return PlatformState.ok();
    }

    /**
     * POST /v1/crm/metadata: the client group's metadata sent (a client's channel, m_client_agent ...) replace its
     * metadata of the same metaType (one naming a category by metaId gets its name as obj); the client (GET /v1/crm/client/{id}) gives them under "metaDatas".
     */
    private JsonObject metadata(PlatformState.Session s, String number, JsonArray sent) {
        PlatformState.Group g = number == null ? null : state.groups.get(number);
        if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "客户不存在");
        }
        JsonArray kept = new JsonArray();
        for (JsonElement old : PlatformState.array(g.info, "metaDatas")) {
            boolean replaced = false;
            for (JsonElement m : sent) {
                replaced |= String.valueOf(PlatformState.string(m.getAsJsonObject(), "metaType"))
                        .equals(PlatformState.string(old.getAsJsonObject(), "metaType"));
            }
            if (!replaced) {
                kept.add(old);
            }
        }
        for (JsonElement m : sent) {
            JsonObject meta = m.getAsJsonObject().deepCopy();
            for (JsonObject c : state.categories) { // one sent by its category (a client's stage) gets its name
                if (PlatformState.isBlank(PlatformState.string(meta, "obj")) && String.valueOf(PlatformState.string(c, "id")).equals(PlatformState.string(meta, "metaId"))) {
                    meta.addProperty("obj", PlatformState.string(c, "name"));
                }
            }
            meta.addProperty("id", 9000 + kept.size());
            meta.addProperty("modifyTime", PlatformState.formatTime(System.currentTimeMillis()));
            kept.add(meta);
        }
        g.info.add("metaDatas", kept);
        JsonObject reply = PlatformState.ok();
        reply.add("metaDatas", kept.deepCopy());
        return reply;
    }

    /**
     * GET /v1/crm/list/project_list: the projects (the schemes that stored 108501 messages carry in their extension) of
     * the user's groups, of the group groupNumber and the client clientId where given; each with its message's id as
     * projectId and msgId.
     */
    private JsonObject projects(PlatformState.Session s, String groupNumber, String clientId) {
        JsonArray list = new JsonArray();
        for (PlatformState.StoredMessage m : state.messages) {
            PlatformState.Group g = state.groups.get(PlatformState.string(m.json, "groupId"));
            String extension = PlatformState.string(m.json, "extension");
            if (!"108501".equals(PlatformState.string(m.json, "type")) || g == null || PlatformState.isBlank(extension)
                    || PlatformState.liveRelationOf(g, s.account.userId()) == null
                    || (!PlatformState.isBlank(groupNumber) && !groupNumber.equals(g.number()))) {
                continue;
            }
            JsonObject project = com.google.gson.JsonParser.parseString(extension).getAsJsonObject();
            if (PlatformState.isBlank(clientId) || clientId.equals(PlatformState.string(project, "clientId"))) {
                project.addProperty("projectId", PlatformState.string(m.json, "id"));
                project.addProperty("msgId", PlatformState.string(m.json, "id"));
                list.add(project);
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("projects", list);
        return reply;
    }

    /**
     * The contacts of the client: those of the stored contact messages (1080, ContactInfoFragment) whose msgJson names
     * the client (by its id or number), each with its message's id unless it has one; a later one with the same id
     * replaces the earlier.
     */
    private JsonArray contacts(PlatformState.Group client) {
        java.util.Map<String, JsonObject> byId = new java.util.LinkedHashMap<>();
        for (PlatformState.StoredMessage m : state.messages) {
            String msgJson = PlatformState.string(m.json, "msgJson");
            if (!"1080".equals(PlatformState.string(m.json, "type")) || PlatformState.isBlank(msgJson)) {
                continue;
            }
            JsonObject data = com.google.gson.JsonParser.parseString(msgJson).getAsJsonObject();
            String clientId = PlatformState.string(data, "clientId");
            if (data.has("contact") && clientId != null
                    && (clientId.equals(PlatformState.string(client.info, "id")) || clientId.equals(client.number()))) {
                JsonObject contact = data.getAsJsonObject("contact").deepCopy();
                if (PlatformState.isBlank(PlatformState.string(contact, "id"))) {
                    contact.addProperty("id", PlatformState.string(m.json, "id"));
                }
                byId.put(PlatformState.string(contact, "id"), contact);
            }
        }
        JsonArray list = new JsonArray();
        byId.values().forEach(list::add);
        return list;
    }

    /** The PES schools whose name holds the keyword (all without one), a page of SCHOOL_PAGE. */
    private JsonObject schools(String name, int page) {
        JsonArray found = new JsonArray();
        for (JsonElement e : PlatformState.array(crm, "schools")) {
            String n = PlatformState.string(e.getAsJsonObject(), "name");
            if (PlatformState.isBlank(name) || (n != null && n.contains(name.trim()))) {
                found.add(e.deepCopy());
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * SCHOOL_PAGE; i >= 0 && i < found.size() && i < page * SCHOOL_PAGE; i++) {
            list.add(found.get(i));
        }
        JsonObject reply = PlatformState.ok();
        reply.add("schools", list);
        reply.addProperty("currentPage", page + 1);
        reply.addProperty("hasNextPage", found.size() > page * SCHOOL_PAGE ? 1 : 0);
        return reply;
    }

    /**
     * The CRM goods (the seed's products, without their components) under "goods"; the goods list that a goods group's
     * extension names (GET /v1/crm/goods/list) gives them under "goodsItems".
     */
    private JsonObject goods() {
        JsonArray list = new JsonArray();
        for (JsonElement e : PlatformState.array(crm, "products")) {
            JsonObject product = e.getAsJsonObject().deepCopy();
            product.remove("components");
            list.add(product);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("goods", list);
        return reply;
    }

    /** The components of the product productId (none for an unknown product). */
    private JsonObject components(String productId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : PlatformState.array(crm, "products")) {
            if (productId != null && productId.equals(PlatformState.string(e.getAsJsonObject(), "id"))) {
                list = PlatformState.array(e.getAsJsonObject(), "components").deepCopy();
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("components", list);
        return reply;
    }

    /** The members of the group who have a level (1 = the approver of its CRM requests). */
    private JsonObject persons(PlatformState.Session s, String number) {
        PlatformState.Group g = number == null ? null : state.groups.get(number);
        if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
        }
        JsonArray list = new JsonArray();
        for (PlatformState.Relation r : g.relations) {
            if (r.info.has("level") && !"d".equals(PlatformState.string(r.info, "status"))) {
                list.add(r.info.deepCopy());
            }
        }
        JsonObject reply = PlatformState.ok();
        reply.add("persons", list);
        return reply;
    }

    /** GET /v1/message/{id}: one message of the user's groups, as stored (the first of "messages", as MessageListResp reads it). */
    private JsonObject message(PlatformState.Session s, String id) {
        PlatformState.StoredMessage m = stored(id);
        PlatformState.Group g = m == null ? null : state.groups.get(PlatformState.string(m.json, "groupId"));
        if (g == null || PlatformState.liveRelationOf(g, s.account.userId()) == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "消息不存在");
        }
        JsonArray list = new JsonArray();
        list.add(m.json.deepCopy());
        JsonObject reply = PlatformState.ok();
        reply.add("messages", list);
        return reply;
    }

    private PlatformState.StoredMessage stored(String id) {
        for (PlatformState.StoredMessage m : id == null ? java.util.Collections.<PlatformState.StoredMessage>emptyList() : state.messages) {
            if (id.equals(PlatformState.string(m.json, "id"))) {
                return m;
            }
        }
        return null;
    }

    private static int parsePage(String value) {
        try {
            return value == null ? 1 : Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}

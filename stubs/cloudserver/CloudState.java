// Stand-in for the cloud-backup service (see CloudServer): what it keeps (accounts and tokens, each account's file
// tree with its change log and disk use, SMS, family clouds with their members, albums and files, share groups,
// pending transfers) and the answer to each call, computed from it and from what was sent.
package cloudserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CloudState {

    static final String SEED_PATH = "stubs/cloudserver/seed.json";
    static final String ROOT = "00019700101000000001";
    static final String PHOTOS = "00019700101000000043";
    static final String VIDEOS = "00019700101000000044";
    /** A family cloud's album root: each catalog made in it is an album of that cloud. */
    static final String ALBUM_ROOT = "00019700101000000085";
    /** Login refused: wrong account or password. */
    static final String WRONG_PASSWORD = "200059505";

    /** An account: its login secrets, its current token and its disk. */
    public static final class Account {
        String account;
        String ssoToken;
        String ssoKey;
        String nickname;
        String token;
        /** The token before the last refresh, still taken while the client switches over. */
        String previousToken;
        long diskSize;
    }

    /** A catalog or a content of a file tree; owner is an account, "cloud:ID" or "group:ID". */
    public static final class Node {
        String id;
        public String name;
        public String parent;
        String owner;
        boolean catalog;
        int type;
        byte[] bytes = new byte[0];
        String time;
        long recordId;
        /** The album a family photo belongs to. */
        String album;
    }

    /** One SMS as the cloud keeps it (the SDK's own field names). */
    static final class Msg {
        String id;
        String threadId;
        String body;
        String sender;
        String receiver;
        String date;
        String type;
        String box;
        boolean read;
        int locked;
        int count;
        String state;
    }

    String baseUrl = "";
    private final Gson gson = new Gson();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Node> nodes = new ArrayList<>();
    /** SMS by account. */
    final Map<String, List<Msg>> sms = new HashMap<>();
    /** Family clouds (cloudID, cloudName, owner, members, albums) and share groups (groupID, ...). */
    final List<JsonObject> clouds = new ArrayList<>();
    final List<JsonObject> groups = new ArrayList<>();
    /** Pending upload id -> {owner, parent, name}. */
    final Map<String, String[]> uploads = new HashMap<>();
    private long nextId = 1000;
    private long nextRecord = 1;

    static CloudState fromSeed() throws IOException {
        CloudState state = new CloudState();
        JsonObject seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            Account a = state.gson.fromJson(e, Account.class);
            state.accounts.put(a.account, a);
        }
        for (JsonElement e : seed.getAsJsonArray("files")) {
            JsonObject f = e.getAsJsonObject();
            Node node = state.add(f.get("owner").getAsString(), f.get("parent").getAsString(), f.get("name").getAsString(),
                    f.has("text") ? f.get("text").getAsString().getBytes(StandardCharsets.UTF_8) : null);
            node.album = f.has("album") ? f.get("album").getAsString() : null;
            if (f.has("time")) {
                node.time = f.get("time").getAsString();
            }
        }
        for (JsonElement e : seed.getAsJsonArray("clouds")) {
            state.clouds.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            state.groups.add(e.getAsJsonObject());
        }
        return state;
    }

    private static String readSeed() throws IOException {
        InputStream in = CloudState.class.getClassLoader().getResourceAsStream(SEED_PATH);
        if (in != null) {
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                StringBuilder sb = new StringBuilder();
                char[] buffer = new char[4096];
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    sb.append(buffer, 0, n);
                }
                return sb.toString();
            }
        }
        return new String(Files.readAllBytes(new File(SEED_PATH).toPath()), StandardCharsets.UTF_8);
    }

    /** The token the account's last login was given; null before one. */
    public String token(String account) {
        return accounts.get(account).token;
    }

    // ---- the file trees ----

    /** A new content (bytes) or catalog (bytes null) under parent, with a change-log record. */
    Node add(String owner, String parent, String name, byte[] bytes) {
        Node node = new Node();
        node.id = String.valueOf(nextId++);
        node.owner = owner;
        node.parent = parent;
        node.name = name;
        node.catalog = bytes == null;
        node.bytes = bytes == null ? new byte[0] : bytes;
        node.type = node.catalog ? 0 : typeOf(name);
        node.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        node.recordId = node.catalog ? 0 : nextRecord++;
        nodes.add(node);
        return node;
    }

    static int typeOf(String name) {
        String suffix = suffix(name).toLowerCase();
        if (suffix.matches("jpg|jpeg|png|gif|bmp|webp")) {
            return 1;
        } else if (suffix.matches("mp3|wav|aac|flac|m4a")) {
            return 2;
        } else if (suffix.matches("mp4|3gp|avi|mkv|mov")) {
            return 3;
        } else if (suffix.matches("txt|doc|docx|xls|xlsx|ppt|pptx|pdf")) {
            return 5;
        }
        return 0;
    }

    static String suffix(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    List<Node> children(String owner, String parent) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes) {
            if (n.owner.equals(owner) && n.parent.equals(parent)) {
                list.add(n);
            }
        }
        return list;
    }

    Node node(String id) {
        for (Node n : nodes) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    public long used(String owner) {
        long used = 0;
        for (Node n : nodes) {
            if (n.owner.equals(owner)) {
                used += n.bytes.length;
            }
        }
        return used;
    }

    // ---- the calls ----

    /** The answer to a call: text (XML or JSON), bytes, or null when no such call is known (404). */
    Object answer(CloudServer.Request r) {
        if (r.is("/tellin/thirdlogin.do")) {
            return login(r);
        }
        if (r.path.startsWith("/transfer/down/")) {
            Node node = node(r.path.substring("/transfer/down/".length()));
            return node == null ? notFound(r) : node.bytes;
        }
        if (r.is("/marketPlat/membercenter/index.jsp")) {
            return memberPage(r);
        }
        Account me = caller(r);
        if (me == null) {
            r.status = 401;
            return "token invalid";
        }
        String user = me.account;
        if (r.is("/tellin/authTokenRefresh.do")) {
            me.previousToken = me.token;
            me.token = UUID.randomUUID().toString();
            return "<root><resultCode>0</resultCode><token>" + me.token + "</token></root>";
        }
        if (r.is("/andAlbum/openApi/register")) {
            return ok(new JsonObject());
        }
        if (r.is("/richlifeApp/devapp/IUser")) {
            // in MB, as the SDK reads diskInfo; a started MB of the account's files counts as used
            long mb = 1024L * 1024L;
            long usedMb = (used(user) + mb - 1) / mb;
            return "<root><resultCode>0</resultCode><diskInfo><diskSize>" + me.diskSize / mb + "</diskSize><freeDiskSize>"
                    + (me.diskSize / mb - usedMb) + "</freeDiskSize></diskInfo></root>";
        }
        if (r.is("/andAlbum/openApi/getUserInfo")) {
            JsonObject disk = new JsonObject();
            disk.addProperty("totalSize", me.diskSize);
            disk.addProperty("usedSize", used(user));
            JsonObject o = new JsonObject();
            o.add("serviceDiskInfo", disk);
            return ok(o);
        }
        if (r.is("/richlifeApp/devapp/IChange")) {
            return changes(r, user);
        }
        if (r.is("/richlifeApp/devapp/ICatalog")) {
            return catalog(r, user);
        }
        if (r.is("/richlifeApp/devapp/IUploadAndDownload")) {
            if (r.text().contains("<downloadRequest")) {
                Node node = node(r.xml("contentID"));
                return node == null ? xmlFail("9470") : "<root><resultCode>0</resultCode><downloadURL>" + baseUrl
                        + "/transfer/down/" + node.id + "</downloadURL></root>";
            }
            return "<root><resultCode>0</resultCode><redirectionUrl>" + uploadUrl(user, r.xml("parentCatalogID"),
                    r.xml("contentName")) + "</redirectionUrl></root>";
        }
        if (r.path.startsWith("/transfer/up/")) {
            String[] pending = uploads.remove(r.path.substring("/transfer/up/".length()));
            if (pending == null) {
                return notFound(r);
            }
            Node node = add(pending[0], pending[1], pending[2], r.body);
            r.replyHeaders.add(new String[]{"x-content-id", node.id});
            return "<root><resultCode>0</resultCode><contentID>" + node.id + "</contentID></root>";
        }
        if (r.path.endsWith("/upload")) {
            String name = r.header("x-file-name");
            String catalog = r.header("x-catalog-id");
            Node node = add(user, catalog == null ? ROOT : catalog, name == null ? "file" : decode(name), r.body);
            r.replyHeaders.add(new String[]{"x-content-id", node.id});
            return "<root><resultCode>0</resultCode></root>";
        }
        if (r.path.contains("/isbo/openApi/msg/")) {
            return messages(r, user);
        }
        if (r.path.contains("/andAlbum/openApi/")) {
            return family(r, me);
        }
        if (r.path.contains("/isbo/openApi/")) {
            return group(r, me);
        }
        if (r.is("/gateway/fetch_avatars")) {
            JsonArray avatars = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                JsonObject a = new JsonObject();
                a.addProperty("portraitType", i);
                a.addProperty("url", baseUrl + "/avatars/" + i + ".png");
                avatars.add(a);
            }
            JsonObject o = new JsonObject();
            o.add("avatars", avatars);
            return o.toString();
        }
        return null;
    }

    /** The member centre's page for the token in the link: the account and its disk use. */
    private String memberPage(CloudServer.Request r) {
        String query = String.valueOf(r.exchange.getRequestURI().getQuery());
        for (Account a : accounts.values()) {
            if (a.token != null && (query.contains("token=" + a.token)
                    || a.previousToken != null && query.contains("token=" + a.previousToken))) {
                return "<html><head><title>会员中心</title></head><body><p>" + a.nickname + " " + a.account + "</p><p>已用 "
                        + used(a.account) + " / " + a.diskSize + " 字节</p></body></html>";
            }
        }
        r.status = 401;
        return "<html><head><title>会员中心</title></head><body>请先登录</body></html>";
    }

    private Account caller(CloudServer.Request r) {
        String[] credentials = r.credentials();
        for (Account a : accounts.values()) {
            if (a.token != null && (a.token.equals(credentials[1]) || credentials[1].equals(a.previousToken))
                    && (credentials[0].isEmpty() || a.account.equals(credentials[0]))) {
                return a;
            }
        }
        return null;
    }

    private Object notFound(CloudServer.Request r) {
        r.status = 404;
        return "no such file";
    }

    String uploadUrl(String owner, String parent, String name) {
        String id = UUID.randomUUID().toString();
        uploads.put(id, new String[]{owner, parent == null || parent.isEmpty() ? ROOT : parent, name});
        return baseUrl + "/transfer/up/" + id;
    }

    // ---- login ----

    /**
     * Login: the answer is sealed (AES/ECB/PKCS5, Base64) under the key both sides derive from the login
     * secrets and the account's client key, which the service holds; a wrong password is refused in the same seal.
     */
    private String login(CloudServer.Request r) {
        String msisdn = r.xml("msisdn");
        String dycpwd = r.xml("dycpwd");
        String secInfo = r.xml("secInfo");
        Account a = accounts.get(msisdn);
        String clientKey = a == null ? "null" : a.ssoKey;
        String key = "9".equals(r.xml("pinType"))
                ? md5(String.valueOf(secInfo).toUpperCase() + clientKey).toUpperCase()
                : md5(md5(dycpwd).toUpperCase() + clientKey).toUpperCase();
        String plain;
        if (a == null || dycpwd == null || !dycpwd.equals(a.ssoToken)) {
            plain = "<root><resultCode>" + WRONG_PASSWORD + "</resultCode></root>";
        } else {
            a.token = UUID.randomUUID().toString().replace("-", "");
            plain = "<root><resultCode>0</resultCode><account>" + a.account + "</account><token>" + a.token
                    + "</token><userid>" + a.account + "</userid><areaCode>1</areaCode><provCode>1</provCode>"
                    + "<serverinfo><isboUrl>" + baseUrl + "</isboUrl><chargeUrl>" + baseUrl + "</chargeUrl></serverinfo></root>";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- personal cloud ----

    /** IChange: the user's contents of one type (0 = other), from a change-log record on, oldest first. */
    private String changes(CloudServer.Request r, String user) {
        int type = Integer.parseInt(r.xml("contentType"));
        long start = r.xml("startRecordId") == null ? 0 : Long.parseLong(r.xml("startRecordId"));
        String date = r.xml("date");
        int count = r.xml("count") == null ? 20 : Integer.parseInt(r.xml("count"));
        StringBuilder items = new StringBuilder();
        int n = 0;
        for (Node node : nodes) {
            boolean ofType = type == 0 ? node.type != 1 && node.type != 2 && node.type != 3 && node.type != 5 : node.type == type;
            if (node.owner.equals(user) && !node.catalog && ofType && node.recordId >= start
                    && (date == null || date.isEmpty() || node.time.startsWith(date)) && n++ < count) {
                items.append("<mcsContentItem><recordId>").append(node.recordId).append("</recordId><contentInfo>")
                        .append(contentXml(node)).append("</contentInfo></mcsContentItem>");
            }
        }
        return "<root><resultCode>0</resultCode><qryResentChangeRspObject><items>" + items
                + "</items></qryResentChangeRspObject></root>";
    }

    private String contentXml(Node node) {
        String url = baseUrl + "/transfer/down/" + node.id;
        return "<contentID>" + node.id + "</contentID><contentName>" + esc(node.name) + "</contentName><contentSuffix>"
                + esc(suffix(node.name)) + "</contentSuffix><contentSize>" + node.bytes.length + "</contentSize><contentType>"
                + node.type + "</contentType><parentCatalogId>" + node.parent + "</parentCatalogId><thumbnailURL>" + url
                + "</thumbnailURL><bigthumbnailURL>" + url + "</bigthumbnailURL><presentURL>" + url + "</presentURL><updateTime>"
                + node.time + "</updateTime><uploadTime>" + node.time + "</uploadTime>";
    }

    /** ICatalog: a catalog's listing (root element root), or deleting contents (delCatalogContent). */
    private String catalog(CloudServer.Request r, String user) {
        String text = r.text();
        if (text.contains("<delCatalogContent")) {
            Matcher m = Pattern.compile("<ID>([^<]*)</ID>").matcher(text);
            while (m.find()) {
                Node node = node(m.group(1));
                if (node != null && node.owner.equals(user)) {
                    nodes.remove(node);
                }
            }
            return "<root><resultCode>0</resultCode></root>";
        }
        String id = r.xml("catalogID");
        List<Node> list = children(user, id == null || id.isEmpty() ? ROOT : id);
        int start = r.xml("startNumber") == null ? 1 : Integer.parseInt(r.xml("startNumber"));
        int end = r.xml("endNumber") == null ? list.size() : Integer.parseInt(r.xml("endNumber"));
        StringBuilder catalogs = new StringBuilder();
        StringBuilder contents = new StringBuilder();
        for (int i = start - 1; i < Math.min(end, list.size()); i++) {
            Node node = list.get(i);
            if (node.catalog) {
                catalogs.append("<mcsCatalogInfo><catalogID>").append(node.id).append("</catalogID><catalogName>")
                        .append(esc(node.name)).append("</catalogName><updateTime>").append(node.time)
                        .append("</updateTime></mcsCatalogInfo>");
            } else {
                contents.append("<mcsContentInfo>").append(contentXml(node)).append("</mcsContentInfo>");
            }
        }
        return "<root><resultCode>0</resultCode><getDiskResult><catalogList>" + catalogs + "</catalogList><contentList>"
                + contents + "</contentList><nodeCount>" + list.size() + "</nodeCount></getDiskResult></root>";
    }

    // ---- SMS ----

    private String messages(CloudServer.Request r, String user) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject req = r.json();
        List<Msg> store = sms.computeIfAbsent(user, k -> new ArrayList<>());
        List<Msg> out = new ArrayList<>();
        int total = store.size();
        if (name.equals("backup")) {
            for (JsonElement e : req.getAsJsonArray("msgs")) {
                Msg m = gson.fromJson(e, Msg.class);
                boolean duplicate = false;
                for (Msg s : store) {
                    duplicate |= address(s).equals(address(m)) && String.valueOf(s.date).equals(m.date)
                            && String.valueOf(s.body).equals(m.body);
                }
                if (!duplicate) {
                    m.id = String.valueOf(nextId++);
                    store.add(m);
                }
                Msg answer = new Msg();
                answer.id = m.id;
                answer.state = duplicate ? "duplicate" : "success";
                out.add(answer);
            }
        } else if (name.equals("sessions")) {
            Map<String, Msg> threads = new LinkedHashMap<>();
            for (Msg m : sortedByDate(store)) {
                Msg t = threads.get(address(m));
                if (t == null) {
                    t = gson.fromJson(gson.toJson(m), Msg.class);
                    t.id = threadId(address(m));
                    t.threadId = t.id;
                    t.count = 0;
                    threads.put(address(m), t);
                }
                t.count++;
            }
            total = threads.size();
            out = page(new ArrayList<>(threads.values()), req, 1);
        } else if (name.equals("list")) {
            List<Msg> chosen = new ArrayList<>();
            List<String> threadIds = new ArrayList<>();
            if (req.has("threadId")) {
                threadIds.add(req.get("threadId").getAsString());
            }
            if (req.has("threadIds")) {
                for (JsonElement e : req.getAsJsonArray("threadIds")) {
                    threadIds.add(e.getAsString());
                }
            }
            for (Msg m : sortedByDate(store)) {
                if (threadIds.isEmpty() || threadIds.contains(threadId(address(m)))) {
                    m.threadId = threadId(address(m));
                    chosen.add(m);
                }
            }
            total = chosen.size();
            out = page(chosen, req, req.has("threadId") ? 1 : 0);
        } else if (name.equals("delete")) {
            List<String> ids = new ArrayList<>();
            if (req.has("ids")) {
                for (JsonElement e : req.getAsJsonArray("ids")) {
                    ids.add(e.getAsString());
                }
            }
            List<String> threadIds = new ArrayList<>();
            if (req.has("threadIds")) {
                for (JsonElement e : req.getAsJsonArray("threadIds")) {
                    threadIds.add(e.getAsString());
                }
            }
            boolean all = req.has("all") && req.get("all").getAsBoolean();
            store.removeIf(m -> all || ids.contains(m.id) || threadIds.contains(threadId(address(m))));
            total = store.size();
        } else if (!name.equals("count")) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", "0");
        o.addProperty("desc", "ok");
        o.addProperty("total", total);
        o.add("msgs", gson.toJsonTree(out));
        return o.toString();
    }

    /** The thread of a message: the other party's address. */
    private static String address(Msg m) {
        return String.valueOf("outbox".equals(m.box) ? m.receiver : m.sender);
    }

    /** A thread's integer id: its address's digits, cut to fit an int. */
    private static String threadId(String address) {
        String digits = address.replaceAll("\\D", "");
        return String.valueOf(digits.isEmpty() ? Math.abs(address.hashCode() % 100000)
                : Long.parseLong(digits.substring(Math.max(0, digits.length() - 8))));
    }

    private static List<Msg> sortedByDate(List<Msg> store) {
        List<Msg> sorted = new ArrayList<>(store);
        sorted.sort((a, b) -> Long.compare(Long.parseLong(b.date), Long.parseLong(a.date)));
        return sorted;
    }

    /** The messages at positions start..end (inclusive), counted from first (0 or 1). */
    private static List<Msg> page(List<Msg> list, JsonObject req, int first) {
        int start = req.has("start") ? req.get("start").getAsInt() - first : 0;
        int end = req.has("end") ? req.get("end").getAsInt() - first : list.size() - 1;
        List<Msg> out = new ArrayList<>();
        for (int i = Math.max(0, start); i <= end && i < list.size(); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    // ---- family clouds ----

    private String family(CloudServer.Request r, Account me) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject req = r.json();
        JsonObject o = new JsonObject();
        JsonObject cloud = req.has("cloudID") ? cloud(req.get("cloudID").getAsString())
                : req.has("destCloudID") ? cloud(req.get("destCloudID").getAsString()) : null;
        String owner = cloud == null ? null : "cloud:" + cloud.get("cloudID").getAsString();
        switch (name) {
            case "queryFamilyCloud": {
                JsonArray list = new JsonArray();
                for (JsonObject c : clouds) {
                    if (isMember(c, me.account)) {
                        JsonObject item = new JsonObject();
                        item.add("cloudID", c.get("cloudID"));
                        item.add("cloudName", c.get("cloudName"));
                        item.add("commonAccountInfo", accountInfo(c.get("owner").getAsString()));
                        list.add(item);
                    }
                }
                o.add("cloudList", list);
                o.addProperty("totalCount", list.size());
                return ok(o);
            }
            case "queryCloudPhoto": {
                JsonArray list = new JsonArray();
                JsonArray albums = cloud.getAsJsonArray("albums").deepCopy();
                for (Node n : children(owner, ALBUM_ROOT)) {
                    if (n.catalog) {
                        JsonObject album = new JsonObject();
                        album.addProperty("photoID", n.id);
                        album.addProperty("photoName", n.name);
                        album.addProperty("lastUpdateTime", n.time);
                        albums.add(album);
                    }
                }
                for (JsonElement e : albums) {
                    JsonObject album = e.getAsJsonObject();
                    List<Node> photos = album(owner, album.get("photoID").getAsString());
                    album.addProperty("cloudID", cloud.get("cloudID").getAsString());
                    album.addProperty("contentNum", photos.size());
                    String[] covers = {"firstURL", "secondURL", "thirdURL"};
                    for (int i = 0; i < covers.length && i < photos.size(); i++) {
                        album.addProperty(covers[i], baseUrl + "/transfer/down/" + photos.get(i).id);
                    }
                    list.add(album);
                }
                o.add("cloudPhotoList", pageOf(list, req.getAsJsonObject("pageInfo")));
                o.addProperty("totalCount", list.size());
                return ok(o);
            }
            case "queryContentInfo": {
                JsonArray list = new JsonArray();
                for (Node n : album(owner, req.get("photoID").getAsString())) {
                    list.add(cloudContent(n));
                }
                JsonObject result = new JsonObject();
                result.add("contentList", pageOf(list, req.getAsJsonObject("pageInfo")));
                result.addProperty("nodeCount", list.size());
                o.add("getDiskResult", result);
                return ok(o);
            }
            case "queryContentListV2": {
                String path = req.has("path") ? req.get("path").getAsString() : "";
                JsonArray catalogs = new JsonArray();
                JsonArray contents = new JsonArray();
                for (Node n : children(owner, lastSegment(path))) {
                    if (n.catalog) {
                        JsonObject c = new JsonObject();
                        c.addProperty("catalogID", n.id);
                        c.addProperty("catalogName", n.name);
                        c.addProperty("lastUpdateTime", n.time);
                        catalogs.add(c);
                    } else if (n.album == null) {
                        contents.add(cloudContent(n));
                    }
                }
                o.addProperty("path", path);
                o.add("cloudCatalogList", pageOf(catalogs, req.getAsJsonObject("pageInfo")));
                o.add("cloudContentList", pageOf(contents, req.getAsJsonObject("pageInfo")));
                return ok(o);
            }
            case "createCloudDocV2": {
                Node n = add(owner, lastSegment(req.get("path").getAsString()), req.get("docLibName").getAsString(), null);
                JsonObject c = new JsonObject();
                c.addProperty("catalogID", n.id);
                c.addProperty("catalogName", n.name);
                c.addProperty("lastUpdateTime", n.time);
                o.add("catalogInfo", c);
                return ok(o);
            }
            case "deleteCloudDocV2":
            case "deleteContents": {
                List<String> ids = strings(req, name.equals("deleteContents") ? "contentIDList" : "catalogIDs");
                nodes.removeIf(n -> n.owner.equals(owner) && ids.contains(n.id));
                return ok(o);
            }
            case "getCatalogInfos": {
                JsonArray list = new JsonArray();
                for (Node n : nodes) {
                    if (n.owner.equals(owner) && n.catalog) {
                        JsonObject c = new JsonObject();
                        c.addProperty("catalogID", n.id);
                        c.addProperty("catalogName", n.name);
                        list.add(c);
                    }
                }
                o.add("catalogInfoList", list);
                return ok(o);
            }
            case "queryCloudMember": {
                JsonArray list = new JsonArray();
                for (JsonElement e : cloud.getAsJsonArray("members")) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    m.add("commonAccountInfo", accountInfo(m.remove("account").getAsString()));
                    list.add(m);
                }
                o.add("cloudMemberList", pageOf(list, req.getAsJsonObject("pageInfo")));
                return ok(o);
            }
            case "getWechatInvitation": {
                String code = String.valueOf(Math.abs((cloud.get("cloudID").getAsString() + me.account).hashCode()) % 1000000);
                o.addProperty("invitationCode", code);
                o.addProperty("invitationURL", baseUrl + "/invite/family/" + cloud.get("cloudID").getAsString() + "/" + code);
                return ok(o);
            }
            case "getFileUploadURL":
                o.addProperty("uploadURL", uploadUrl(owner, lastSegment(req.get("path").getAsString()),
                        req.get("contentName").getAsString()));
                return ok(o);
            case "getFileDownLoadURL":
                o.addProperty("downloadURL", baseUrl + "/transfer/down/" + req.get("contentID").getAsString());
                return ok(o);
            case "copyContentsMCS": {
                for (String id : strings(req, "contentList")) {
                    Node source = node(id);
                    if (source != null) {
                        add(owner, lastSegment(req.get("destPath").getAsString()), source.name, source.bytes);
                    }
                }
                return ok(o);
            }
            case "getIndividualContent": {
                JsonArray list = new JsonArray();
                int type = req.has("contentType") ? req.get("contentType").getAsInt() : -1;
                for (Node n : nodes) {
                    if (n.owner.equals(me.account) && !n.catalog && (type <= 0 || n.type == type)) {
                        list.add(cloudContent(n));
                    }
                }
                o.add("contentList", list);
                return ok(o);
            }
            case "queryDynamicInfoList": {
                o.add("dynamicInfoList", new JsonArray());
                o.addProperty("totalCount", 0);
                return ok(o);
            }
            default:
                return null;
        }
    }

    private JsonObject cloud(String id) {
        for (JsonObject c : clouds) {
            if (c.get("cloudID").getAsString().equals(id)) {
                return c;
            }
        }
        throw new IllegalArgumentException("no family cloud " + id);
    }

    private static boolean isMember(JsonObject holder, String account) {
        for (JsonElement e : holder.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("account").getAsString().equals(account)) {
                return true;
            }
        }
        return false;
    }

    private List<Node> album(String owner, String photoId) {
        List<Node> list = new ArrayList<>();
        for (Node n : nodes) {
            if (n.owner.equals(owner) && photoId.equals(n.album)) {
                list.add(n);
            }
        }
        return list;
    }

    private JsonObject cloudContent(Node n) {
        String url = baseUrl + "/transfer/down/" + n.id;
        JsonObject c = new JsonObject();
        c.addProperty("contentID", n.id);
        c.addProperty("contentName", n.name);
        c.addProperty("contentSuffix", suffix(n.name));
        c.addProperty("contentSize", n.bytes.length);
        c.addProperty("contentType", n.type);
        c.addProperty("parentCatalogID", n.parent);
        c.addProperty("thumbnailURL", url);
        c.addProperty("bigthumbnailURL", url);
        c.addProperty("presentURL", url);
        c.addProperty("createTime", n.time);
        c.addProperty("updateTime", n.time);
        c.addProperty("uploadTime", n.time);
        c.addProperty("lastUpdateTime", n.time);
        return c;
    }

    static JsonObject accountInfo(String account) {
        JsonObject a = new JsonObject();
        a.addProperty("account", account);
        a.addProperty("accountType", "1");
        return a;
    }

    /** The entries of a 1-based page {pageSize, pageNum}; all of them without one. */
    private static JsonArray pageOf(JsonArray all, JsonObject pageInfo) {
        if (pageInfo == null) {
            return all;
        }
        int size = pageInfo.get("pageSize").getAsInt();
        int num = pageInfo.get("pageNum").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = (num - 1) * size; i < num * size && i < all.size(); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static String lastSegment(String path) {
        String[] parts = path.replaceAll("/+$", "").split("/");
        return parts[parts.length - 1];
    }

    private static List<String> strings(JsonObject req, String name) {
        List<String> list = new ArrayList<>();
        if (req.has(name)) {
            for (JsonElement e : req.getAsJsonArray(name)) {
                list.add(e.isJsonObject() ? e.getAsJsonObject().get("contentID").getAsString() : e.getAsString());
            }
        }
        return list;
    }

    // ---- share groups ----

    private String group(CloudServer.Request r, Account me) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject req = r.json();
        JsonObject o = new JsonObject();
        switch (name) {
            case "createGroup": {
                JsonObject info = req.getAsJsonObject("groupInfo");
                JsonObject group = new JsonObject();
                group.addProperty("groupID", String.valueOf(nextId++));
                group.add("groupName", info.get("groupName"));
                group.addProperty("nickName", me.nickname);
                group.add("headType", info.get("headType"));
                group.add("headUrl", info.get("headUrl"));
                JsonArray members = new JsonArray();
                JsonObject owner = new JsonObject();
                owner.addProperty("account", me.account);
                members.add(owner);
                group.add("members", members);
                groups.add(group);
                o.add("groupInfo", groupInfo(group));
                return ok(o);
            }
            case "generateInvitationUrl": {
                String id = req.get("groupID").getAsString();
                group(id);
                o.addProperty("invitationUrl", baseUrl + "/invite/group/" + id + "/" + me.account);
                return ok(o);
            }
            case "queryGroup": {
                JsonArray list = new JsonArray();
                for (JsonObject g : groups) {
                    if (isMember(g, me.account)) {
                        list.add(groupInfo(g));
                    }
                }
                o.addProperty("totalAmount", list.size());
                o.add("groupList", list);
                return ok(o);
            }
            case "queryGroupLatestFlag":
                return ok(o);
            case "createCatalogExt": {
                String parent = req.has("a") ? req.get("a").getAsString() : ROOT;
                String folder = req.get("b").getAsString();
                Node catalog = null;
                for (Node n : children(me.account, parent)) {
                    catalog = n.catalog && n.name.equals(folder) ? n : catalog;
                }
                catalog = catalog == null ? add(me.account, parent, folder, null) : catalog;
                JsonObject info = new JsonObject();
                info.addProperty("catalogID", catalog.id);
                info.addProperty("catalogName", catalog.name);
                o.add("catalogInfo", info);
                return ok(o);
            }
            case "getGroupFileUploadURL":
                o.addProperty("uploadURL", uploadUrl("group:" + req.get("groupID").getAsString(),
                        lastSegment(req.get("path").getAsString()), req.get("contentName").getAsString()));
                return ok(o);
            case "queryGroupContentList": {
                String owner = "group:" + req.get("groupID").getAsString();
                String catalog = req.has("catalogID") ? req.get("catalogID").getAsString() : ROOT;
                JsonArray catalogs = new JsonArray();
                JsonArray contents = new JsonArray();
                for (Node n : children(owner, catalog)) {
                    if (n.catalog) {
                        JsonObject c = new JsonObject();
                        c.addProperty("catalogID", n.id);
                        c.addProperty("catalogName", n.name);
                        catalogs.add(c);
                    } else {
                        contents.add(cloudContent(n));
                    }
                }
                o.add("catalogList", catalogs);
                o.add("contentList", contents);
                return ok(o);
            }
            default:
                return null;
        }
    }

    private JsonObject group(String id) {
        for (JsonObject g : groups) {
            if (g.get("groupID").getAsString().equals(id)) {
                return g;
            }
        }
        throw new IllegalArgumentException("no share group " + id);
    }

    private static JsonObject groupInfo(JsonObject group) {
        JsonObject info = group.deepCopy();
        info.remove("members");
        return info;
    }

    // ---- formats ----

    static String ok(JsonObject o) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", "0");
        result.addProperty("resultDesc", "成功");
        o.add("result", result);
        return o.toString();
    }

    static String xmlFail(String code) {
        return "<root><resultCode>" + code + "</resultCode></root>";
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String decode(String text) {
        try {
            return java.net.URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** The text of the first element of that name, entities undone; null without one. */
    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}

// Stand-in for the school platform's HTTP API server, which can't be had: the calls of the app's Retrofit
// interfaces cn.soldalix.groups.logic.api.UserServer, GroupServer and MessageServer that the start and the
// home screen make (login, token refresh, the current user, logout, the group list, one group and its
// members, the message list, sending a message), and CategoryServer.getCategories (the category list the
// discover screen builds its tabs from), answered from PlatformState on a loopback port; each part of the
// app has the rest of its calls answered by a Part of its own (HomeCalls, MessageCalls ...), asked first.
// The app is pointed at it through the system property groups.base.url (WebUrls.getBaseUrl).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (0 = a free port), point the app at {@link #url()}, stop with
 * {@link #stop()}. main() runs it on the command line: {@code [port [seed.json]]}, port 8090 by default
 * (the app's default base url).
 *
 * Every reply is HTTP 200 with a BaseResp body (code 1 = success), except an unknown path (404), a wrong
 * method (405) and a body that is not JSON (400). Calls other than login and token refresh need the
 * session token in the "tokenId" or "Authorization" header; without a valid one the reply is code 17,
 * the app's forced logout.
 */
public class PlatformServer {

    /** The system property the app reads its base url from (WebUrls.BASE_URL_PROPERTY). */
    public static final String BASE_URL_PROPERTY = "groups.base.url";
    /** A system property naming another seed file. */
    public static final String SEED_PROPERTY = "groups.server.seed";
    static final String SEED_PATH = "stubs/server/seed.json";

    private static final Gson gson = new Gson();

    /** Each part's answers, in a file of its own, with its seed entries in stubs/server/seed-NAME.json. */
    static final String[] PART_NAMES = {"home", "messages", "publish", "oem", "targets", "groups", "crm", "office",
            "campus", "apps", "screens", "belong"};

    private final HttpServer http;
    private final ExecutorService executor;
    private final PlatformState state;
    private final List<Part> parts = new ArrayList<>();
    /** The requests being answered now. */
    private final java.util.concurrent.atomic.AtomicInteger answering = new java.util.concurrent.atomic.AtomicInteger();

    private PlatformServer(HttpServer http, ExecutorService executor, PlatformState state, JsonObject seed) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        parts.add(new HomeCalls(state, seed));
        parts.add(new PublishCalls(state, seed));
        parts.add(new OemCalls(state, seed));
        parts.add(new TargetCalls(state, seed));
        parts.add(new BelongCalls(state, seed));
        parts.add(new GroupCalls(state, seed));
        parts.add(new AppCalls.ClockMessages(state));
        parts.add(new CrmCalls(state, seed));
        parts.add(new OfficeCalls(state, seed));
        parts.add(new CampusCalls(state, seed));
        parts.add(new AppCalls(state, seed));
        parts.add(new ScreenCalls(state, seed));
        // the messages' own calls (state, update ...) come after the parts that answer some of them for their types
        parts.add(new MessageCalls(state, seed));
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed files (see {@link #loadSeed()}). */
    public static PlatformServer start(int port) throws IOException {
        return start(port, loadSeed());
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the given seed. */
    public static PlatformServer start(int port, JsonObject seed) throws IOException {
        PlatformState state = new PlatformState(seed);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-server");
            t.setDaemon(true);
            return t;
        });
        PlatformServer server = new PlatformServer(http, executor, state, seed);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        state.setServerAddress("127.0.0.1:" + server.port());
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base url to point the app at, e.g. http://127.0.0.1:PORT. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * The seed: the file the system property groups.server.seed names; else stubs/server/seed.json, with
     * each part's stubs/server/seed-NAME.json added to it (each list of a part's seed is appended to the
     * list of that name).
     */
    public static JsonObject loadSeed() throws IOException {
        String named = System.getProperty(SEED_PROPERTY);
        if (named != null && !named.isEmpty()) {
            return readSeed(new File(named));
        }
        JsonObject seed = findSeed(SEED_PATH);
        if (seed == null) {
            throw new IOException("seed not found: " + SEED_PATH + " (set -D" + SEED_PROPERTY + "=PATH)");
        }
        for (String name : PART_NAMES) {
            JsonObject part = findSeed("stubs/server/seed-" + name + ".json");
            for (String key : part == null ? java.util.Collections.<String>emptySet() : part.keySet()) {
                JsonElement value = part.get(key);
                if (value.isJsonArray() && seed.has(key) && seed.get(key).isJsonArray()) {
                    seed.getAsJsonArray(key).addAll(value.getAsJsonArray());
                } else if (!key.startsWith("_")) {
                    seed.add(key, value);
                }
            }
        }
        return seed;
    }

    /**
     * A seed file by its path: on the class path; else under the working directory or above the directory
     * the classes were loaded from (the project root under Maven and the start command); null if none.
     */
    private static JsonObject findSeed(String path) throws IOException {
        InputStream in = PlatformServer.class.getClassLoader().getResourceAsStream(path);
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        File file = new File(path);
        if (!file.isFile()) {
            file = findAboveClasses(path);
        }
        return file == null || !file.isFile() ? null : readSeed(file);
    }

    private static JsonObject readSeed(File file) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static File findAboveClasses(String path) {
        try {
            File dir = new File(PlatformServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                File file = new File(dir, path);
                if (file.isFile()) {
                    return file;
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // no code source to search from
        }
        return null;
    }

    // ---- requests ----

    /** Whether no request is being answered now. */
    public boolean quiet() {
        return answering.get() == 0;
    }

    private void handle(HttpExchange exchange) throws IOException {
        answering.incrementAndGet();
        try {
            Call call = new Call(exchange, state);
            for (Part p : parts) {
                JsonObject reply;
                synchronized (state) {
                    reply = p.answer(call);
                }
                if (reply != null) {
                    send(exchange, call.status, reply);
                    return;
                }
            }
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().replaceAll("/+$", "").split("/");
            Map<String, String> query = call.query;
            if (path.length < 4 || !"".equals(path[0]) || !"v1".equals(path[1])) {
                send(exchange, 404, PlatformState.fail(404, "no such call"));
                return;
            }
            String part = path[2];
            if ("user".equals(part)) {
                handleUser(exchange, method, path, query);
            } else if ("group".equals(part)) {
                handleGroup(exchange, method, path, query);
            } else if ("message".equals(part)) {
                handleMessage(exchange, call, method, path, query);
            } else if ("category".equals(part) && "list".equals(join(path, 3))) {
                PlatformState.Session s = checkMethod(exchange, method, "GET") ? session(exchange) : null;
                if (s != null) {
                    send(exchange, 200, state.categories(query.get("type"), longOf(query.get("ts"))));
                }
            } else {
                send(exchange, 404, PlatformState.fail(404, "no such call"));
            }
        } catch (Call.LoggedOut e) {
            send(exchange, 200, PlatformState.fail(PlatformState.CODE_FORCE_LOGOUT, "登录已失效，请重新登录"));
        } catch (JsonParseException | IllegalStateException e) {
            send(exchange, 400, PlatformState.fail(400, "bad request body"));
        } finally {
            exchange.close();
            answering.decrementAndGet();
        }
    }

    private void handleUser(HttpExchange exchange, String method, String[] path, Map<String, String> query)
            throws IOException {
        String call = join(path, 3);
        if ("login".equals(call)) {
            if (checkMethod(exchange, method, "POST")) {
                send(exchange, 200, state.login(exchange.getRequestHeaders().getFirst("account"),
                        exchange.getRequestHeaders().getFirst("accessToken")));
            }
        } else if ("token/refresh".equals(call)) {
            if (checkMethod(exchange, method, "POST")) {
                send(exchange, 200, state.refreshToken(query.get("refreshToken")));
            }
        } else if ("info".equals(call)) {
            PlatformState.Session s = checkMethod(exchange, method, "GET") ? session(exchange) : null;
            if (s != null) {
                send(exchange, 200, state.loginInfo(s));
            }
        } else if ("logout".equals(call)) {
            PlatformState.Session s = checkMethod(exchange, method, "POST") ? session(exchange) : null;
            if (s != null) {
                send(exchange, 200, state.logout(s));
            }
        } else {
            send(exchange, 404, PlatformState.fail(404, "no such call"));
        }
    }

    private void handleGroup(HttpExchange exchange, String method, String[] path, Map<String, String> query)
            throws IOException {
        String call = join(path, 3);
        boolean list = "list".equals(call);
        boolean find = path.length == 5 && "find".equals(path[3]);
        boolean info = path.length == 4 && !list;
        boolean members = path.length == 5 && "members".equals(path[4]);
        if (!list && !find && !info && !members) {
            send(exchange, 404, PlatformState.fail(404, "no such call"));
            return;
        }
        PlatformState.Session s = checkMethod(exchange, method, "GET") ? session(exchange) : null;
        if (s == null) {
            return;
        }
        if (list) {
            send(exchange, 200, state.groupList(s, longOf(query.get("ts"))));
        } else if (find) {
            send(exchange, 200, state.findGroup(path[4]));
        } else if (info) {
            send(exchange, 200, state.groupInfo(s, path[3]));
        } else {
            send(exchange, 200, state.members(s, path[3], query.get("userType"), longOf(query.get("ts"))));
        }
    }

    private void handleMessage(HttpExchange exchange, Call req, String method, String[] path, Map<String, String> query)
            throws IOException {
        String call = join(path, 3);
        if ("search".equals(call)) {
            PlatformState.Session s = checkMethod(exchange, method, "GET") ? session(exchange) : null;
            if (s != null) {
                send(exchange, 200, state.search(s, query.get("keyword"), query.get("groupNumber"),
                        (int) longOf(query.get("page")), query.get("type")));
            }
            return;
        }
        if (!"list".equals(call) && !"send".equals(call)) {
            send(exchange, 404, PlatformState.fail(404, "no such call"));
            return;
        }
        PlatformState.Session s = checkMethod(exchange, method, "POST") ? session(exchange) : null;
        if (s == null) {
            return;
        }
        JsonElement body = req.json();
        if ("list".equals(call)) {
            JsonObject options = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
            send(exchange, 200, state.messageList(s, query.get("category"), options));
        } else if (body == null || !body.isJsonObject()) {
            send(exchange, 400, PlatformState.fail(400, "bad request body"));
        } else {
            send(exchange, 200, state.send(s, body.getAsJsonObject()));
        }
    }

    /** The session of the request's token ("tokenId", else "Authorization"); else replies code 17. */
    private PlatformState.Session session(HttpExchange exchange) throws IOException {
        String token = exchange.getRequestHeaders().getFirst("tokenId");
        if (token == null || token.isEmpty()) {
            token = exchange.getRequestHeaders().getFirst("Authorization");
            if (token != null && token.startsWith("Bearer ")) {
                token = token.substring(7);
            }
        }
        PlatformState.Session s = state.session(token);
        if (s == null) {
            send(exchange, 200, PlatformState.fail(PlatformState.CODE_FORCE_LOGOUT, "登录已失效，请重新登录"));
        }
        return s;
    }

    private static boolean checkMethod(HttpExchange exchange, String method, String expected) throws IOException {
        if (expected.equals(method)) {
            return true;
        }
        exchange.getResponseHeaders().set("Allow", expected);
        send(exchange, 405, PlatformState.fail(405, "method not allowed"));
        return false;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static long longOf(String value) {
        if (value == null || value.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static String join(String[] path, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < path.length; i++) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(path[i]);
        }
        return sb.toString();
    }

    /** Runs the server until the process is stopped: {@code [port [seed.json]]}. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        JsonObject seed = args.length > 1 ? readSeed(new File(args[1])) : loadSeed();
        PlatformServer server = start(port, seed);
        System.out.println("platform server at " + server.url() + " (-D" + BASE_URL_PROPERTY + "=" + server.url() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}

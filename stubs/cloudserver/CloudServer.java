// Stand-in for the cloud-backup service the SDK calls (com.chinamobile.mcloud, com.huawei.mcs), which can't
// be had: the calls the SDK's jobs make (login and its sealed answer, account opening, disk space, the personal
// file tree with its change log, uploads and downloads, SMS backup, family clouds, share groups), answered on a
// loopback port from what CloudState keeps (seed: stubs/cloudserver/seed.json). The SDK's addresses are settings
// (CloudSdkBaseUrlConfig) that a host or a test points at url().
package cloudserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (0 = a free port), point the SDK's address settings at {@link #url()}, stop with
 * {@link #stop()}. Paths are the service's own (…/tellin/thirdlogin.do, …/andAlbum/openApi/NAME,
 * …/richlifeApp/devapp/NAME, …/isbo/openApi/NAME); calls other than login need the account and token of a login
 * in the Authorization header (Basic account:token, or the raw token on transfers).
 */
public class CloudServer {

    private final HttpServer http;
    private final ExecutorService executor;
    final CloudState state;

    private CloudServer(HttpServer http, ExecutorService executor, CloudState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the seed. */
    public static CloudServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        CloudServer server = new CloudServer(http, executor, CloudState.fromSeed());
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        server.state.baseUrl = server.url();
        return server;
    }

    /** The base address, with no trailing slash: http://127.0.0.1:PORT. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public CloudState state() {
        return state;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        String type = "application/json;charset=UTF-8";
        try {
            Request request = new Request(exchange);
            Object reply;
            synchronized (state) {
                reply = state.answer(request);
            }
            if (reply == null) {
                status = 404;
                answer = ("no such call: " + request.path).getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                answer = (byte[]) reply;
                type = "application/octet-stream";
            } else {
                String text = reply.toString();
                if (text.startsWith("<")) {
                    type = "text/xml;charset=UTF-8";
                }
                answer = text.getBytes(StandardCharsets.UTF_8);
            }
            status = request.status == 200 ? status : request.status;
            for (String[] header : request.replyHeaders) {
                exchange.getResponseHeaders().add(header[0], header[1]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** One call: method, path, headers, body. */
    public static final class Request {
        public final String method;
        public final String path;
        final HttpExchange exchange;
        final byte[] body;
        int status = 200;
        final java.util.List<String[]> replyHeaders = new java.util.ArrayList<>();

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            this.body = out.toByteArray();
        }

        /** Whether the path ends with that service path. */
        boolean is(String suffix) {
            return path.endsWith(suffix);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            String text = text().trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** The first element of that name in an XML body (entities undone), or null. */
        String xml(String name) {
            return CloudState.tag(text(), name);
        }

        /** The account:token pair of Basic authorization, or {"", raw token}. */
        String[] credentials() {
            String auth = header("Authorization");
            if (auth == null) {
                return new String[]{"", ""};
            }
            if (auth.startsWith("Basic ")) {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                return colon < 0 ? new String[]{pair, ""} : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
            }
            return new String[]{header("x-account") == null ? "" : header("x-account"), auth.trim()};
        }
    }

    /** Runs alone: {@code [port]} (0 = a free port). */
    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("cloud stand-in at " + server.url());
    }
}

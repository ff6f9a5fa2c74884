// Stand-in for the school platform's HTTP API (see PlatformServer): one request as the parts read it.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A request: method, path, query, body (JSON or form fields), and the caller's session. */
final class Call {

    /** Thrown by {@link #session()} without a valid token: the server answers code 17 (the app logs out). */
    static final class LoggedOut extends RuntimeException {
        LoggedOut() {
            super(null, null, false, false);
        }
    }

    final String method;
    /** The path without a trailing slash, e.g. /v1/message/detail/12. */
    final String path;
    final String[] segments;
    final Map<String, String> query;
    final PlatformState state;
    private final HttpExchange exchange;
    private byte[] body;
    private Map<String, String> form;
    private String[] matched;
    int status = 200;

    Call(HttpExchange exchange, PlatformState state) {
        this.exchange = exchange;
        this.state = state;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
        this.segments = path.split("/");
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
    }

    /**
     * Whether this is a call of that method on that path pattern, whose segments are literal or "*"
     * (any one segment); the segments that "*" matched are then {@link #arg(int)}.
     */
    boolean is(String method, String pattern) {
        if (!this.method.equals(method)) {
            return false;
        }
        String[] want = pattern.split("/");
        if (want.length != segments.length) {
            return false;
        }
        String[] args = new String[want.length];
        int n = 0;
        for (int i = 0; i < want.length; i++) {
            if ("*".equals(want[i])) {
                args[n++] = segments[i];
            } else if (!want[i].equals(segments[i])) {
                return false;
            }
        }
        matched = java.util.Arrays.copyOf(args, n);
        return true;
    }

    /** The i-th segment that a "*" of the last matching {@link #is} took. */
    String arg(int i) {
        return matched[i];
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The session of the request's token ("tokenId", else "Authorization"); else throws {@link LoggedOut}. */
    PlatformState.Session session() {
        String token = header("tokenId");
        if (token == null || token.isEmpty()) {
            token = header("Authorization");
            if (token != null && token.startsWith("Bearer ")) {
                token = token.substring(7);
            }
        }
        PlatformState.Session s = state.session(token);
        if (s == null) {
            throw new LoggedOut();
        }
        return s;
    }

    /** The raw body. */
    byte[] bytes() throws IOException {
        if (body == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            body = out.toByteArray();
        }
        return body;
    }

    /** The body as JSON (null when empty); a body that is not JSON is a 400. */
    JsonElement json() throws IOException {
        String text = new String(bytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? null : JsonParser.parseString(text);
    }

    /** The body as a JSON object, or an empty one. */
    JsonObject jsonObject() throws IOException {
        String type = header("Content-Type");
        if (type != null && !type.contains("json")) {
            return new JsonObject();
        }
        JsonElement e = json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** A parameter by name: from the query, else the form body, else the JSON body's top level. */
    String param(String name) throws IOException {
        String v = query.get(name);
        if (v != null) {
            return v;
        }
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            if (form == null) {
                form = parseForm(new String(bytes(), StandardCharsets.UTF_8));
            }
            return form.get(name);
        }
        if (type == null || type.contains("json")) {
            return PlatformState.string(jsonObject(), name);
        }
        return null;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}

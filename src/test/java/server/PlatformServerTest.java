package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The platform stand-in's rules over plain HTTP: the seed's accounts decide who logs in, and a message
 * sent to a group is in that group's list afterwards, for its other members too.
 */
public class PlatformServerTest {

    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        JsonObject refused = login("13800000001", "wrong");
        assertEquals(27, refused.get("code").getAsInt());
        assertNotNull(refused.get("message"));

        JsonObject ok = login("13800000001", "123456");
        assertEquals(1, ok.get("code").getAsInt());
        JsonObject userData = ok.getAsJsonObject("userData");
        assertEquals("10001", userData.getAsJsonObject("userInfo").get("userId").getAsString());
        assertNotNull(userData.get("tokenId"));
    }

    @Test
    public void sentMessageIsListed() throws Exception {
        String parent = login("13800000002", "654321").getAsJsonObject("userData").get("tokenId").getAsString();
        String teacher = login("13800000001", "123456").getAsJsonObject("userData").get("tokenId").getAsString();
        String listOptions = "{\"groupNumber\":\"200001\",\"groupKey\":\"groupId\",\"direction\":\"down\"}";

        assertEquals(17, call("POST", "/v1/message/list", null, listOptions).get("code").getAsInt());
        int before = call("POST", "/v1/message/list", teacher, listOptions).get("total").getAsInt();

        JsonObject sent = call("POST", "/v1/message/send", parent,
                "{\"groupNumber\":\"200001\",\"type\":\"1\",\"content\":\"收到，谢谢老师\"}");
        assertEquals(1, sent.get("code").getAsInt());
        long id = sent.getAsJsonArray("messages").get(0).getAsJsonObject().get("id").getAsLong();

        JsonObject list = call("POST", "/v1/message/list", teacher, listOptions);
        assertEquals(1, list.get("code").getAsInt());
        assertEquals(before + 1, list.get("total").getAsInt());
        JsonArray messages = list.getAsJsonArray("messages");
        JsonObject newest = messages.get(0).getAsJsonObject();
        assertEquals(id, newest.get("id").getAsLong());
        assertEquals("收到，谢谢老师", newest.get("content").getAsString());
        assertEquals(10002L, newest.get("userId").getAsLong());
        assertEquals("李明家长", newest.get("userName").getAsString());
    }

    private JsonObject login(String account, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/v1/user/login?ts=0").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("account", account);
        c.setRequestProperty("accessToken", password);
        return read(c);
    }

    private JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("tokenId", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return read(c);
    }

    private static JsonObject read(HttpURLConnection c) throws Exception {
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}

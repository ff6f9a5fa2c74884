// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the home and sign-in (settings, the user's name and mobile, password, registration, push, token refresh),
// answered from PlatformState and this part's seed entries (stubs/server/seed-home.json); and the push host (PushBroker: mosquitto, when installed).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

final class HomeCalls implements Part {

    private final PlatformState state;
    /** Each user's state (UserBaseInfoResp.UserState's name) by user id, from the seed's "userStates" and what was saved. */
    private final Map<String, String> userStates = new HashMap<>();

    /** The QQ open id and the WeChat id bound to each account. */
    private final Map<String, String> qqBindings = new HashMap<>();
    private final Map<String, String> wxBindings = new HashMap<>();
    /** The regions a login of an account lists, by account (seed "loginRegions"). */
    private final Map<String, JsonArray> loginRegions = new HashMap<>();
    /** The last verify code sent to each phone (the SMS the user reads: GET /sms/{phone} answers it as "text"). */
    private final Map<String, String> verifyCodes = new HashMap<>();
    /** Phones whose verify code was checked, which may make an account. */
    private final java.util.Set<String> checkedPhones = new java.util.HashSet<>();
    private final java.util.Random random = new java.util.Random();

    /** The push broker's "host:port" (Debian's mosquitto on a free loopback port), or null when it is not installed. */
    private final String broker;

    HomeCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        broker = PushBroker.start();
        if (broker != null) {
            PushBroker.publishNewMessages(state, broker);
        }
        for (JsonElement e : PlatformState.array(seed, "loginRegions")) {
            loginRegions.put(PlatformState.string(e.getAsJsonObject(), "account"), PlatformState.array(e.getAsJsonObject(), "regions"));
        }
        for (JsonElement e : PlatformState.array(seed, "userStates")) {
            userStates.put(PlatformState.string(e.getAsJsonObject(), "userId"), PlatformState.string(e.getAsJsonObject(), "name"));
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("POST", "/v1/user/login")) {
            return withRegions(withPushServer(state.login(call.header("account"), call.header("accessToken"))),
                    call.header("account"));
        }
        if (call.is("GET", "/v1/user/info")) {
            PlatformState.Session session = call.session();
            return withBindings(withPushServer(state.loginInfo(session)), session.account.account);
        }
        if (call.is("POST", "/v1/user/bind/account/qq") || call.is("POST", "/v1/user/bind/account/wx")) {
            String account = call.header("account");
            JsonObject reply = state.login(account, call.header("accessToken"));
            if (reply.get("code").getAsInt() == PlatformState.CODE_OK) {
                (call.path.endsWith("qq") ? qqBindings : wxBindings).put(account, call.param("openId"));
            }
            return withBindings(withPushServer(reply), account);
        }
        if (call.is("POST", "/v1/user/unbind/qq") || call.is("POST", "/v1/user/unbind/wx")) {
            (call.path.endsWith("qq") ? qqBindings : wxBindings).remove(call.session().account.account);
            return PlatformState.ok();
        }
        if (call.is("POST", "/v1/user/password/change")) {
            return changePassword(call.session(), call.param("oldPassword"), call.param("newPassword"));
        }
        if (call.is("POST", "/v1/user/verifycode/send")) {
            return sendVerifyCode(call.param("phone"), "true".equals(call.param("register")));
        }
        if (call.is("GET", "/sms/*")) {
            JsonObject sms = PlatformState.ok();
            sms.addProperty("text", verifyCodes.get(call.arg(0)));
            return sms;
        }
        if (call.is("POST", "/v1/user/verifycode/check")) {
            String phone = call.param("phone");
            if (phone == null || !String.valueOf(call.param("code")).equals(verifyCodes.get(phone))) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "验证码错误");
            }
            checkedPhones.add(phone);
            return PlatformState.ok();
        }
        if (call.is("POST", "/v1/user/register")) {
            return register(call.param("phone"), call.param("password"));
        }
        if (call.is("POST", "/v1/user/avatar")) {
            String avatar = PlatformState.string(call.jsonObject(), "avatar");
            if (PlatformState.isBlank(avatar)) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "头像不能为空");
            }
            call.session().account.userInfo.addProperty("avatar", avatar);
            return PlatformState.ok();
        }
        if (call.is("POST", "/v1/group/sort")) {
            return sortGroups(call.session(), PlatformState.array(call.jsonObject(), "groupInfos"));
        }
        if (call.is("GET", "/v1/user/baseinfo/*")) {
            call.session();
            return baseInfo(call.arg(0));
        }
        if (call.is("POST", "/v1/user/baseinfo/*")) {
            return updateBaseInfo(call.session(), call.arg(0), call.param("name"), call.param("mobile"));
        }
        if (call.is("POST", "/v1/user/state")) {
            return updateState(call.session(), call.param("name"));
        }
        return null;
    }

    /** A new code for the phone; for a registration the phone must have no account yet. */
    private JsonObject sendVerifyCode(String phone, boolean register) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "手机号格式不正确");
        }
        if (register && state.accounts.containsKey(phone)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "该手机号已注册");
        }
        verifyCodes.put(phone, String.format("%04d", random.nextInt(10000)));
        checkedPhones.remove(phone);
        JsonObject reply = PlatformState.ok();
        reply.addProperty("message", "验证码已发送");
        return reply;
    }

    /** A checked phone becomes an account (the phone is its login name, mobile and name) with the password. */
    private JsonObject register(String phone, String password) {
        if (phone == null || !checkedPhones.contains(phone)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "请先验证手机号");
        }
        if (PlatformState.isBlank(password)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "密码不能为空");
        }
        if (state.accounts.containsKey(phone)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "该手机号已注册");
        }
        PlatformState.Account a = new PlatformState.Account();
        a.account = phone;
        a.password = password;
        a.id = String.valueOf(600 + state.accounts.size());
        a.accountType = 1;
        a.userInfo = new JsonObject();
        a.userInfo.addProperty("userId", String.valueOf(20000 + state.accounts.size()));
        a.userInfo.addProperty("name", phone);
        a.userInfo.addProperty("mobile", phone);
        state.accounts.put(phone, a);
        checkedPhones.remove(phone);
        return PlatformState.ok();
    }

    /** A login reply of a bound account names its QQ and WeChat accounts (the account's name as their nickname). */
    private JsonObject withBindings(JsonObject reply, String account) {
        PlatformState.Account a = state.accounts.get(account);
        if (a != null && reply.has("userData") && qqBindings.containsKey(account)) {
            JsonObject qq = new JsonObject();
            qq.addProperty("openId", qqBindings.get(account));
            qq.addProperty("nickname", a.name());
            reply.add("qqUserInfo", qq);
        }
        if (a != null && reply.has("userData") && wxBindings.containsKey(account)) {
            JsonObject wx = new JsonObject();
            wx.addProperty("unionId", wxBindings.get(account));
            wx.addProperty("nickName", a.name());
            reply.add("weixinUserInfo", wx);
        }
        return reply;
    }

    /** A login of an account the seed gives regions ("loginRegions") lists them, and names the user they switch. */
    private JsonObject withRegions(JsonObject reply, String account) {
        JsonArray regions = loginRegions.get(account);
        if (regions != null && reply.has("userData")) {
            reply.add("regions", regions.deepCopy());
            JsonObject user = new JsonObject();
            user.addProperty("userId", state.accounts.get(account).userId());
            reply.add("user", user);
        }
        return reply;
    }

    /** A login reply names the push broker as the channel server (UserInfo's MQTT server). */
    private JsonObject withPushServer(JsonObject reply) {
        if (broker != null && reply.has("userData")) {
            JsonObject channel = new JsonObject();
            channel.addProperty("protocol", "tcp");
            channel.addProperty("uri", broker);
            channel.addProperty("type", 2);
            reply.getAsJsonObject("userData").add("channelServer", channel);
        }
        return reply;
    }

    /** The user's groups in the order sent (settings' group management): each one's sort is its place, kept in the user's relation. */
    private JsonObject sortGroups(PlatformState.Session s, JsonArray order) {
        JsonArray sorted = new JsonArray();
        for (JsonElement e : order) {
            String number = PlatformState.string(e.getAsJsonObject(), "groupId");
            PlatformState.Group g = state.groups.get(number);
            PlatformState.Relation own = g == null ? null : PlatformState.liveRelationOf(g, s.account.userId());
            if (own == null) {
                return PlatformState.fail(PlatformState.CODE_FAILED, "你不是该群成员");
            }
            own.info.addProperty("sort", sorted.size());
            JsonObject group = new JsonObject();
            group.addProperty("groupId", number);
            group.addProperty("sort", sorted.size());
            sorted.add(group);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("groups", sorted);
        return reply;
    }

    /** A user's name, mobile, avatar and state. */
    private JsonObject baseInfo(String userId) {
        PlatformState.Account a = state.accountOfUser(userId);
        if (a == null) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "用户不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Long.parseLong(userId));
        data.addProperty("name", a.name());
        data.addProperty("mobile", PlatformState.string(a.userInfo, "mobile"));
        data.addProperty("avatar", PlatformState.string(a.userInfo, "avatar"));
        if (userStates.get(userId) != null) {
            JsonObject userState = new JsonObject();
            userState.addProperty("name", userStates.get(userId));
            data.add("userState", userState);
        }
        JsonObject reply = PlatformState.ok();
        reply.add("data", data);
        return reply;
    }

    /**
     * The session's user takes the name and the mobile sent (each when sent); a new mobile's verify code must have been
     * checked, and another account's number is refused.
     */
    private JsonObject updateBaseInfo(PlatformState.Session s, String userId, String name, String mobile) {
        if (!s.account.userId().equals(userId)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "只能修改自己的信息");
        }
        if (name != null && PlatformState.isBlank(name)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "姓名不能为空");
        }
        if (mobile != null && !mobile.equals(s.account.account) && state.accounts.containsKey(mobile)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "该手机号已注册");
        }
        if (mobile != null && !checkedPhones.remove(mobile)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "请先验证手机号");
        }
        if (name != null) {
            s.account.userInfo.addProperty("name", name.trim());
        }
        if (mobile != null) {
            s.account.userInfo.addProperty("mobile", mobile);
            // the mobile is the login name: the account, its bindings and regions move to the new number
            String old = s.account.account;
            s.account.account = mobile;
            state.accounts.put(mobile, state.accounts.remove(old));
            for (Map<String, ?> byAccount : java.util.Arrays.asList(qqBindings, wxBindings, loginRegions)) {
                moveKey(byAccount, old, mobile);
            }
        }
        return PlatformState.ok();
    }

    private static <T> void moveKey(Map<String, T> map, String from, String to) {
        if (map.containsKey(from)) {
            map.put(to, map.remove(from));
        }
    }

    private JsonObject updateState(PlatformState.Session s, String name) {
        if (PlatformState.isBlank(name)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "状态不能为空");
        }
        userStates.put(s.account.userId(), name.trim());
        return PlatformState.ok();
    }

    /** The session's account takes the new password when the old one is right; later logins need the new one. */
    private JsonObject changePassword(PlatformState.Session s, String oldPassword, String newPassword) {
        if (oldPassword == null || !oldPassword.equals(s.account.password)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "原密码错误");
        }
        if (PlatformState.isBlank(newPassword)) {
            return PlatformState.fail(PlatformState.CODE_FAILED, "新密码不能为空");
        }
        s.account.password = newPassword;
        return PlatformState.ok();
    }

    /**
     * The push host: Debian's mosquitto (/usr/sbin/mosquitto) started on a free loopback port for as long as
     * this process runs, and a publisher that sends each message stored after the start to the topic of each
     * member of its group ("user/{userId}", which the app's MqttManager subscribes to), as the message JSON.
     */
    static final class PushBroker {

        private static final String MOSQUITTO = "/usr/sbin/mosquitto";

        /** Starts the broker; its "127.0.0.1:port", or null when mosquitto is not installed or does not start. */
        static String start() {
            if (!new File(MOSQUITTO).canExecute()) {
                return null;
            }
            try {
                int port;
                try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                    port = free.getLocalPort();
                }
                File conf = File.createTempFile("mosquitto", ".conf");
                conf.deleteOnExit();
                Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence false\n")
                        .getBytes(StandardCharsets.UTF_8));
                Process process = new ProcessBuilder(MOSQUITTO, "-c", conf.getPath())
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                for (int i = 0; i < 50; i++) {
                    try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                        return "127.0.0.1:" + port;
                    } catch (IOException notYet) {
                        Thread.sleep(100);
                    }
                }
                process.destroy();
            } catch (IOException | InterruptedException e) {
                // no broker: the login reply names no push server
            }
            return null;
        }

        /** Publishes, every 200 ms, the messages the state stored since the last look. */
        static void publishNewMessages(PlatformState state, String broker) {
            Thread publisher = new Thread(() -> {
                int published;
                synchronized (state) {
                    published = state.messages.size();
                }
                try {
                    MqttClient client = new MqttClient("tcp://" + broker, "platform-server-" + System.nanoTime(),
                            new MemoryPersistence());
                    client.connect();
                    while (!Thread.currentThread().isInterrupted()) {
                        Thread.sleep(200);
                                        java.util.List<String[]> sends = new java.util.ArrayList<>();
                        synchronized (state) {
                            for (; published < state.messages.size(); published++) {
                                JsonObject m = state.messages.get(published).json;
                                PlatformState.Group g = state.groups.get(PlatformState.string(m, "groupId"));
                                for (PlatformState.Relation r : g == null ? java.util.Collections.<PlatformState.Relation>emptyList() : g.relations) {
                                    if (!"d".equals(PlatformState.string(r.info, "status"))) {
                                        sends.add(new String[]{"user/" + r.userId(), m.toString()});
                                    }
                                }
                            }
                        }
                        for (String[] send : sends) {
                            client.publish(send[0], send[1].getBytes(StandardCharsets.UTF_8), 1, false);
                        }
                    }
                } catch (MqttException | InterruptedException e) {
                    // the broker went away or the process ends
                }
            }, "push-publisher");
            publisher.setDaemon(true);
            publisher.start();
        }
    }
}

// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the home and sign-in (settings, password, registration, push, token refresh),
// answered from PlatformState and this part's seed entries (stubs/server/seed-home.json).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class HomeCalls implements Part {

    private final PlatformState state;
    /** Each user's state (UserBaseInfoResp.UserState's name) by user id, from the seed's "userStates" and what was saved. */
    private final Map<String, String> userStates = new HashMap<>();

    HomeCalls(PlatformState state, JsonObject seed) {
        this.state = state;
        for (JsonElement e : PlatformState.array(seed, "userStates")) {
            userStates.put(PlatformState.string(e.getAsJsonObject(), "userId"), PlatformState.string(e.getAsJsonObject(), "name"));
        }
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("POST", "/v1/user/password/change")) {
            return changePassword(call.session(), call.param("oldPassword"), call.param("newPassword"));
        }
        if (call.is("GET", "/v1/user/baseinfo/*")) {
            call.session();
            return baseInfo(call.arg(0));
        }
        if (call.is("POST", "/v1/user/state")) {
            return updateState(call.session(), call.param("name"));
        }
        return null;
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
}

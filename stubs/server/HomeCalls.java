// Stand-in for the school platform's HTTP API (see PlatformServer): the calls of the home and sign-in (settings, password, registration, push, token refresh),
// answered from PlatformState and this part's seed entries (stubs/server/seed-home.json).
package server;

import com.google.gson.JsonObject;

import java.io.IOException;

final class HomeCalls implements Part {

    private final PlatformState state;

    HomeCalls(PlatformState state, JsonObject seed) {
        this.state = state;
    }

    @Override
    public JsonObject answer(Call call) throws IOException {
        if (call.is("POST", "/v1/user/password/change")) {
            return changePassword(call.session(), call.param("oldPassword"), call.param("newPassword"));
        }
        return null;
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

package cn.soldalix.groups.ui;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.services.MGTokenRefreshJobServer;
import cn.soldalix.groups.ui.fragment.GroupBaseInfoFragment;
import cn.soldalix.groups.ui.fragment.SettingsFragment;
import cn.soldalix.groups.ui.fragment.UserStateFragment;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import server.PlatformServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home's own controls: the title's about button, the left menu's settings row, log out. */
@RunWith(RobolectricTestRunner.class)
public class HomeControlsTest {

    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** Each test starts logged out: the app's user singleton outlives Robolectric's per-test application. */
    @Before
    public void startLoggedOut() {
        UserInfo.getInstance().clear();
    }

    /** Logs in on the launcher's form and waits for the home (with the first group's messages, if any). */
    static void loginToHome(AppRunner runner, String account, String password) {
        if (!(runner.front() instanceof Login)) {
            runner.launch();
        }
        runner.type(R.id.account_name_layout, account);
        runner.type(R.id.password_layout, password);
        runner.click(R.id.login);
        runner.run(20000, () -> runner.front() instanceof Main);
        assertTrue(runner.viewTree(), runner.front() instanceof Main);
        runner.run(3000, () -> runner.viewTree().contains("开学通知"));
    }

    /** Opens the drawer and taps its settings row. */
    static void openSettings(AppRunner runner) {
        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        runner.click(R.id.settings);
        runner.run(10000, () -> hosts(runner, SettingsFragment.class));
        assertTrue(runner.viewTree(), hosts(runner, SettingsFragment.class));
    }

    static boolean hosts(AppRunner runner, Class<?> fragment) {
        return runner.front() instanceof NormalActivity && fragment.getName().equals(
                runner.front().getIntent().getStringExtra(NormalActivity.EXTRA_FRAGMENT));
    }

    static void confirmDialog(AppRunner runner) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aboutButtonOpensTheCurrentGroupsPage() {
        loginToHome(runner, "13800000001", "123456");
        assertTrue(runner.viewTree(), runner.viewTree().contains("开学通知"));
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> hosts(runner, GroupBaseInfoFragment.class));

        assertTrue(runner.viewTree(), hosts(runner, GroupBaseInfoFragment.class));
        assertEquals("200001", runner.front().getIntent().getStringExtra("group_number"));
    }

    @Test
    public void settingsFromTheLeftMenuLogsOutToTheFilledLoginForm() {
        loginToHome(runner, "13800000001", "123456");
        openSettings(runner);

        runner.click(R.id.logout);
        confirmDialog(runner);
        runner.run(10000, () -> runner.front() instanceof Login && runner.viewTree().contains("13800000001"));

        assertTrue(runner.viewTree(), runner.front() instanceof Login);
        assertTrue(runner.viewTree(), runner.viewTree().contains("13800000001"));
        loginToHome(runner, "13800000001", "123456");
        assertTrue(runner.viewTree(), runner.viewTree().contains("开学通知"));
    }

    @Test
    public void passwordChangedInSettingsIsTheOneTheNextLoginNeeds() {
        loginToHome(runner, "13800000009", "135790");
        openSettings(runner);
        runner.click(R.id.reset_password_layout);
        runner.run(10000, () -> runner.front() instanceof ChangePwd);
        assertTrue(runner.viewTree(), runner.front() instanceof ChangePwd && !runner.front().isFinishing());

        runner.type(R.id.old_pwd, "000000");
        runner.type(R.id.new_pwd, "246810");
        runner.type(R.id.confirm_pwd, "246810");
        runner.click(R.id.title_right_btn);
        runner.run(10000, () -> "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("原密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));

        runner.type(R.id.old_pwd, "135790");
        runner.click(R.id.title_right_btn);
        runner.run(10000, () -> runner.front().isFinishing());
        assertEquals("密码修改成功", String.valueOf(ShadowToast.getTextOfLatestToast()));

        Application app = RuntimeEnvironment.getApplication();
        app.startActivity(Login.buildReloginIntent(app));
        runner.run(10000, () -> runner.front() instanceof Login);
        runner.type(R.id.password_layout, "135790");
        runner.click(R.id.login);
        runner.run(20000, () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        loginToHome(runner, "13800000009", "246810");
    }

    @Test
    public void sessionEndedByTheServerSendsTheHomeToLogin() throws Exception {
        loginToHome(runner, "13800000001", "123456");
        HttpURLConnection end = (HttpURLConnection) new URL(System.getProperty(PlatformServer.BASE_URL_PROPERTY)
                + "/v1/user/logout").openConnection();
        end.setRequestMethod("POST");
        end.setRequestProperty("tokenId", UserInfo.get().getToken());
        assertEquals(200, end.getResponseCode());

        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        runner.run(10000, () -> runner.front() instanceof Login);

        assertTrue(runner.viewTree(), runner.front() instanceof Login);
        loginToHome(runner, "13800000001", "123456");
        assertTrue(runner.viewTree(), runner.viewTree().contains("开学通知"));
    }

    @Test
    public void settingsRowsShowTheUserAndTheStateRowSavesANewState() {
        loginToHome(runner, "13800000001", "123456");
        openSettings(runner);
        Activity settings = runner.front();
        runner.run(10000, () -> runner.viewTree().contains("在岗"));
        String screen = runner.viewTree();
        for (String label : new String[]{"头像", "姓名", "手机号", "状态", "修改密码", "清理缓存", "王老师", "13800000001", "在岗"}) {
            assertTrue(label + "\n" + screen, screen.contains("\"" + label + "\""));
        }

        runner.click(R.id.user_state);
        runner.run(10000, () -> hosts(runner, UserStateFragment.class));
        assertTrue(runner.viewTree(), hosts(runner, UserStateFragment.class));
        runner.type(R.id.state, "外出培训");
        runner.click(R.id.title_right_btn);
        TextView state = (TextView) settings.findViewById(R.id.state);
        runner.run(10000, () -> "外出培训".equals(state.getText().toString()));
        assertEquals("外出培训", state.getText().toString());
    }

    @Test
    public void loginStartsTheTokenRefreshJobWhichRenewsAnExpiredToken() {
        loginToHome(runner, "13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        String clientId = MGApp.getClientId(app);
        runner.run(10000, () -> Utility.readCache(app, clientId, UserManager.d(clientId), JsonObject.class) != null);
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !MGTokenRefreshJobServer.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("the login starts the token refresh job", started != null);
        MGTokenRefreshJobServer job = Robolectric.buildService(MGTokenRefreshJobServer.class, started).create().get();
        String token = UserInfo.get().getToken();

        job.onStartJob(null);
        runner.run(2000, null);
        assertEquals("a fresh token is kept", token, UserInfo.get().getToken());

        // three hours later
        JsonObject bundle = Utility.readCache(app, clientId, UserManager.d(clientId), JsonObject.class);
        bundle.addProperty("createdAt", System.currentTimeMillis() - 3 * 3600 * 1000L);
        Utility.saveObject(app, clientId, UserManager.d(clientId), bundle);
        job.onStartJob(null);
        runner.run(10000, () -> !token.equals(UserInfo.get().getToken()));
        assertTrue("an expired token is renewed", !token.equals(UserInfo.get().getToken()));

        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        runner.run(10000, () -> runner.viewTree().contains("教研活动"));
        assertTrue("the new token is served", runner.viewTree().contains("教研活动"));
    }
}

package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.fragment.GroupBaseInfoFragment;
import cn.soldalix.groups.ui.fragment.SettingsFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}

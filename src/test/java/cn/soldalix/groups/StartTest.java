/*
 * Tests the login form against the local PlatformServer: the seed account reaches the home with
 * its groups and messages, and an empty or wrong password keeps the form up with a toast. Each
 * test drives its own AppRunner, the server is started once for the class, and the rule settles
 * the app after each test.
 */
package cn.soldalix.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.soldalix.groups.ui.Login;
import cn.soldalix.groups.ui.Main;

/** The start job: the launcher's login form, against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The rule runs the main looper until the server has been quiet for a while, then removes
     * every window, so no late reply lays out screens while the next test is set up.
     */
    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the server at most once across test classes, since the app keeps the base url it
        // first got.
        AppRunner.startServer();
    }

    @Test
    public void seedAccountOpensHomeWithGroupsAndMessagesFromServer() {
        AppRunner runner = new AppRunner();
        assertTrue(runner.launch() instanceof Login);
        runner.type(R.id.account_name_layout, "13800000001");
        runner.type(R.id.password_layout, "123456");
        runner.click(R.id.login);
        // Waits up to 20 s for Main and for a message title in its list, returning as soon as both
        // are there.
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("开学通知"));

        assertTrue(runner.front() instanceof Main);
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("三年级二班") && screen.contains("语文教研组"));
        assertTrue(screen, screen.contains("开学通知") && screen.contains("安全教育"));
    }

    @Test
    public void emptyOrWrongPasswordIsRefusedOnTheForm() {
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.type(R.id.account_name_layout, "13800000001");
        runner.click(R.id.login);
        // The empty-password toast is checked right after the click, with no looper run in
        // between.
        assertEquals("密码不能为空", String.valueOf(ShadowToast.getTextOfLatestToast()));

        runner.type(R.id.password_layout, "000000");
        runner.click(R.id.login);
        // A wrong password is only refused once the server replies, so the looper runs until that
        // toast shows.
        runner.run(20000, () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(runner.front() instanceof Login);
    }
}

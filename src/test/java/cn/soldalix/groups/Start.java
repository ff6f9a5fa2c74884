package cn.soldalix.groups;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.PlatformServer;

/**
 * The start command (README): runs the app under Robolectric with the platform server stand-in and
 * writes what the screen shows to target/start (PNG and view tree). With -Dstart.account and
 * -Dstart.password it also logs in and writes the screen that follows: the home of the role that
 * -Dgroups.role names (AppRoleHolder: base or special, the OEM home; standard by default, Main).
 * Run: mvn -q test -Dtest=Start [-Dstart.account=13800000001 -Dstart.password=123456] [-Dgroups.role=base]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start(0);
        System.setProperty(PlatformServer.BASE_URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        AppRunner runner = new AppRunner();
        runner.launch();
        runner.run(1000, null);
        runner.writeScreen(out, "1-launcher");
        System.out.println(runner.viewTree());
        String account = System.getProperty("start.account");
        if (account != null) {
            runner.type(R.id.account_name_layout, account);
            runner.type(R.id.password_layout, System.getProperty("start.password", ""));
            runner.click(R.id.login);
            runner.run(8000, null);
            runner.writeScreen(out, "2-after-login");
            System.out.println(runner.viewTree());
        }
        System.out.println("screens written to " + out.getAbsolutePath());
    }
}

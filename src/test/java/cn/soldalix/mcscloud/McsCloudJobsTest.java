package cn.soldalix.mcscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;

import cloudserver.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The cloud SDK's jobs, each from the example's start: init, loginSdk on the cloud stand-in, the host's jump,
 * then the control that opens the job, input, and the result on the screen and in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McsCloudJobsTest {

    private CloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        cloud = McsCloudExample.startCloud();
        app = RuntimeEnvironment.getApplication();
        McsCloudSDKProxy proxy = McsCloudSDKProxy.getInstance();
        proxy.init(app);
        assertEquals("logged in", McsCloudExample.login(proxy, McsCloudExample.ACCOUNT, McsCloudExample.SSO_TOKEN,
                McsCloudExample.SSO_KEY));
        McsCloudExample.awaitRouter();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Waits (up to 10 s) for the screen to show that text, running the main thread meanwhile. */
    private static String await(Activity screen, String text) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 200 && !shown.contains(text); i++) {
            Thread.sleep(50);
            shown = McsCloudExample.screenText(screen);
        }
        assertTrue("expected \"" + text + "\" on screen:\n" + shown, shown.contains(text));
        return shown;
    }

    @Test
    public void homeShowsThePersonalCloudsNews() throws Exception {
        CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
        Activity home = McsCloudExample.openStarted(app);
        String shown = await(home, "新增1个文档");
        assertTrue(shown, shown.contains("新增1张图片"));
    }
}

/*
 * Tests the proxy's login state under Robolectric. setUp resets the shared proxy, so each test
 * starts logged out, not marked as the current user and not logging in. isLogined is expected true
 * only when the account manager holds a saved session and the current-user flag is set, and the
 * tests build that session by saving a login response directly. Further tests check that logout
 * clears the token and login info, that an empty token fails at once, that jumpHome starts the SDK
 * main screen only with a session, and a full login against a local CloudServer.
 */
package cn.soldalix.mcscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.manager.CloudSdkLoginManager;
import com.chinamobile.mcloud.sdk.base.data.thirdlogin.McsThirdLoginRsp;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkAccountManager;
import com.chinamobile.mcloud.sdk.main.activity.CloudSdkMainActivity;

import cloudserver.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The login state the app reads through McsCloudSDKProxy, and the SDK's rule that its screens open
 * only for a logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McsCloudSDKProxyTest {

    private Application app;
    private McsCloudSDKProxy proxy;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getInstance hands back the same proxy in every test, so whatever an earlier test left on
        // it survives unless it is reset here.
        proxy = McsCloudSDKProxy.getInstance();
        proxy.init(app);
        // loginOut drops any session from an earlier test, and both flags are then set explicitly
        // so no test depends on the order the tests ran in.
        proxy.loginOut();
        proxy.setIsCurUser(false);
        proxy.setLogining(false);
    }

    /** What a successful login stores: the account and its token. */
    private static void sessionFromLogin(String account, String token) {
        McsThirdLoginRsp rsp = new McsThirdLoginRsp();
        // Result code 0 is set as in a successful login; saveUserInfo then stores account and
        // token as the session with no network call.
        rsp.resultCode = 0;
        rsp.account = account;
        rsp.token = token;
        CloudSdkAccountManager.saveUserInfo(rsp);
    }

    @Test
    public void loggedInOnlyWithSessionAndForCurrentUser() {
        proxy.setIsCurUser(true);
        // No session is saved yet, so the current-user flag alone does not make isLogined true.
        assertFalse(proxy.isLogined());

        sessionFromLogin("13800000001", "token-1");
        assertTrue(proxy.isLogined());
        // The session is unchanged and only the flag is cleared, yet isLogined turns false, so
        // both conditions are needed.
        proxy.setIsCurUser(false);
        assertFalse(proxy.isLogined());
    }

    @Test
    public void logoutEndsSession() {
        sessionFromLogin("13800000001", "token-1");
        proxy.setIsCurUser(true);
        assertTrue(proxy.isLogined());

        proxy.loginOut();
        assertFalse(proxy.isLogined());
        // After logout the stored token reads as an empty string rather than null.
        assertEquals("", CloudSdkAccountManager.getUserInfo().getToken());
        assertNull(CloudSdkLoginManager.getInstance().getLoginInfo());
    }

    @Test
    public void loginWithoutTokenFailsAtOnce() {
        MLoginInfo info = new MLoginInfo();
        info.passid = "13800000001";
        info.ssoToken = "";
        info.pintype = 9;
        final boolean[] failed = {false};
        // The logging-in flag is raised first so the test can see the failure path lower it again.
        proxy.setLogining(true);
        proxy.loginSdk(info, new CloudSdkLoginProxyCallback() {
            @Override
            public void onLogin() {
            }

            @Override
            public void onLoginFailed() {
                failed[0] = true;
            }

            @Override
            public void onLoginSuccess() {
            }
        });
        // No looper is idled before this check, so onLoginFailed must have run synchronously
        // inside loginSdk.
        assertTrue(failed[0]);
        assertFalse(proxy.isLogining());
        proxy.setIsCurUser(true);
        assertFalse(proxy.isLogined());
    }

    @Test
    public void homeJumpOpensHomeScreenOnlyWhenLoggedIn() throws Exception {
        // Waits for the router setup in McsCloudExample to finish before the first jump.
        McsCloudExample.awaitRouter();
        proxy.jumpHome(app);
        // Idling the main looper runs any posted activity start; null then means nothing was
        // started without a session.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        sessionFromLogin("13800000001", "token-1");
        proxy.jumpHome(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CloudSdkMainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<CloudSdkMainActivity> home = Robolectric.buildActivity(CloudSdkMainActivity.class, started);
        // the theme the manifest gives the SDK's screens
        home.get().setTheme(com.chinamobile.mcloud.sdk.main.R.style.CloudSdkTheme);
        // setup runs create, start and resume, so finding viewPager shows the home layout really
        // inflated with that theme.
        assertNotNull(home.setup().get().findViewById(com.chinamobile.mcloud.sdk.main.R.id.viewPager));
    }

    @Test
    public void loginOnTheStandInStoresItsSessionAndAWrongPasswordFails() throws Exception {
        CloudServer cloud = McsCloudExample.startCloud();
        try {
            // A wrong password makes login answer "login failed" and leaves neither the logged-in
            // nor the logging-in state set.
            assertEquals("login failed", McsCloudExample.login(proxy, McsCloudExample.ACCOUNT, "wrong-password", McsCloudExample.SSO_KEY));
            assertFalse(proxy.isLogined());
            assertFalse(proxy.isLogining());

            assertEquals("logged in", McsCloudExample.login(proxy, McsCloudExample.ACCOUNT, McsCloudExample.SSO_TOKEN, McsCloudExample.SSO_KEY));
            assertTrue(proxy.isLogined());
            assertEquals(McsCloudExample.ACCOUNT, CloudSdkAccountManager.getUserInfo().getAccount());
            // The stored token must equal the one the server holds for the account, not just any
            // non-empty value.
            assertEquals(cloud.state().token(McsCloudExample.ACCOUNT), CloudSdkAccountManager.getUserInfo().getToken());
        } finally {
            // Stopping in finally keeps a failed assertion from leaving the server running for
            // later tests.
            cloud.stop();
        }
    }
}

package cn.soldalix.mcscloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's part in the cloud SDK, as a host application does it: McsCloudSDKProxy.init, loginSdk,
 * then CloudSdkJumpManager's jump to the SDK's home screen, which Robolectric then opens.
 * Run: mvn -q test -Dtest=McsCloudExample [-Dmcloud.passid=ACCOUNT -Dmcloud.ssoToken=TOKEN]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McsCloudExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        McsCloudSDKProxy proxy = McsCloudSDKProxy.getInstance();
        proxy.init(app);

        MLoginInfo info = new MLoginInfo();
        info.passid = System.getProperty("mcloud.passid", "13800000001");
        info.ssoToken = System.getProperty("mcloud.ssoToken", "sso-token-from-the-app-login");
        info.versionCode = 1;
        info.clientType = "android";
        info.pintype = 9;
        info.channel = "example";
        final CountDownLatch answered = new CountDownLatch(1);
        final String[] outcome = {"no answer"};
        proxy.loginSdk(info, new CloudSdkLoginProxyCallback() {
            @Override
            public void onLogin() {
                System.out.println("login: sent");
            }

            @Override
            public void onLoginSuccess() {
                outcome[0] = "logged in";
                answered.countDown();
            }

            @Override
            public void onLoginFailed() {
                outcome[0] = "login failed";
                answered.countDown();
            }
        });
        answered.await(30, TimeUnit.SECONDS);
        proxy.setIsCurUser(true);
        System.out.println("login: " + outcome[0] + ", isLogined=" + proxy.isLogined());

        awaitRouter();
        CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            System.out.println("jump: no screen opened (the SDK opens its screens only for a logged-in user)");
            return;
        }
        Activity screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        System.out.println("jump: opened " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    /** ARouter is set up on a thread of its own by the SDK's init. */
    static void awaitRouter() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            try {
                ARouter.getInstance();
                return;
            } catch (InitException e) {
                Thread.sleep(20);
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = " #" + view.getId();
        }
        System.out.println(indent + view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

package cn.soldalix.mcscloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.sdk.base.config.CloudSdkBaseUrlConfig;
import com.huawei.mcs.core.config.SdkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cloudserver.CloudServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's part in the cloud SDK, as a host application does it: McsCloudSDKProxy.init, loginSdk,
 * then CloudSdkJumpManager's jump to the SDK's home screen, which Robolectric then opens; the SDK's addresses
 * point at the cloud service's stand-in (stubs/cloudserver), started on a free loopback port.
 * Run: mvn -q test -Dtest=McsCloudExample [-Dmcloud.passid=ACCOUNT -Dmcloud.ssoToken=TOKEN -Dmcloud.ssoKey=KEY]
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class McsCloudExample {

    /** The stand-in's seed account (stubs/cloudserver/seed.json): msisdn, the host's SSO token, the client key. */
    static final String ACCOUNT = "13800000001";
    static final String SSO_TOKEN = "sso-13800000001";
    static final String SSO_KEY = "client-key-13800000001";

    @Test
    public void run() throws Exception {
        CloudServer cloud = startCloud();
        try {
            Application app = RuntimeEnvironment.getApplication();
            McsCloudSDKProxy proxy = McsCloudSDKProxy.getInstance();
            proxy.init(app);
            String outcome = login(proxy, System.getProperty("mcloud.passid", ACCOUNT),
                    System.getProperty("mcloud.ssoToken", SSO_TOKEN), System.getProperty("mcloud.ssoKey", SSO_KEY));
            System.out.println("login on the cloud stand-in at " + cloud.url() + ": " + outcome + ", isLogined=" + proxy.isLogined());

            awaitRouter();
            CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
            Activity screen = openStarted(app);
            if (screen == null) {
                System.out.println("jump: no screen opened (the SDK opens its screens only for a logged-in user)");
                return;
            }
            System.out.println("jump: opened " + screen.getClass().getName());
            print(screen.getWindow().getDecorView(), "  ");
        } finally {
            closeAll();
            cloud.stop();
        }
    }

    /** Starts the cloud stand-in on a free loopback port and points the SDK's address settings at it. */
    static CloudServer startCloud() throws IOException {
        CloudServer cloud = CloudServer.start(0);
        String url = cloud.url();
        CloudSdkBaseUrlConfig.BASE_URL_LOGIN = url + "/";
        CloudSdkBaseUrlConfig.BASE_URL_PSBO = url;
        CloudSdkBaseUrlConfig.BASE_URL_OSE = url + "/";
        CloudSdkBaseUrlConfig.BASE_URL_ISBO = url;
        CloudSdkBaseUrlConfig.DSDP_ISBO_SERVER = url;
        CloudSdkBaseUrlConfig.BASE_URL_AAS = url + "/";
        CloudSdkBaseUrlConfig.VSBO_SERVERL = url;
        CloudSdkBaseUrlConfig.ADVERT_SERVERL = url + "/";
        CloudSdkBaseUrlConfig.BASE_URL_AVATARS = url + "/";
        // the file transfer of the photo and WeChat backups: its stored setting, and the value the SDK took from it
        RuntimeEnvironment.getApplication().getSharedPreferences("mcs_server_cfg_hidden", Context.MODE_PRIVATE).edit()
                .putString("ose_url", url).putString("ose_url_https", url).commit();
        SdkSettings.set("addr_rif", url + "/");
        SdkSettings.set("addr_rif_https", url + "/");
        CloudSdkBaseUrlConfig.MEMBER_DEFAULT_LINK_URL = url + "/marketPlat/membercenter/index.jsp?clientType=2&token=#rcstoken#&source=10000";
        return cloud;
    }

    /** The host's loginSdk call with that account's secrets; its outcome once the SDK called back. */
    static String login(McsCloudSDKProxy proxy, String passid, String ssoToken, String ssoKey) throws InterruptedException {
        MLoginInfo info = new MLoginInfo();
        info.passid = passid;
        info.ssoToken = ssoToken;
        info.ssoKey = ssoKey;
        info.versionCode = 1;
        info.clientType = "android";
        info.pintype = 9;
        info.channel = "example";
        final CountDownLatch answered = new CountDownLatch(1);
        final String[] outcome = {"no answer"};
        proxy.loginSdk(info, new CloudSdkLoginProxyCallback() {
            @Override
            public void onLogin() {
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
        return outcome[0];
    }

    /** The screen the last jump started, created and shown as Android would, with the SDK's theme; null if none. */
    static Activity openStarted(Application app) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        controller.get().setTheme(com.chinamobile.mcloud.sdk.main.R.style.CloudSdkTheme);
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** The screens openStarted opened, oldest first. */
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    /** The screen is left and shown again (pause, resume), as when a screen above it closes. */
    static void reshow(Activity screen) {
        for (ActivityController<? extends Activity> controller : OPENED) {
            if (controller.get() == screen) {
                controller.pause().resume();
            }
        }
    }

    /** Destroys the screens openStarted opened, so that the SDK's top screen is not one of them. */
    static void closeAll() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself is already past these steps
            }
        }
        OPENED.clear();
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
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The texts the screen shows, after the main thread has run what is due, one a line. */
    static String screenText(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        collect(screen.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Taps the shown view whose text is that text (the first found, depth first); fails when none shows. */
    static void click(Activity screen, String text) {
        click(screen.getWindow().getDecorView(), text);
    }

    /** The same within a window's views (a dialog's). */
    static void click(View window, String text) {
        View view = find(window, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** Taps the view as a user would, not sooner than half a second after the last tap (the SDK drops quicker ones). */
    static void tap(View view) {
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

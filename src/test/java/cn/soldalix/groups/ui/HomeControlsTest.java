/*
 * Drives the app through an AppRunner against a local PlatformServer and checks what the user sees
 * on the home, the settings and the login screens. The server is started once for the class, and
 * every test begins logged out with a fresh runner. Most tests log in through loginToHome, open
 * the settings through openSettings, and recognise each screen with hosts, which compares the
 * fragment class named in a NormalActivity's intent. Some tests also call the server directly over
 * HTTP, at the base URL in a system property, to read sent SMS text, end a session or act as a
 * second user. Toast text, the view tree, the services the app started and ShadowLog's lines are
 * the evidence the assertions check.
 */
package cn.soldalix.groups.ui;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.architecture.third_login.BindingThirdPartAcctFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.services.CoreService;
import cn.soldalix.groups.logic.services.MGTokenRefreshJobServer;
import cn.soldalix.groups.ui.fragment.EditUserNameFragment;
import cn.soldalix.groups.ui.fragment.GroupBaseInfoFragment;
import cn.soldalix.groups.ui.fragment.GroupManageFragment;
import cn.soldalix.groups.ui.fragment.SelectLoginRegionFragment;
import cn.soldalix.groups.ui.fragment.SettingsFragment;
import cn.soldalix.groups.ui.fragment.UserStateFragment;
import cn.soldalix.groups.ui.fragment.VerifyPhoneFragment;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.nio.charset.StandardCharsets;

import server.PlatformServer;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The home's own controls: the title's about button, the left menu's settings row, log out. */
@RunWith(RobolectricTestRunner.class)
public class HomeControlsTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    /**
     * JUnit creates a new test-class instance for each test method, so every test gets its own
     * runner.
     */
    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before any test. sms and the direct HTTP calls in the tests read the server's
        // address from the PlatformServer.BASE_URL_PROPERTY system property.
        AppRunner.startServer();
    }

    /** Each test starts logged out: the app's user singleton outlives Robolectric's per-test application. */
    @Before
    public void startLoggedOut() {
        UserInfo.getInstance().clear();
    }

    /** Logs in on the launcher's form and waits for the home (with the first group's messages, if any). */
    static void loginToHome(AppRunner runner, String account, String password) {
        // After a logout or a relogin intent the Login screen is already in front, so the helper
        // types into it instead of launching the app again. This lets a test call loginToHome a
        // second time.
        if (!(runner.front() instanceof Login)) {
            runner.launch();
        }
        // The fields are addressed by their layout ids; runner.type finds the field inside each
        // layout.
        runner.type(R.id.account_name_layout, account);
        runner.type(R.id.password_layout, password);
        runner.click(R.id.login);
        runner.run(20000, () -> runner.front() instanceof Main);
        // The wait only bounds the time. The assertion repeats the condition so that a failure
        // prints runner.viewTree().
        assertTrue(runner.viewTree(), runner.front() instanceof Main);
        // The messages are only waited for, not asserted, so an account whose first group is empty
        // still reaches the home. Tests that need rows assert messagesShown themselves.
        runner.run(3000, () -> messagesShown(runner));
    }

    /** The home's message list holds rows (the current group's messages from the server). */
    static boolean messagesShown(AppRunner runner) {
        // The list is searched for under content_frame, so only the home's content area counts.
        ListView list = findList(runner.front().findViewById(R.id.content_frame));
        // Only real rows count. For example, a count of 3 with one header and one footer leaves 1
        // row, which returns true. A missing list gives false rather than an exception.
        return list != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
    }

    /**
     * This is a depth-first, pre-order search that returns the first ListView it meets. The loop
     * condition re-checks instanceof ViewGroup, so a plain leaf view returns null without a cast.
     * Lists nested inside a found list are never reached.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the drawer and taps its settings row. */
    static void openSettings(AppRunner runner) {
        runner.click(R.id.title_left_img_btn);
        // Gives the drawer time to open before its settings row is clicked.
        runner.run(500, null);
        runner.click(R.id.settings);
        // Settings is not an activity of its own. It is a NormalActivity whose intent names
        // SettingsFragment.
        runner.run(10000, () -> hosts(runner, SettingsFragment.class));
        assertTrue(runner.viewTree(), hosts(runner, SettingsFragment.class));
    }

    static boolean hosts(AppRunner runner, Class<?> fragment) {
        // True only when the front activity is a NormalActivity and its EXTRA_FRAGMENT extra
        // equals the class's binary name. Any other front activity, or a missing extra, gives
        // false.
        return runner.front() instanceof NormalActivity && fragment.getName().equals(
                runner.front().getIntent().getStringExtra(NormalActivity.EXTRA_FRAGMENT));
    }

    /** The text of the SMS the stand-in sent to phone (its last verify code). */
    static String sms(String phone) throws Exception {
        // Does a GET on /sms/<phone> and returns the "text" field of the JSON reply, which the
        // tests type as the verify code. The reply is decoded as UTF-8.
        HttpURLConnection sms = (HttpURLConnection) new URL(System.getProperty(PlatformServer.BASE_URL_PROPERTY)
                + "/sms/" + phone).openConnection();
        return JsonParser.parseReader(new InputStreamReader(sms.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().get("text").getAsString();
    }

    /** Some line of the app's log (its http log among them) holds text. */
    static boolean logged(String text) {
        // ShadowLog keeps every line the app logged during the test. String.valueOf turns a null
        // message into "null", so contains never throws.
        return ShadowLog.getLogs().stream().anyMatch(item -> String.valueOf(item.msg).contains(text));
    }

    static void confirmDialog(AppRunner runner) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aboutButtonOpensTheCurrentGroupsPage() {
        loginToHome(runner, "13800000001", "123456");
        assertTrue(runner.viewTree(), messagesShown(runner));
        // Reads the colour behind the cards from the first child of content_frame. A ColorDrawable
        // gives its colour directly, and a GradientDrawable gives the default colour of its
        // ColorStateList. Any other drawable type fails the cast.
        Drawable ground = ((ViewGroup) runner.front().findViewById(R.id.content_frame)).getChildAt(0).getBackground();
        int color = ground instanceof ColorDrawable ? ((ColorDrawable) ground).getColor()
                : ((GradientDrawable) ground).getColor().getDefaultColor();
        // Color.luminance returns 0 for black and 1 for white, so 0xFFFFFFFF (1.0) passes and
        // 0xFF333333 (about 0.03) fails.
        assertTrue("the cards' ground is light: " + Integer.toHexString(color), Color.luminance(color) > 0.5f);
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> hosts(runner, GroupBaseInfoFragment.class));

        assertTrue(runner.viewTree(), hosts(runner, GroupBaseInfoFragment.class));
        // The about page opens for the current group, which is the first group, number 200001. The
        // push test posts to this same group.
        assertEquals("200001", runner.front().getIntent().getStringExtra("group_number"));
    }

    @Test
    public void settingsFromTheLeftMenuLogsOutToTheFilledLoginForm() {
        loginToHome(runner, "13800000001", "123456");
        openSettings(runner);

        runner.click(R.id.logout);
        // Logout asks for confirmation first, and the positive button confirms it.
        confirmDialog(runner);
        // The wait also needs the account number in the view tree, so it passes only once the
        // login form shows the logged-out account.
        runner.run(10000, () -> runner.front() instanceof Login && runner.viewTree().contains("13800000001"));

        assertTrue(runner.viewTree(), runner.front() instanceof Login);
        assertTrue(runner.viewTree(), runner.viewTree().contains("13800000001"));
        loginToHome(runner, "13800000001", "123456");
        assertTrue(runner.viewTree(), messagesShown(runner));
    }

    @Test
    public void passwordChangedInSettingsIsTheOneTheNextLoginNeeds() {
        loginToHome(runner, "13800000009", "135790");
        openSettings(runner);
        runner.click(R.id.reset_password_layout);
        runner.run(10000, () -> runner.front() instanceof ChangePwd);
        // The change-password screen must still be open, not finishing straight after it opened.
        assertTrue(runner.viewTree(), runner.front() instanceof ChangePwd && !runner.front().isFinishing());

        // A wrong old password comes first. The server's refusal toast must appear and the screen
        // must stay open.
        runner.type(R.id.old_pwd, "000000");
        runner.type(R.id.new_pwd, "246810");
        runner.type(R.id.confirm_pwd, "246810");
        runner.click(R.id.title_right_btn);
        runner.run(10000, () -> "原密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("原密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // Only the old password is retyped. The new and confirm fields keep their values from the
        // first attempt.
        runner.type(R.id.old_pwd, "135790");
        runner.click(R.id.title_right_btn);
        // On success the screen finishes itself.
        runner.run(10000, () -> runner.front().isFinishing());
        assertEquals("密码修改成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Neither the old nor the new password may appear in any logged line, including the HTTP
        // log.
        assertFalse(logged("135790") || logged("246810"));

        Application app = RuntimeEnvironment.getApplication();
        // Opens Login from the application context. Only the password is typed, so the form must
        // already hold the account name.
        app.startActivity(Login.buildReloginIntent(app));
        runner.run(10000, () -> runner.front() instanceof Login);
        runner.type(R.id.password_layout, "135790");
        runner.click(R.id.login);
        // The old password is now refused, and the new one logs in on the next line.
        runner.run(20000, () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        loginToHome(runner, "13800000009", "246810");
    }

    @Test
    public void sessionEndedByTheServerSendsTheHomeToLogin() throws Exception {
        loginToHome(runner, "13800000001", "123456");
        // Ends the session on the server with a POST to /v1/user/logout carrying the app's own
        // token. The app itself is not told.
        HttpURLConnection end = (HttpURLConnection) new URL(System.getProperty(PlatformServer.BASE_URL_PROPERTY)
                + "/v1/user/logout").openConnection();
        end.setRequestMethod("POST");
        end.setRequestProperty("tokenId", UserInfo.get().getToken());
        assertEquals(200, end.getResponseCode());

        // Opening the drawer and choosing the second group makes the app send a request with the
        // dead token. getChildAt(1) needs at least two rows laid out.
        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        // The server's refusal of the ended session must send the app back to Login.
        runner.run(10000, () -> runner.front() instanceof Login);

        assertTrue(runner.viewTree(), runner.front() instanceof Login);
        loginToHome(runner, "13800000001", "123456");
        assertTrue(runner.viewTree(), messagesShown(runner));
    }

    @Test
    public void settingsRowsShowTheUserAndTheStateRowSavesANewState() {
        loginToHome(runner, "13800000001", "123456");
        openSettings(runner);
        Activity settings = runner.front();
        // The state row is filled after the settings load, so the test waits for it before reading
        // the screen.
        runner.run(10000, () -> runner.viewTree().contains("在岗"));
        String screen = runner.viewTree();
        for (String label : new String[]{"头像", "姓名", "手机号", "状态", "修改密码", "清理缓存", "王老师", "13800000001", "在岗"}) {
            // Each label is looked for between quote marks, so a label found only inside a longer
            // quoted text does not count.
            assertTrue(label + "\n" + screen, screen.contains("\"" + label + "\""));
        }

        runner.click(R.id.user_state);
        runner.run(10000, () -> hosts(runner, UserStateFragment.class));
        assertTrue(runner.viewTree(), hosts(runner, UserStateFragment.class));
        runner.type(R.id.state, "外出培训");
        runner.click(R.id.title_right_btn);
        // The settings activity was captured before the state screen opened. Its own state row
        // must show the saved value after the state screen closes.
        TextView state = (TextView) settings.findViewById(R.id.state);
        runner.run(10000, () -> "外出培训".equals(state.getText().toString()));
        assertEquals("外出培训", state.getText().toString());
    }

    @Test
    public void nameEditedInSettingsIsSavedAndStaysAfterTheReload() {
        loginToHome(runner, "13800000007", "357913");
        openSettings(runner);
        // The name view is taken from the settings screen before the edit screen opens, so the
        // later checks read the row that the settings keep.
        TextView name = (TextView) runner.front().findViewById(R.id.name);
        runner.click(R.id.user_name);
        runner.run(10000, () -> hosts(runner, EditUserNameFragment.class));
        runner.type(R.id.edit, "周晓梅");
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> "周晓梅".equals(name.getText().toString()));
        // the settings reload the user from the server
        runner.run(1000, null);
        assertEquals("周晓梅", name.getText().toString());
    }

    @Test
    public void newMobileVerifiedInSettingsIsTheOneTheNextLoginShows() throws Exception {
        loginToHome(runner, "13800000006", "468024");
        openSettings(runner);
        runner.click(R.id.user_mobile);
        runner.run(10000, () -> hosts(runner, VerifyPhoneFragment.class));
        runner.type(R.id.text, "12345");
        runner.click(R.id.title_right_btn);
        // Asserted without a wait, so the short number is refused by the form itself before any
        // request is made.
        assertEquals("请输入正确的手机号码", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // another account's number is refused
        runner.type(R.id.text, "13800000001");
        runner.click(R.id.btn_get_pic);
        TextView getCode = (TextView) runner.front().findViewById(R.id.btn_get_pic);
        // The get-code button's text turns into a countdown containing "秒" once the code has been
        // sent.
        runner.run(5000, () -> getCode.getText().toString().contains("秒"));
        // The code typed is the one the server really sent, so the refusal that follows can only
        // be about the number already belonging to another account.
        runner.type(R.id.pic_verify_code, sms("13800000001"));
        runner.click(R.id.title_right_btn);
        runner.run(10000, () -> "该手机号已注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("该手机号已注册", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // once the countdown is over another code may be asked for
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        // The number is typed with spaces, but its code is read for the digits alone. The form
        // must therefore strip the spaces before requesting the code.
        runner.type(R.id.text, "139 0000 6666");
        runner.click(R.id.btn_get_pic);
        runner.run(5000, () -> getCode.getText().toString().contains("秒"));
        runner.type(R.id.pic_verify_code, sms("13900006666"));
        runner.click(R.id.title_right_btn);
        // A verified new number ends the session and sends the app to Login.
        runner.run(10000, () -> runner.front() instanceof Login);
        // the new number is the login name: Login shows it, and the old one is refused
        assertEquals("13900006666", ((TextView) runner.front().findViewById(R.id.account_name_layout)
                .findViewById(R.id.text)).getText().toString());
        // The old number no longer logs in; only the new number does.
        runner.type(R.id.account_name_layout, "13800000006");
        runner.type(R.id.password_layout, "468024");
        runner.click(R.id.login);
        runner.run(20000, () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        loginToHome(runner, "13900006666", "468024");
        openSettings(runner);
        TextView mobile = (TextView) runner.front().findViewById(R.id.mobile);
        runner.run(10000, () -> "13900006666".equals(mobile.getText().toString()));
        assertEquals("13900006666", mobile.getText().toString());
    }

    @Test
    public void loginStartsTheTokenRefreshJobWhichRenewsAnExpiredToken() {
        loginToHome(runner, "13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        String clientId = MGApp.getClientId(app);
        // Waits until the login has stored the token bundle in the cache under the client id's
        // token key.
        runner.run(10000, () -> Utility.readCache(app, clientId, UserManager.getTokenCacheKey(clientId), JsonObject.class) != null);
        Intent started;
        // getNextStartedService removes each intent as it returns it. The loop therefore skips the
        // services started before the job service and stops at null if that service was never
        // started.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !MGTokenRefreshJobServer.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("the login starts the token refresh job", started != null);
        // Robolectric does not run a started service by itself, so the job is built from the
        // intent that started it.
        MGTokenRefreshJobServer job = Robolectric.buildService(MGTokenRefreshJobServer.class, started).create().get();
        String token = UserInfo.get().getToken();

        // Run with a token that was just issued, the job must keep it unchanged.
        job.onStartJob(null);
        runner.run(2000, null);
        assertEquals("a fresh token is kept", token, UserInfo.get().getToken());

        // three hours later
        JsonObject bundle = Utility.readCache(app, clientId, UserManager.getTokenCacheKey(clientId), JsonObject.class);
        // Sets createdAt back by 3 × 3600 × 1000 = 10,800,000 ms and writes the bundle back under
        // the same key, so the next run finds the token old.
        bundle.addProperty("createdAt", System.currentTimeMillis() - 3 * 3600 * 1000L);
        Utility.saveObject(app, clientId, UserManager.getTokenCacheKey(clientId), bundle);
        job.onStartJob(null);
        runner.run(10000, () -> !token.equals(UserInfo.get().getToken()));
        assertTrue("an expired token is renewed", !token.equals(UserInfo.get().getToken()));

        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        // Opening the second group makes a request with the renewed token. Its content appearing
        // shows that the server accepts that token.
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        runner.run(10000, () -> runner.viewTree().contains("教研活动"));
        assertTrue("the new token is served", runner.viewTree().contains("教研活动"));
    }

    @Test
    public void messageAnotherMemberSendsIsPushedToTheHome() throws Exception {
        loginToHome(runner, "13800000001", "123456");
        String url = System.getProperty(PlatformServer.BASE_URL_PROPERTY);
        // Logs a second account in directly, with account and accessToken headers. The reply's
        // userData carries channelServer and the tokenId used for sending.
        HttpURLConnection login = (HttpURLConnection) new URL(url + "/v1/user/login").openConnection();
        login.setRequestMethod("POST");
        login.setRequestProperty("account", "13800000003");
        login.setRequestProperty("accessToken", "888888");
        JsonObject reply = JsonParser.parseReader(new InputStreamReader(login.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
        assertTrue("the login names the push server", reply.getAsJsonObject("userData").has("channelServer"));
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // This uses the same queue walk as the token test, this time looking for the core service
        // the app's login started.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !CoreService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue("the login starts the core service", started != null);
        // The service is created and given one start command by hand, because Robolectric only
        // records startService calls. The wait that follows lets it connect.
        Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        runner.run(3000, null);

        HttpURLConnection send = (HttpURLConnection) new URL(url + "/v1/message/send").openConnection();
        send.setRequestMethod("POST");
        // setDoOutput is needed before writing a body. getResponseCode then sends the request and
        // waits for the reply.
        send.setDoOutput(true);
        send.setRequestProperty("Content-Type", "application/json");
        send.setRequestProperty("tokenId", reply.getAsJsonObject("userData").get("tokenId").getAsString());
        send.getOutputStream().write("{\"groupNumber\":\"200001\",\"title\":\"明早升旗仪式\",\"content\":\"七点半操场集合。\"}"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, send.getResponseCode());

        // The title appears on the home without any action in the app, so it can only have arrived
        // by push.
        runner.run(10000, () -> runner.viewTree().contains("明早升旗仪式"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("明早升旗仪式"));
    }

    @Test
    public void registeredPhoneLogsInToTheHome() throws Exception {
        runner.launch();
        runner.click(R.id.register);
        runner.run(10000, () -> runner.front() instanceof Register);
        runner.type(R.id.mobile_num, "13900000077");
        runner.click(R.id.btn_get_pic);
        runner.run(3000, null);
        String code = sms("13900000077");

        // The code typed is always wrong: "0000" unless the real code is "0000", in which case
        // "1111". For example, a sent code of 4821 makes the test type "0000".
        runner.type(R.id.pic_verify_code, code.equals("0000") ? "1111" : "0000");
        runner.click(R.id.title_right_btn);
        runner.run(5000, () -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("验证码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));

        runner.type(R.id.pic_verify_code, code);
        runner.click(R.id.title_right_btn);
        // After a correct code, the password step opens in a NormalActivity.
        runner.run(10000, () -> runner.front() instanceof NormalActivity);
        // the password step: a password field, and its own message for an empty one
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) runner.front().findViewById(R.id.text)).getInputType());
        // An empty password is refused at once, with no wait, before any request is made.
        runner.click(R.id.title_right_btn);
        assertEquals("请输入密码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        runner.type(R.id.text, "112233");
        runner.click(R.id.title_right_btn);
        runner.run(20000, () -> runner.front() instanceof Main);
        assertTrue(runner.viewTree(), runner.front() instanceof Main);
        // The new account's login name must be the registered number.
        assertEquals("13900000077", UserInfo.get().getLoginName());
        assertFalse(logged("112233"));
    }

    @Test
    public void loginListingRegionsOpensTheHomeInThePickedRegion() {
        runner.launch();
        runner.type(R.id.account_name_layout, "13800000008");
        runner.type(R.id.password_layout, "246802");
        runner.click(R.id.login);
        // This account has several regions, so login stops at the region picker until a region is
        // chosen.
        runner.run(20000, () -> hosts(runner, SelectLoginRegionFragment.class) && runner.viewTree().contains("西校区"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("东校区") && runner.viewTree().contains("西校区"));

        View row = AppRunner.findText(runner.front().getWindow().getDecorView(), "西校区");
        // Climbs from the label's text view to the row that is a direct child of the RecyclerView,
        // since that row takes the click. The loop expects the text to sit inside such a row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        runner.run(20000, () -> runner.front() instanceof Main);
        assertTrue(runner.viewTree(), runner.front() instanceof Main);
        // The picked row's region id must be stored under region_id in the user_prefs_10008
        // preferences.
        assertEquals("32", RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs_10008", 0)
                .getString("region_id", null));
    }

    /** The binding screen is opened as a QQ sign-in's caller opens it (the QQ stand-in itself signs nobody in). */
    @Test
    public void qqAccountBoundWithTheRightPasswordShowsInSettings() {
        loginToHome(runner, "13800000001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(BindingThirdPartAcctFragment.createIntent(app, null, "QQ-OPEN-7", null, true, false)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.run(10000, () -> hosts(runner, BindingThirdPartAcctFragment.class));
        runner.type(R.id.account_name_layout, "13800000001");
        runner.type(R.id.password_layout, "000000");
        // The wrong password must be refused before any binding is made.
        runner.click(R.id.login);
        runner.run(10000, () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("账号或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));

        runner.type(R.id.password_layout, "123456");
        runner.click(R.id.login);
        // With the right password the binding completes and the app returns to the home.
        runner.run(10000, () -> runner.front() instanceof Main);
        openSettings(runner);
        // The bound account's row in the settings must show the display name the server has for
        // it.
        TextView qq = (TextView) runner.front().findViewById(R.id.qq_account_layout).findViewById(R.id.value);
        runner.run(10000, () -> "王老师".equals(qq.getText().toString()));
        assertEquals("王老师", qq.getText().toString());
    }

    @Test
    public void groupManagementKeepsTheNewOrderOfTheLeftMenu() {
        loginToHome(runner, "13800000001", "123456");
        openSettings(runner);
        runner.click(R.id.group_manger_layout);
        runner.run(10000, () -> hosts(runner, GroupManageFragment.class));
        // The group-management screen is the first fragment of its host activity.
        GroupManageFragment manage = (GroupManageFragment) ((FragmentActivity) runner.front())
                .getSupportFragmentManager().getFragments().get(0);
        String second = manage.getItems().get(1).getGroupName();
        // the user drags the second group above the first
        Collections.swap(manage.getItems(), 0, 1);
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> runner.front() instanceof Main);

        runner.click(R.id.title_left_img_btn);
        runner.run(1000, null);
        ListView groups = (ListView) runner.front().findViewById(R.id.left_menu).findViewById(R.id.list);
        // The first row of the left menu must now be the group that was second before.
        assertEquals(second, ((ContentHelper.ContentRecord) groups.getItemAtPosition(0)).getName());
    }

    @Test
    public void avatarPickedInSettingsIsUploadedAndKept() throws Exception {
        // The storage state and the read permission are set so that picking an avatar goes on to
        // the gallery intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        loginToHome(runner, "13800000001", "123456");
        openSettings(runner);
        runner.click(R.id.user_avatar);
        // Clicking the avatar row starts an ACTION_PICK for a result; that request is taken here.
        Intent pick = shadowOf(runner.front()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the gallery hands back a photo
        File photo = new File(app.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the photo's file Uri to the same request, as a gallery would.
        shadowOf(runner.front()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runner.run(10000, () -> "操作成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("操作成功", String.valueOf(ShadowToast.getTextOfLatestToast()));

        HttpURLConnection info = (HttpURLConnection) new URL(System.getProperty(PlatformServer.BASE_URL_PROPERTY)
                + "/v1/user/baseinfo/10001").openConnection();
        // The server's own copy of the user record at /v1/user/baseinfo/10001 must now hold a
        // non-empty avatar, which shows the upload reached the server.
        info.setRequestProperty("tokenId", UserInfo.get().getToken());
        JsonObject data = JsonParser.parseReader(new InputStreamReader(info.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data");
        assertTrue(data.toString(), data.has("avatar") && !data.get("avatar").getAsString().isEmpty());
    }
}

/*
 * Runs the SDK's user jobs end to end under Robolectric against a local CloudServer. Each test
 * starts from setUp's startCloud, init, login and router wait, jumps into an SDK screen through
 * CloudSdkJumpManager, and opens the started activity with McsCloudExample.openStarted. It then
 * drives that screen with taps and text, and checks what the screen, toasts, files or the server's
 * CloudState show. Screens fill in asynchronously, so the tests poll: they sleep, run the main
 * looper, and re-read screen text, toasts or server nodes. Several tests stop the server midway to
 * check how a screen handles an unreachable cloud.
 */
package cn.soldalix.mcscloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.mcloud.community.activity.CloudSdkQrCodeInviteActivity;
import com.chinamobile.mcloud.community.manager.CloudSdkJumpManager;
import com.chinamobile.mcloud.community.widget.CloudSdkFunctionCardView;
import com.chinamobile.mcloud.sdk.backup.imagebackup.image.CatalogConstant;
import com.chinamobile.mcloud.sdk.backup.wechat.WechatLocalFileFilterUtils;
import com.chinamobile.mcloud.sdk.base.config.Constant;
import com.chinamobile.mcloud.sdk.base.manager.CloudSdkLifeCycleManager;
import com.chinamobile.mcloud.sdk.main.fragment.MoreDocumentFragment;

import cloudserver.CloudServer;
import cloudserver.CloudState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cloud SDK's jobs, each from the example's start: init, loginSdk on the cloud stand-in, the host's jump,
 * then the control that opens the job, input, and the result on the screen and in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "h1000dp")
public class McsCloudJobsTest {

    /**
     * The server started for each test. Its state() is read to check what the SDK sent, and
     * stopping it makes the cloud unreachable.
     */
    private CloudServer cloud;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // startCloud runs before init and login, so the SDK's address settings already point at
        // this server when the first requests go out.
        cloud = McsCloudExample.startCloud();
        app = RuntimeEnvironment.getApplication();
        McsCloudSDKProxy proxy = McsCloudSDKProxy.getInstance();
        proxy.init(app);
        // login waits for the SDK's callback and returns its outcome. Asserting "logged in" fails
        // setup when the account is rejected or no answer came, since the SDK opens its screens
        // only for a logged-in user.
        assertEquals("logged in", McsCloudExample.login(proxy, McsCloudExample.ACCOUNT, McsCloudExample.SSO_TOKEN,
                McsCloudExample.SSO_KEY));
        // Every test's jump comes after this wait, as in the example, so the router that init sets
        // up is ready.
        McsCloudExample.awaitRouter();
    }

    @After
    public void tearDown() {
        // Events the SDK posted to the main thread are delivered before the test's looper is reset
        // (EventBus would otherwise wait for their delivery in every later test).
        shadowOf(Looper.getMainLooper()).idle();
        // Opened screens are destroyed newest first, after the looper is drained and before the
        // server stops.
        McsCloudExample.closeAll();
        // Tests that already stopped the server midway call stop a second time here.
        cloud.stop();
    }

    /** The phone is on Wi-Fi (the SDK asks before it uses mobile data). */
    private void onWifi() {
        // Robolectric's shadow ConnectivityManager is given a connected Wi-Fi network as the
        // active one. The tests that send files or messages call this before they jump.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Waits (up to 10 s) for the screen to show that text, running the main thread meanwhile. */
    private static String await(Activity screen, String text) throws InterruptedException {
        String shown = "";
        // Each round sleeps 50 ms, then screenText runs the main looper and reads every visible
        // text. The loop ends as soon as the text appears, and on failure the assertion prints
        // what was shown.
        for (int i = 0; i < 600 && !shown.contains(text); i++) {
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
        // await returns the whole screen text, so the picture card is checked on the same read as
        // the document card.
        assertTrue(shown, shown.contains("新增1张图片"));

        View card = McsCloudExample.find(home.getWindow().getDecorView(), "新增1张图片");
        // The picture card's thumbnails sit in the recyclerview of the group two levels above its
        // text view. Tapping the first thumbnail opens the picture, and the next screen must show
        // its name.
        ViewGroup pictures = ((ViewGroup) card.getParent().getParent()).findViewById(com.chinamobile.mcloud.sdk.main.R.id.recyclerview);
        McsCloudExample.tap(pictures.getChildAt(0));
        await(McsCloudExample.openStarted(app), "运动会.jpg");
    }

    @Test
    public void recentChangesOfADayListTheDocumentsAddedThen() throws Exception {
        CloudSdkJumpManager.getInstance().jumpHomeActivity(app);
        Activity home = McsCloudExample.openStarted(app);
        await(home, "新增1个文档");
        // The card is the parent of the document count's text view, and its layout_more control
        // opens the list of that day's changes.
        ViewGroup card = (ViewGroup) McsCloudExample.find(home.getWindow().getDecorView(), "新增1个文档").getParent();
        McsCloudExample.tap(card.findViewById(com.chinamobile.mcloud.sdk.main.R.id.layout_more));
        Activity more = McsCloudExample.openStarted(app);
        String shown = await(more, "期中安排.txt");
        // The list must show the date heading and the document, but not the picture.
        assertTrue(shown, shown.contains("2026-12-01") && !shown.contains("运动会.jpg"));

        // opened again while the cloud is out of reach: the documents tab offers a retry, not a blank page
        more.onBackPressed();
        // The server is stopped only after the first list was shown, so the second opening's
        // requests get no answer.
        cloud.stop();
        McsCloudExample.tap(card.findViewById(com.chinamobile.mcloud.sdk.main.R.id.layout_more));
        Activity offline = McsCloudExample.openStarted(app);
        await(offline, "网络异常，请刷新重试");
        View documents = null;
        // Of the screen's fragments, the last MoreDocumentFragment's view is kept. The retry text
        // may show in another tab first, so the loop below waits for it within the documents tab
        // alone.
        for (Fragment tab : ((FragmentActivity) offline).getSupportFragmentManager().getFragments()) {
            documents = tab instanceof MoreDocumentFragment ? tab.getView() : documents;
        }
        // Up to 200 rounds of 50 ms, with the main looper run each time. On failure the whole
        // screen text is printed.
        for (int i = 0; i < 200 && McsCloudExample.find(documents, "网络异常，请刷新重试") == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(McsCloudExample.screenText(offline), McsCloudExample.find(documents, "网络异常，请刷新重试") != null);
    }

    @Test
    public void fileListBrowsesThePersonalCloudsCatalogs() throws Exception {
        CloudSdkJumpManager.getInstance().jumpFileActivity(app);
        Activity files = McsCloudExample.openStarted(app);
        String shown = await(files, "期中安排.txt");
        assertTrue(shown, shown.contains("教案") && shown.contains("手机相册"));
        // a pull down taken back past its start and let go refreshes nothing
        View pull = files.findViewById(com.chinamobile.mcloud.sdk.common.R.id.pull_refresh_layout);
        // Each step is an action and a y position at x 100: press at 100, drag down to 300, drag
        // back to -200, and release there. The pull goes from +200 to -300, so the release lies
        // past the start and no refresh may show.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, -200}, {MotionEvent.ACTION_UP, -200}}) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state. Both
            // times are 0, so the events carry no delay between them.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
        }
        assertTrue(McsCloudExample.find(pull, "正在刷新...") == null);

        // Opening the album entry replaces the listing within the same activity, so await reads
        // the same screen, and the root's document must be gone.
        McsCloudExample.click(files, "手机相册");
        shown = await(files, "运动会.jpg");
        assertTrue(shown, !shown.contains("期中安排.txt"));
    }

    @Test
    public void diskSpaceAndMemberCentreOfTheAccount() throws Exception {
        // Index 0 holds 1 on success, index 1 the free space and index 2 the total. One latch of
        // count 2 waits for both callbacks.
        final long[] personal = new long[3];
        final long[] family = new long[3];
        final CountDownLatch answered = new CountDownLatch(2);
        CloudSdkJumpManager.getInstance().getFileDiskInfo((success, free, total) -> {
            personal[0] = success ? 1 : 0;
            personal[1] = free;
            personal[2] = total;
            answered.countDown();
        });
        CloudSdkJumpManager.getInstance().getFamilyDiskInfo((success, free, total) -> {
            family[0] = success ? 1 : 0;
            family[1] = free;
            family[2] = total;
            answered.countDown();
        });
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        long used = cloud.state().used(McsCloudExample.ACCOUNT);
        assertTrue(used > 0);
        // the personal disk in MB, as the SDK reads it: a started MB counts
        long usedMb = (used + 1024 * 1024 - 1) / (1024 * 1024);
        assertArrayEquals(new long[]{1, 10240 - usedMb, 10240}, personal);
        assertArrayEquals(new long[]{1, 10737418240L - used, 10737418240L}, family);
        // the host's screen with the SDK's card: its personal cloud shows the space the files take
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(new CloudSdkFunctionCardView(host));
        await(host, "已用空间：" + usedMb + "MB");

        // The SDK renews the token when the first screen it follows starts; the page is fetched after that.
        boolean refreshes = !CloudSdkLifeCycleManager.getInstance().appIsForeground();
        CloudSdkJumpManager.getInstance().jumpMemberWeb();
        Activity member = McsCloudExample.openStarted(app);
        // The member screen's content has one column whose second child is the WebView. Its last
        // loaded URL must start with the MEMBER_DEFAULT_LINK_URL prefix set in startCloud, with
        // the token filled in after token=.
        ViewGroup column = (ViewGroup) ((ViewGroup) member.findViewById(android.R.id.content)).getChildAt(0);
        String link = shadowOf((WebView) column.getChildAt(1)).getLastLoadedUrl();
        assertTrue(link, link.startsWith(cloud.url() + "/marketPlat/membercenter/index.jsp?clientType=2&token="));
        refreshes &= CloudSdkLifeCycleManager.getInstance().getTopActivity() == member;
        // While the server's current token is still the one in the link, no renewal has happened.
        // The loop waits up to 200 × 50 ms for the server to hold a new token.
        for (int i = 0; refreshes && i < 200 && link.contains(cloud.state().token(McsCloudExample.ACCOUNT)); i++) {
            Thread.sleep(50);
        }
        // The page is fetched straight from the server with the link's token. It must name the
        // account holder with the msisdn and show the used bytes against the 10737418240-byte
        // quota.
        HttpURLConnection get = (HttpURLConnection) new URL(link).openConnection();
        assertEquals(200, get.getResponseCode());
        String shown = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(shown, shown.contains("王老师 " + McsCloudExample.ACCOUNT)
                && shown.contains("已用 " + used + " / 10737418240 字节"));
    }

    @Test
    public void shareGroupIsCreatedListedAndInvitedTo() throws Exception {
        CloudSdkJumpManager.getInstance().jumpShareGroupActivity(app);
        Activity groups = McsCloudExample.openStarted(app);
        // The list must first show a group the server already has.
        await(groups, "三年二班家长群");

        McsCloudExample.click(groups, "创建");
        Activity create = McsCloudExample.openStarted(app);
        ((EditText) create.findViewById(com.chinamobile.mcloud.sdk.sharegroup.R.id.et_group_name)).setText("班级群");
        McsCloudExample.click(create, "完成");
        Activity invite = null;
        // The invite screen starts only after the server has created the group, so openStarted is
        // polled up to 600 × 50 ms. The screen it returns must be the QR code invite for the new
        // name.
        for (int i = 0; i < 600 && invite == null; i++) {
            Thread.sleep(50);
            invite = McsCloudExample.openStarted(app);
        }
        assertTrue(invite instanceof CloudSdkQrCodeInviteActivity);
        await(invite, "《班级群》");

        // Pausing and resuming the list, as when the invite screen above it closes, must make the
        // new group appear. Tapping that group opens its invite screen again.
        McsCloudExample.reshow(groups);
        await(groups, "班级群");
        McsCloudExample.click(groups, "班级群");
        await(McsCloudExample.openStarted(app), "《班级群》");
    }

    @Test
    public void smsBackupSendsThePhonesMessagesAndTheCloudListsTheirThreads() throws Exception {
        // Messages are served from SmsStore under both the sms and mms authorities. The sms store
        // gets three messages from two numbers, dated three, two and one seconds back.
        SmsStore phone = Robolectric.setupContentProvider(SmsStore.class, "sms");
        Robolectric.setupContentProvider(SmsStore.class, "mms");
        long now = System.currentTimeMillis();
        phone.add(1, "13900000002", "明天家长会，请准时参加", now - 3000, 1);
        phone.add(1, "13900000002", "收到，谢谢老师", now - 2000, 2);
        phone.add(2, "13700000003", "作业已经交了", now - 1000, 1);
        onWifi();

        CloudSdkJumpManager.getInstance().jumpBackupActivity(app);
        Activity centre = McsCloudExample.openStarted(app);
        McsCloudExample.click(centre, "短信备份");
        Activity sms = McsCloudExample.openStarted(app);
        // Manual sync lists the phone's threads. Select and then backup send them, and the result
        // is reported only as a toast.
        McsCloudExample.tap(sms.findViewById(com.chinamobile.mcloud.sdk.backup.R.id.rl_manual_sync));
        Activity threads = McsCloudExample.openStarted(app);
        await(threads, "13700000003");
        McsCloudExample.tap(threads.findViewById(com.chinamobile.mcloud.sdk.backup.R.id.btn_select));
        McsCloudExample.tap(threads.findViewById(com.chinamobile.mcloud.sdk.backup.R.id.btn_backup));
        String toast = "";
        // The latest toast is polled up to 600 × 50 ms. String.valueOf turns "no toast yet" into
        // "null", which fails startsWith, so the loop keeps going.
        for (int i = 0; i < 600 && !toast.startsWith("备份成功"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        }
        // Three sent, none failed or repeated: the three messages added above all reached the
        // server.
        assertEquals("备份成功3条，失败0条，重复0条", toast);

        McsCloudExample.reshow(sms);
        // The cloud SMS list is read from the server and must show both numbers.
        McsCloudExample.tap(sms.findViewById(com.chinamobile.mcloud.sdk.backup.R.id.rl_cloud_sms));
        Activity cloudThreads = McsCloudExample.openStarted(app);
        String shown = await(cloudThreads, "13700000003");
        assertTrue(shown, shown.contains("13900000002"));

        // a new phone: no messages; the app is its SMS app, so the restore may write them
        app.getContentResolver().delete(Uri.parse("content://sms"), null, null);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        McsCloudExample.reshow(sms);
        McsCloudExample.tap(sms.findViewById(com.chinamobile.mcloud.sdk.backup.R.id.rl_recovery));
        // The restore asks for confirmation in a dialog, so its 确定 button is searched within the
        // dialog's window, not the activity's.
        McsCloudExample.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // toast still holds the backup message here. That message does not start with 恢复成功, so the
        // loop polls until the restore's toast replaces it.
        for (int i = 0; i < 600 && !toast.startsWith("恢复成功"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        }
        assertEquals("恢复成功3条，失败0条，重复0条", toast);
        // The restore must have written three rows into the emptied sms store. Try-with-resources
        // closes the cursor.
        try (Cursor restored = app.getContentResolver().query(Uri.parse("content://sms"), new String[]{"body"}, null, null, null)) {
            assertEquals(3, restored.getCount());
        }
    }

    @Test
    public void familyCloudShowsItsAlbumsAndFiles() throws Exception {
        CloudSdkJumpManager.getInstance().jumpFamilyActivity(app);
        Activity family = McsCloudExample.openStarted(app);
        await(family, "家庭相册");

        // The files tab switches within the same activity, so the family screen is read again for
        // the file and the folder.
        McsCloudExample.click(family, "文件");
        String shown = await(family, "假期计划.txt");
        assertTrue(shown, shown.contains("家庭文件"));
    }

    @Test
    public void albumCreatedInTheFamilyCloudIsListedInItsAlbums() throws Exception {
        CloudSdkJumpManager.getInstance().jumpFamilyActivity(app);
        Activity family = McsCloudExample.openStarted(app);
        await(family, "家庭相册");
        McsCloudExample.click(family, "创建相册");
        Activity create = McsCloudExample.openStarted(app);
        // The name field is the second child of the create screen's content column. The album name
        // is typed there before 完成.
        ViewGroup page = (ViewGroup) ((ViewGroup) create.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) page.getChildAt(1)).setText("毕业旅行");
        McsCloudExample.click(create, "完成");
        // Finishing returns to the family screen, whose album list must show the new album next to
        // the existing one.
        String shown = await(family, "毕业旅行");
        assertTrue(shown, shown.contains("家庭相册"));
    }

    @Test
    public void fileUploadedToTheFamilyCloudIsListedThenDownloaded() throws Exception {
        // A PDF with known UTF-8 content is written to the app's external files dir. After upload
        // and download its bytes are compared, which checks the round trip.
        File pdf = new File(app.getExternalFilesDir(null), "lesson-plan.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("第三单元教案：分数的认识".getBytes(StandardCharsets.UTF_8));
        }
        // MediaFiles.FILES is a static list used by more than one test, so it is cleared before
        // this PDF is listed.
        MediaFiles.FILES.clear();
        MediaFiles.FILES.add(pdf);
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        // Storage permissions are granted through the shadow application, so the chooser can read
        // the file.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onWifi();

        CloudSdkJumpManager.getInstance().jumpFamilyActivity(app);
        Activity family = McsCloudExample.openStarted(app);
        await(family, "家庭相册");
        McsCloudExample.click(family, "文件");
        await(family, "家庭文件");
        McsCloudExample.click(family, "家庭文件");
        Activity folder = McsCloudExample.openStarted(app);
        ViewGroup titleBar = folder.findViewById(com.chinamobile.mcloud.sdk.family.R.id.titleBar);
        // The title bar's third child holds the action icons, and its third icon opens the menu
        // popup. That popup is found as the latest popup window, and its upload-file entry opens
        // the chooser.
        McsCloudExample.tap(((ViewGroup) titleBar.getChildAt(2)).getChildAt(2));
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        McsCloudExample.tap(window.getContentView().findViewById(com.chinamobile.mcloud.sdk.family.R.id.ll_upload_file));
        Activity chooser = McsCloudExample.openStarted(app);
        await(chooser, "lesson-plan.pdf");
        McsCloudExample.click(chooser, "lesson-plan.pdf");
        McsCloudExample.click(chooser, "上传(1)");
        // Tapping upload only queues the file and shows a toast at once. Whether the upload
        // completed is checked on the transfer list.
        assertEquals("已添加至上传列表", ShadowToast.getTextOfLatestToast());

        // The fourth child of the same icon group wraps the transfer-list button at index 0.
        McsCloudExample.tap(((ViewGroup) ((ViewGroup) titleBar.getChildAt(2)).getChildAt(3)).getChildAt(0));
        Activity transfers = McsCloudExample.openStarted(app);
        String shown = await(transfers, "已完成");
        assertTrue(shown, shown.contains("lesson-plan.pdf"));

        // The family screen still sits below the folder and transfer screens. Clicking the folder
        // on it again opens a new folder screen, which must list the uploaded file.
        McsCloudExample.click(family, "家庭文件");
        Activity again = McsCloudExample.openStarted(app);
        await(again, "lesson-plan.pdf");
        View row = McsCloudExample.find(again.getWindow().getDecorView(), "lesson-plan.pdf");
        // The row's long-click handler sits on an ancestor of the name text. Climbing stops at the
        // first long-clickable view, whose long click offers 下载.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        McsCloudExample.click(again, "下载");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已添加至下载列表"));
        File downloaded = new File(Constant.MCS_DOWNLOAD_PATH, "lesson-plan.pdf");
        // The download lands under Constant.MCS_DOWNLOAD_PATH by name and is polled up to 100 ×
        // 100 ms. Its text must then equal what was uploaded.
        for (int i = 0; i < 100 && !downloaded.isFile(); i++) {
            Thread.sleep(100);
        }
        assertEquals("第三单元教案：分数的认识", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        assertTrue(shown, shown.contains("lesson-plan.pdf"));
    }

    @Test
    public void weChatBackupSendsTheReceivedFilesToTheCloud() throws Exception {
        // The received file is written into the folder WechatLocalFileFilterUtils scans.
        File download = new File(WechatLocalFileFilterUtils.path);
        download.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(download, "语文作业.doc"))) {
            out.write("语文作业：背诵古诗两首".getBytes(StandardCharsets.UTF_8));
        }
        onWifi();

        CloudSdkJumpManager.getInstance().jumpBackupActivity(app);
        Activity centre = McsCloudExample.openStarted(app);
        McsCloudExample.click(centre, "微信备份");
        Activity wechat = McsCloudExample.openStarted(app);
        McsCloudExample.tap(wechat.findViewById(com.chinamobile.mcloud.sdk.backup.R.id.btn_open_auto_backup));
        // Turning auto backup on shows one file waiting, then sends it in the background.
        await(wechat, "剩余1个文件待备份");
        CloudState.Node saved = null;
        for (int i = 0; i < 600 && saved == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Each round iterates a copy of the server's node list, so nodes the server adds
            // meanwhile do not change the list under the loop. The last node with that name is
            // kept.
            for (CloudState.Node node : new ArrayList<>(cloud.state().nodes)) {
                saved = "语文作业.doc".equals(node.name) ? node : saved;
            }
        }
        assertTrue(saved != null);
        // the page tells the outcome when it is opened again
        String shown = "";
        // The backup page is reopened from the centre up to 50 times, 100 ms apart. Each time the
        // newest screen is read, until it reports one file backed up.
        for (int i = 0; i < 50 && !shown.contains("已备份1个文件"); i++) {
            Thread.sleep(100);
            McsCloudExample.click(centre, "微信备份");
            shown = McsCloudExample.screenText(McsCloudExample.openStarted(app));
        }
        assertTrue(shown, shown.contains("已备份1个文件"));
    }

    @Test
    public void photoAutoBackupSendsThePhonesPhotosToThePicturesCatalog() throws Exception {
        File camera = new File(CatalogConstant.LOCAL_PATH_CAMERA);
        camera.mkdirs();
        MediaFiles.FILES.clear();
        MediaFiles.FILES.add(photo(camera, "班级合影.jpg"));
        Robolectric.setupContentProvider(MediaFiles.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onWifi();

        CloudSdkJumpManager.getInstance().jumpBackupActivity(app);
        Activity centre = McsCloudExample.openStarted(app);
        McsCloudExample.click(centre, "相册备份");
        Activity photos = McsCloudExample.openStarted(app);
        // the page starts the backup only once it shows the count of photos not backed up
        TextView unbacked = photos.findViewById(com.chinamobile.mcloud.sdk.backup.R.id.tv_local_unsync_contact_count);
        // Up to 600 rounds of 50 ms, with the main looper run each time, until the count shows any
        // text.
        for (int i = 0; i < 600 && unbacked.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        McsCloudExample.click(photos, "自动备份");
        // savedIn waits for the photo to reach the server and returns its parent catalog id, which
        // must equal this fixed value.
        assertEquals("00019700101000000043", savedIn("班级合影.jpg"));
        await(photos, "备份完成时间");
        // The synced count must read 1, the single photo listed.
        assertEquals("1", String.valueOf(((TextView) photos.findViewById(
                com.chinamobile.mcloud.sdk.backup.R.id.tv_synced_contact_count)).getText()));

        // a new photo while the cloud is out of reach: the page counts it as failed
        cloud.stop();
        // The new photo goes into the same static list the media provider was set up with.
        // Resuming the page lets it scan again, but the photo cannot reach the stopped server.
        MediaFiles.FILES.add(photo(camera, "秋游.jpg"));
        McsCloudExample.reshow(photos);
        String toast = "";
        // Polls until the latest toast mentions failure. The whole toast must then report exactly
        // one failed photo.
        for (int i = 0; i < 600 && !toast.contains("失败"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            toast = String.valueOf(ShadowToast.getTextOfLatestToast());
        }
        assertEquals("相册备份完成 ！失败1个", toast);
    }

    private static File photo(File dir, String name) throws IOException {
        File photo = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Eight bytes, the fifth being the name's length in UTF-16 units, so photos with
            // different names differ: 班级合影.jpg gives 8 and 秋游.jpg gives 6.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, (byte) name.length(), 2, 3, 4});
        }
        return photo;
    }

    /** The catalog the stand-in put the file of that name in, once it arrived (waits up to 10 s). */
    private String savedIn(String name) throws InterruptedException {
        // Each of up to 600 rounds sleeps 50 ms, runs the main looper so the SDK's posted work
        // proceeds, and scans a copy of the server's nodes. The first node with the name gives its
        // parent, and null means it never arrived.
        for (int i = 0; i < 600; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (CloudState.Node node : new ArrayList<>(cloud.state().nodes)) {
                if (name.equals(node.name)) {
                    return node.parent;
                }
            }
        }
        return null;
    }
}

package cn.soldalix.groups.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/**
 * Publishing each kind from the home: Login, the home's publish button, the publish screen's app panel, the app
 * of the kind (PublishMessage hosts the kind's screen); an empty submit is refused with the screen's own check, a
 * filled one is sent, stored by the stand-in with the kind's type and shown in the home's list.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PublishKindsTest {

    /** Fills the kind's own fields beyond the text. */
    interface Fill {
        void fill(AppRunner runner);
    }

    private static final Fill TEXT_ONLY = runner -> { };

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> kinds() {
        return Arrays.asList(new Object[][]{
                {"分享", null, "请输入内容", TEXT_ONLY},
                {"任务", "104", "任务内容不能为空", TEXT_ONLY},
                {"留言", "1159", "留言内容不能为空", TEXT_ONLY},
                {"接龙", "1257", "请输入内容", TEXT_ONLY},
        });
    }

    private final String app;
    private final String type;
    private final String emptyCheck;
    private final Fill fill;
    private final AppRunner runner = new AppRunner();

    public PublishKindsTest(String app, String type, String emptyCheck, Fill fill) {
        this.app = app;
        this.type = type;
        this.emptyCheck = emptyCheck;
        this.fill = fill;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void publishesFromTheHomeToTheGroup() {
        runner.launch();
        if (runner.front().findViewById(R.id.account_name_layout) != null) {
            runner.type(R.id.account_name_layout, "13800000001");
            runner.type(R.id.password_layout, "123456");
            runner.click(R.id.login);
        }
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("开学通知"));
        Activity home = runner.front();
        runner.click(R.id.publish_new);
        runner.run(10000, () -> runner.front() instanceof PublishMessage);
        if (type != null) {
            openApp();
        }
        Activity form = runner.front();
        assertTrue(form instanceof PublishMessage);
        assertEquals(type, form.getIntent().getStringExtra("message_type"));

        submit(form);
        assertEquals(emptyCheck, String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());

        String content = app + "：周五下午三点在操场集合";
        runner.type(R.id.text, content);
        fill.fill(runner);
        submit(form);
        runner.run(20000, form::isFinishing);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), form.isFinishing());

        Message stored = stored(form.getIntent().getStringExtra("group_number"), content);
        assertNotNull(stored);
        assertEquals(type, stored.getType());
        runner.run(20000, () -> text(home.getWindow().getDecorView()).contains(content));
        assertTrue(text(home.getWindow().getDecorView()), text(home.getWindow().getDecorView()).contains(content));
    }

    /** Opens the publish screen's app panel and taps the app. */
    private void openApp() {
        Activity base = runner.front();
        runner.click(R.id.apps);
        runner.run(1000, null);
        AppsEntryViewPager pager = find(base.getWindow().getDecorView(), AppsEntryViewPager.class);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            runner.run(200, null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = (GridView) pager.getChildAt(i);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    if (text(grid.getChildAt(j)).trim().equals(app)) {
                        grid.performItemClick(grid.getChildAt(j), j, j);
                        runner.run(10000, () -> runner.front() != base);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no app " + app + " in the panel");
    }

    private void submit(Activity form) {
        ShadowToast.reset();
        View ok = form.findViewById(R.id.title_right_img_btn);
        if (ok == null || ok.getVisibility() != View.VISIBLE) {
            ok = form.findViewById(R.id.title_right_btn);
        }
        ok.performClick();
        runner.run(1000, null);
    }

    /** The message the stand-in lists for the group with this content, or null. */
    private Message stored(String groupNumber, String content) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber(groupNumber);
        AtomicReference<Response> list = new AtomicReference<>();
        MessageService.getInstance(RuntimeEnvironment.getApplication())
                .getMessageList(options, 1, null, UserInfo.get().getUserId(), 1, null, list::set);
        runner.run(20000, () -> list.get() != null);
        for (Message m : ((MessageListResp) list.get().getData()).getMessages()) {
            if (m.getContent() != null && m.getContent().contains(content)) {
                return m;
            }
        }
        return null;
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    static String text(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i))).append('\n');
        }
        return sb.toString();
    }
}

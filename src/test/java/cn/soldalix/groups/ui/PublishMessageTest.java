/*
 * Tests publishing from PublishMessage. Before each test, a user logs in through UserManager and
 * the publish screen is started for group 200002 (语文教研组). One test sends typed text and polls the
 * group's message list until it holds that content; the other sends blank text and expects the
 * empty-content toast with the screen left open. Login and list replies arrive by callback and are
 * caught in AtomicReferences before the waits end.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** The publish job: a logged-in teacher publishes a message to a group from the publish screen (PublishMessage). */
@RunWith(RobolectricTestRunner.class)
public class PublishMessageTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Before
    public void loginAndOpenPublishScreen() {
        AtomicReference<Response> login = new AtomicReference<>();
        // The login reply comes back through the callback; setup waits for it and requires code 1,
        // so no test runs without a logged-in user.
        new UserManager(app).login("13800000001", "123456", true, login::set);
        runner.run(20000, () -> login.get() != null);
        assertEquals(1, ((BaseResp) login.get().getData()).getCode());

        // Started from the application context, which has no calling activity and so needs
        // FLAG_ACTIVITY_NEW_TASK.
        app.startActivity(PublishMessage.createIntent(app, "1002", "200002", "语文教研组", "1")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.run(20000, () -> runner.front() instanceof PublishMessage);
        assertTrue(runner.front() instanceof PublishMessage);
    }

    @Test
    public void typedMessageIsSentAndListedByServer() {
        runner.type(R.id.text, "明天下午三点教研组开会。");
        runner.click(R.id.title_right_img_btn);
        // isFinishing turning true marks the screen closing itself after the send; the list is
        // only polled after that.
        runner.run(20000, () -> runner.front().isFinishing());
        assertTrue(runner.front().isFinishing());

        boolean listed = false;
        // Polls up to 50 times, with 200 between misses, because the message can reach the list
        // after the screen has closed. A hit ends the loop at once with a wait of 0.
        for (int i = 0; i < 50 && !listed; i++) {
            listed = listed("明天下午三点教研组开会。");
            runner.run(listed ? 0 : 200, null);
        }
        assertTrue(listed);
    }

    @Test
    public void emptyMessageIsRefusedOnTheForm() {
        // Whitespace-only text is expected to be refused as empty, with the resource message shown
        // in the latest toast.
        runner.type(R.id.text, "   ");
        runner.click(R.id.title_right_img_btn);

        assertEquals(app.getString(R.string.publish_message_err_empty_content),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The refusal must leave the screen open, not finishing.
        assertFalse(runner.front().isFinishing());
    }

    /** Whether the server's message list of the group holds a message with this content. */
    private boolean listed(String content) {
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber("200002");
        AtomicReference<Response> list = new AtomicReference<>();
        // Queries as the logged-in user taken from UserInfo. A hit needs exactly equal content; a
        // message that differs only in spacing is not found.
        MessageService.getInstance(app).getMessageList(options, 1, null, UserInfo.get().getUserId(), 1, null, list::set);
        runner.run(20000, () -> list.get() != null);
        MessageListResp resp = (MessageListResp) list.get().getData();
        for (Message m : resp.getMessages()) {
            if (content.equals(m.getContent())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Logs in through UserManager, sends a message to group 200002 through MessageService, then
 * fetches that group's message list and looks for the sent title. Each call stores its Response
 * through a setter on an AtomicReference, and await drives AppRunner until the reference is set.
 * The login has to finish first, because UserInfo then holds the userId that the send and list
 * calls use.
 */
package cn.soldalix.groups.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;


/** A message the app sends reaches the server and is in the group's message list afterwards (the second group: the home shows the first). */
@RunWith(RobolectricTestRunner.class)
public class MessageSendTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * Runs the app until the reply arrives or the limit of 20000 passes. If the reply never
     * arrives, this returns null and the caller's getData fails with a NullPointerException.
     */
    private static Response await(AppRunner runner, AtomicReference<Response> reply) {
        runner.run(20000, () -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void sentMessageIsListedAfterwards() {
        AppRunner runner = new AppRunner();
        AtomicReference<Response> login = new AtomicReference<>();
        new UserManager(RuntimeEnvironment.getApplication()).login("13800000001", "123456", true, login::set);
        // Code 1 is the reply the test expects from a successful login, and it is checked again
        // for the send.
        assertEquals(1, ((BaseResp) await(runner, login).getData()).getCode());
        String userId = UserInfo.get().getUserId();

        Message message = new Message();
        message.setGroupNumbers("200002");
        message.setType("1");
        message.setTitle("春游通知");
        message.setContent("下周二春游，请带好午餐。");
        AtomicReference<Response> sent = new AtomicReference<>();
        MessageService.getInstance(RuntimeEnvironment.getApplication()).sendMessage(message, userId, sent::set);
        assertEquals(1, ((BaseResp) await(runner, sent).getData()).getCode());

        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber("200002");
        AtomicReference<Response> list = new AtomicReference<>();
        MessageService.getInstance(RuntimeEnvironment.getApplication())
                .getMessageList(options, 1, null, userId, 1, null, list::set);
        MessageListResp resp = (MessageListResp) await(runner, list).getData();
        boolean listed = false;
        for (Message m : resp.getMessages()) {
            // The |= keeps the result true once any message has the title, and the loop checks
            // every message.
            listed |= "春游通知".equals(m.getTitle());
        }
        assertTrue(listed);
    }
}

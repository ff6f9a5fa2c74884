package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The messages jobs, each run from the start: log in, the home's message list, a card, its screens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Before
    public void logInToTheHome() {
        runner.launch();
        // after the class's first test the login is kept: the launcher goes home by itself
        if (!runner.front().isFinishing()) {
            runner.type(R.id.account_name_layout, "13800000001");
            runner.type(R.id.password_layout, "123456");
            runner.click(R.id.login);
        }
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("开学通知"));
        assertTrue(runner.viewTree(), runner.front() instanceof Main);
    }

    @Test
    public void tappingAHomeCardShowsWhoHasAndHasNotReadIt() {
        tapCard("开学通知", null);
        runner.run(20000, () -> runner.front() instanceof ReadMember && runner.viewTree().contains("李明家长"));
        String screen = runner.viewTree();
        assertTrue(screen, runner.front() instanceof ReadMember);
        assertTrue(screen, screen.indexOf("已读（1）") < screen.indexOf("张校长")
                && screen.indexOf("张校长") < screen.indexOf("未读（1）")
                && screen.indexOf("未读（1）") < screen.indexOf("李明家长"));
    }

    @Test
    public void aLikedAndRepliedMessageShowsBothInItsDetail() {
        tapCard("安全教育", R.id.like);
        runner.run(20000, () -> kept("4002") != null && kept("4002").getLikeCount() == 1);
        tapCard("安全教育", R.id.expand_text);
        runner.run(20000, () -> runner.viewTree().contains("点赞 1") && runner.viewTree().contains("王老师"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("本周五下午举行安全教育活动"));

        runner.type(R.id.footer_panel_stub, "收到，周五准时参加。");
        runner.click(R.id.btn_ok);
        runner.run(20000, () -> runner.viewTree().contains("评论 1") && runner.viewTree().contains("收到，周五准时参加。"));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("评论 1") && screen.contains("点赞 1"));
        assertTrue(screen, screen.contains("收到，周五准时参加。"));
    }

    /** The home's kept copy of message msgId of 三年级二班. */
    private static ContentHelper.ChannelRecord kept(String msgId) {
        return ContentHelper.ChannelRecord.query(RuntimeEnvironment.getApplication(),
                MessageService.getMessageUri("200001"), msgId, "10001");
    }

    /** Taps the home list's card of the message titled title (its part viewId, or the row itself when 0). */
    private void tapCard(String title, Integer viewId) {
        ListView list = ((MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageModel && title.equals(((MessageModel) item).getTitle())) {
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                if (viewId == null) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                } else {
                    row.findViewById(viewId).performClick();
                }
                return;
            }
        }
        throw new AssertionError("no card " + title + " in\n" + runner.viewTree());
    }
}

/*
 * Drives the messages screens under Robolectric, each test starting from a logged-in home. A test
 * taps a card in the home list or opens a notices list, waits on the front activity or the view
 * tree text, then asserts on the screen, on the home's stored record of a message (kept), or on a
 * message list fetched through MessageService. tapCard and titles read the home's
 * MGSwipeRefreshListView, so they need a screen with refresh_list in front. kept reads the content
 * store for group 200001 as user 10001 and gives null until a record is stored. The class setup
 * runs once before any per-test login, and the atRest rule wraps every test.
 */
package cn.soldalix.groups.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ListView;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.NotifyMessage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** The messages jobs, each run from the start: log in, the home's message list, a card, its screens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * JUnit applies this rule around every test method; what it does is set by AppRunner.atRest.
     */
    @Rule
    public final TestRule atRest = AppRunner.atRest();

    /**
     * JUnit builds a new test instance per method, so each test gets its own AppRunner and every
     * helper below goes through it.
     */
    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /**
     * Runs before each test, after the class setup, so every test begins on the home with the same
     * logged-in user.
     */
    @Before
    public void logInToTheHome() {
        runner.logInToTheHome();
    }

    @Test
    public void tappingAHomeCardShowsWhoHasAndHasNotReadIt() {
        tapCard("开学通知", null);
        // Waits on the activity and both texts together, because ReadMember can already be in
        // front before its lists are filled.
        runner.run(20000, () -> runner.front() instanceof ReadMember && runner.viewTree().contains("李明家长")
                && runner.viewTree().contains("已读（1）"));
        String screen = runner.viewTree();
        assertTrue(screen, runner.front() instanceof ReadMember);
        assertTrue(screen, screen.indexOf("已读（1）") < screen.indexOf("张校长")
                && screen.indexOf("张校长") < screen.indexOf("未读（2）")
                && screen.indexOf("未读（2）") < screen.indexOf("李明家长"));
    }

    @Test
    public void aLikedAndRepliedMessageShowsBothInItsDetail() {
        // The card is liked first, and the test waits until stored record 4002 counts one like, so
        // the detail opened next already carries it. The null check covers a record not yet
        // stored.
        tapCard("安全教育", R.id.like);
        runner.run(20000, () -> kept("4002") != null && kept("4002").getLikeCount() == 1);
        // expand_text opens the message's detail, where the like shows as 点赞 1 and the reply
        // author 王老师 appears.
        tapCard("安全教育", R.id.expand_text);
        runner.run(20000, () -> runner.viewTree().contains("点赞 1") && runner.viewTree().contains("王老师"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("本周五下午举行安全教育活动"));

        // The reply is typed into the footer panel and sent with btn_ok. The detail must then show
        // 评论 1 and the reply text, while 点赞 1 stays.
        runner.type(R.id.footer_panel_stub, "收到，周五准时参加。");
        runner.click(R.id.btn_ok);
        runner.run(20000, () -> runner.viewTree().contains("评论 1") && runner.viewTree().contains("收到，周五准时参加。"));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("评论 1") && screen.contains("点赞 1"));
        assertTrue(screen, screen.contains("收到，周五准时参加。"));
    }

    @Test
    public void cardActionsEditExecuteAndDeleteReachTheServerAndTheList() {
        // edit the task: the same message changes
        tapCard("周末任务", R.id.more);
        // The more button opens a dialog of actions, and the action is picked by its resource
        // label rather than by its position.
        runner.clickInDialog(app().getString(R.string.edit_update));
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("完成练习册第10页。"));
        runner.type(R.id.text, "完成练习册第10页和第11页。");
        runner.click(R.id.title_right_img_btn);
        // The edit counts as saved only when Main is back and record 4201 holds the new text. The
        // count check next requires exactly one 周末任务 card, so the edit replaced the message
        // instead of adding another.
        runner.run(20000, () -> runner.front() instanceof Main && kept("4201") != null
                && "完成练习册第10页和第11页。".equals(kept("4201").getContent()));
        assertEquals("完成练习册第10页和第11页。", kept("4201").getContent());
        assertEquals(1, titles().stream().filter("周末任务"::equals).count());

        // execute the to-do given to the user: it is handled
        tapCard("整理图书角", R.id.more);
        // For this card the more button shows a PopupMenu instead of a dialog. The latest popup is
        // taken from Robolectric's shadow and its items are scanned by title.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem execute = null;
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (app().getString(R.string.execute_task_title).equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) {
                execute = menu.getMenu().getItem(i);
            }
        }
        // The shadow exposes the listener the app set on the popup, so calling it delivers the
        // item as if the user had picked it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(execute);
        runner.run(20000, () -> runner.viewTree().contains("周五前把班级图书角整理好。"));
        runner.click(R.id.task_done_btn);
        // Handling shows in record 4202's JSON as the exact text "status":"5", quotes included. A
        // numeric 5 written without quotes would not match.
        runner.run(20000, () -> runner.front() instanceof Main && kept("4202").getMsgJson().contains("\"status\":\"5\""));
        assertTrue(kept("4202").getMsgJson(), kept("4202").getMsgJson().contains("\"status\":\"5\""));

        // delete a notice: it leaves the server's list and the home's
        tapCard("停水通知", R.id.more);
        // Delete asks for confirmation, so the ok in the second dialog is needed before the list
        // changes.
        runner.clickInDialog(app().getString(R.string.delete));
        runner.clickInDialog(app().getString(R.string.ok));
        runner.run(20000, () -> !titles().contains("停水通知"));
        // Both checks are needed: the deleted title must be gone and 周末任务 must still be listed, so
        // an emptied list would not pass.
        assertTrue(titles().toString(), !titles().contains("停水通知") && titles().contains("周末任务"));
    }

    /**
     * Fetches the group's first two pages directly, then scrolls the home list until it holds as
     * many cards. It requires the same ids in the same order, and no further load once the end is
     * reached again.
     */
    @Test
    public void theHomeListScrolledToItsEndShowsTheOlderMessagesOnceAndStops() {
        // what the stand-in holds for 三年级二班: its newest page, then the page older than that
        List<Message> held = heldPage(null);
        // The second page is asked for with the createTime of the first page's last message; a
        // non-null start time makes heldPage send an "up" request. So heldIds list the newest page
        // first, then the older one.
        held.addAll(heldPage(held.get(held.size() - 1).getCreateTime()));
        List<String> heldIds = held.stream().map(m -> String.valueOf(m.getId())).collect(Collectors.toList());
        // Guards that the two pages reach messages 4224 and 4225, so the comparison below covers
        // the older page and not only the first.
        assertTrue(heldIds.toString(), heldIds.contains("4224") && heldIds.contains("4225"));

        MGSwipeRefreshListView home = (MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list);
        ListView list = home.getRefreshableView();
        // Scrolls at most 5 times and stops once the message rows (count minus footers) reach the
        // held count. Each pass remembers the count and waits, with 3000 as the limit, for it to
        // grow.
        for (int tries = 0; tries < 5 && list.getCount() - list.getFooterViewsCount() < heldIds.size(); tries++) {
            int before = list.getCount();
            // Example: 11 rows with one footer gives position 9, the row just above the footer.
            list.setSelection(before - list.getFooterViewsCount() - 1); // the last card
            runner.run(3000, () -> list.getCount() > before);
        }
        // Only MessageModel items are collected, so footer and any other non-message rows are
        // skipped.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MessageModel) {
                ids.add(((MessageModel) list.getItemAtPosition(i)).getMsgId());
            }
        }
        // Comparing whole lists checks order and duplicates too: a page appended twice would
        // repeat ids and fail here.
        assertEquals(heldIds, ids);
        // none are left: at the end again the list asks for nothing (no load-more row)
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        // Idles the main looper for 100 ms of Robolectric time, so whatever the last selection
        // starts has run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Both no load in progress and no visible footer are required; a hidden footer with a load
        // still running fails.
        assertTrue(runner.viewTree(), !home.isLoadingMore() && home.getFooterView().getVisibility() != View.VISIBLE);
    }

    /** The stand-in's page of 三年级二班: the newest, or ("up") the one older than startTime. */
    private List<Message> heldPage(String startTime) {
        // The response comes back through a callback, so it is caught in an AtomicReference and
        // the wait ends once it is set.
        AtomicReference<Response> page = new AtomicReference<>();
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber("200001");
        options.setDirection(startTime == null ? "down" : "up");
        options.setStartTime(startTime);
        MessageService.getInstance(app()).getMessageList(options, 1, null, "10001", 1, null, page::set);
        runner.run(20000, () -> page.get() != null);
        // Copied into a new ArrayList so the caller can addAll to it. The data is cast to
        // MessageListResp, so any other response type throws ClassCastException.
        return new ArrayList<>(((MessageListResp) page.get().getData()).getMessages());
    }

    @Test
    public void theGroupsNoticesAreListedAndOpenTheirMessage() {
        // as the group page's notices entry opens them
        runner.front().startActivity(NotifyList.newIntent(runner.front(), "1001", "200001", "三年级二班", "2"));
        runner.run(20000, () -> runner.viewTree().contains("入驻申请待审核") && runner.viewTree().contains("安全教育"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("阳光书店申请入驻"));

        ListView list = (ListView) runner.front().findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof NotifyMessage
                    && "安全教育".equals(((NotifyMessage) list.getItemAtPosition(i)).getTitle())) {
                // getChildAt counts only the rows on screen, so the adapter index i is shifted by
                // the first visible position. A row off screen gives null here.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        // The wait also requires NotifyList to have left the front, so the text found belongs to
        // the opened message and not to the notice's own row.
        runner.run(20000, () -> !(runner.front() instanceof NotifyList) && runner.viewTree().contains("本周五下午举行安全教育活动"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("本周五下午举行安全教育活动，请家长配合。"));
    }

    @Test
    public void theAuditNoticeOpensTheEntriesByState() {
        runner.front().startActivity(NotifyList.newIntent(runner.front(), "1001", "200001", "三年级二班", "2"));
        runner.run(20000, () -> runner.viewTree().contains("入驻申请待审核"));
        GroupsJobsTest.clickText(runner, "入驻申请待审核");
        runner.run(20000, () -> runner.viewTree().contains("待审核") && runner.viewTree().contains("已通过"));
        String screen = runner.viewTree();
        // The quoted "1" must come after 待审核 in the view tree text, which ties the count to the
        // pending state; 未通过 only has to appear somewhere.
        assertTrue(screen, screen.indexOf("待审核") < screen.indexOf("\"1\"") && screen.contains("未通过"));
    }

    @Test
    public void aMessageForwardedToAnotherGroupIsListedThere() {
        tapCard("周五大扫除", R.id.more);
        runner.clickInDialog(app().getString(R.string.card_message_list_forward));
        // Forward opens a group list; 语文教研组 is picked by its text and confirmed with the title
        // button.
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("语文教研组"));
        GroupsJobsTest.clickText(runner, "语文教研组");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main);
        assertTrue(runner.viewTree(), runner.front() instanceof Main);

        // The forward is checked through group 200002's message list as user 10001, not on screen.
        // A match needs both title and content to be equal.
        AtomicReference<Response> list = new AtomicReference<>();
        GetMessageListOptions options = new GetMessageListOptions();
        options.setGroupNumber("200002");
        MessageService.getInstance(app()).getMessageList(options, 1, null, "10001", 1, null, list::set);
        runner.run(20000, () -> list.get() != null);
        boolean forwarded = false;
        for (Message m : ((MessageListResp) list.get().getData()).getMessages()) {
            // The |= keeps forwarded true once any message matches, so the loop scans every
            // message without breaking.
            forwarded |= "周五大扫除".equals(m.getTitle()) && "周五下午第三节课全班大扫除。".equals(m.getContent());
        }
        assertTrue(forwarded);
    }

    @Test
    public void anOfficialAccountsMessageOpensOnItsOwnPage() {
        GroupsJobsTest.clickText(runner, "实验小学公众号");
        runner.run(20000, () -> titles().contains("国庆放假安排"));
        // After switching the home to the account's messages, expand_text on this card must open
        // ViewOfficalAccountMessage with the full text.
        tapCard("国庆放假安排", R.id.expand_text);
        runner.run(20000, () -> runner.front() instanceof ViewOfficalAccountMessage
                && runner.viewTree().contains("十月一日至七日放假，八日正常上课。"));
        assertTrue(runner.viewTree(), runner.front() instanceof ViewOfficalAccountMessage
                && runner.viewTree().contains("十月一日至七日放假，八日正常上课。"));
    }

    /**
     * The Robolectric application, used for string resources and to reach MessageService.
     */
    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The titles of the home list's messages. */
    private java.util.List<String> titles() {
        // Precondition: the front activity has a refresh_list view; otherwise findViewById gives
        // null and the call on it throws NullPointerException.
        ListView list = ((MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list)).getRefreshableView();
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof MessageModel) {
                titles.add(((MessageModel) list.getItemAtPosition(i)).getTitle());
            }
        }
        return titles;
    }

    /** The home's kept copy of message msgId of 三年级二班. */
    private static ContentHelper.ChannelRecord kept(String msgId) {
        // Looks the record up by message id under group 200001's content URI for user 10001. The
        // tests treat null as not stored yet.
        return ContentHelper.ChannelRecord.query(RuntimeEnvironment.getApplication(),
                MessageService.getMessageUri("200001"), msgId, "10001");
    }

    /** Taps the home list's card of the message titled title (its part viewId, or the row itself when 0). */
    private void tapCard(String title, Integer viewId) {
        ListView list = ((MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list)).getRefreshableView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageModel && title.equals(((MessageModel) item).getTitle())) {
                // An off-screen row has no child view, so the list is first scrolled to it and
                // given 200 to lay it out. getChildAt then needs the index relative to the first
                // visible row.
                if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
                    list.setSelection(i);
                    runner.run(200, null);
                }
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                // A null viewId taps the whole row through the list's item click, as a user tap
                // reaches the item listener; otherwise the named view inside the row is clicked.
                if (viewId == null) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                } else {
                    row.findViewById(viewId).performClick();
                }
                // Returns at the first matching title, so any later card with the same title is
                // never tapped.
                return;
            }
        }
        // This version does not wait for the card, so a list still loading fails here, with the
        // view tree in the message.
        throw new AssertionError("no card " + title + " in\n" + runner.viewTree());
    }
}

/*
 * Drives the app under Robolectric against a server that AppRunner starts once for the class. Each
 * test logs in through UserManager, opens MainActivity and moves to the discover tab. The first
 * checks the tab names and the messages a refresh loads. The second searches, then fills the
 * user's message table for two groups, then scrolls to the last card so the next page must load.
 * waitFor interleaves running the app with moving the main looper's clock, so throttled loads get
 * their turn.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageService;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;
import cn.soldalix.oem.acvtivity.MainActivity;

/**
 * The OEM home's discover tab: its tabs are the course tags the server answers; a pull-down fills the list
 * with the server's messages of the selected tag's message type.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once and shared by both tests.
        AppRunner.startServer();
    }

    @Test
    public void discoverTabShowsTheServersTagsAndAPullDownListsTheTagsMessages() {
        AppRunner runner = loggedInOnMain();

        MainActivity main = (MainActivity) runner.front();
        main.findViewById(R.id.tab_discover).performClick();
        // The fragment is added under the tag "discover" only after the click has been processed,
        // so the test waits for it before casting.
        runner.run(2000, () -> main.getSupportFragmentManager().findFragmentByTag("discover") != null);
        DiscoverMessageFragment discover = (DiscoverMessageFragment) main.getSupportFragmentManager().findFragmentByTag("discover");
        // The tabs come from the server asynchronously, so the test waits for both before checking
        // their order.
        waitFor(runner, () -> tabNames(discover).size() == 2);
        assertEquals(Arrays.asList("课程", "阅读"), tabNames(discover));
        // The first tab is selected, so the refresh below loads that tag's messages.
        assertEquals(0, discover.tabLayout.getSelectedTabPosition());

        MGSwipeRefreshListView list = (MGSwipeRefreshListView) discover.getView().findViewById(R.id.refresh_list);
        // onRefresh is called directly in place of a pull gesture.
        list.onRefresh();
        waitFor(runner, () -> titles(list).size() == 2);
        assertEquals(Arrays.asList("古诗朗读", "科学小实验"), titles(list));
    }

    @Test
    public void theSearchScrolledToItsEndShowsItsNextPageWhileOtherMessagesAreKept() {
        AppRunner runner = loggedInOnMain();
        runner.click(R.id.tab_discover);
        runner.run(2000, () -> runner.front().findViewById(R.id.search_icon) != null);
        runner.click(R.id.search_icon);
        runner.run(5000, () -> runner.front() instanceof NormalActivity);
        runner.type(R.id.search_bar, "。");
        runner.click(R.id.title_right_btn);
        MGSwipeRefreshListView list = (MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list);
        // Waits until the search's first page shows a known title before anything else touches the
        // message table.
        waitFor(runner, () -> titles(list).contains("暑期阅读打卡"));

        // meanwhile the user's message table keeps ordinary messages of two groups (of no kind the search lists)
        String userId = UserInfo.get().getUserId();
        AtomicInteger kept = new AtomicInteger();
        // One getMessageList call per group, each callback bumping the counter; the run below
        // waits until both have answered.
        for (String group : new String[]{"200005", "216000"}) {
            GetMessageListOptions options = new GetMessageListOptions();
            options.setGroupNumber(group);
            MessageService.getInstance(RuntimeEnvironment.getApplication()).getMessageList(options, 1, null, userId, 1,
                    ContentUris2.MessageTable.URI, r -> kept.incrementAndGet());
        }
        runner.run(20000, () -> kept.get() == 2);

        ListView rows = list.getRefreshableView();
        // Index = rows − footers − 1: with 12 rows and 1 footer this selects row 10, the last
        // message card, which asks for the next page.
        rows.setSelection(rows.getCount() - rows.getFooterViewsCount() - 1); // the last card
        waitFor(runner, () -> titles(list).contains("秋季运动会"));
        // The message carries the whole title list, so a failure shows what was loaded instead.
        assertTrue(titles(list).toString(), titles(list).contains("秋季运动会"));
    }

    /** Logs the user in and opens the home with the discover tab. */
    private static AppRunner loggedInOnMain() {
        AppRunner runner = new AppRunner();
        // The callback stores any response, and the wait ends on its arrival whether the login
        // succeeded or not.
        AtomicReference<Response> login = new AtomicReference<>();
        new UserManager(RuntimeEnvironment.getApplication()).login("13800000001", "123456", true, login::set);
        runner.run(20000, () -> login.get() != null);
        RuntimeEnvironment.getApplication().startActivity(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.run(20000, () -> runner.front() instanceof MainActivity);
        return runner;
    }

    /** Runs the app until done; the clock is moved on too, as the message loader reloads at most every 200 ms. */
    private static void waitFor(AppRunner runner, BooleanSupplier done) {
        // The 20000 ms deadline is wall-clock time; each pass runs the app for 100 and moves the
        // looper 250 ms, more than the loader's 200 ms gap.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            runner.run(100, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private static List<String> tabNames(DiscoverMessageFragment discover) {
        List<String> names = new ArrayList<>();
        // While tabLayout is still null the list is empty, so waitFor keeps polling instead of
        // throwing.
        for (int i = 0; discover.tabLayout != null && i < discover.tabLayout.getTabCount(); i++) {
            names.add(String.valueOf(discover.tabLayout.getTabAt(i).getText()));
        }
        return names;
    }

    /** The titles of the messages the list shows. */
    private static List<String> titles(MGSwipeRefreshListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items that are not MessageModel, if the adapter holds any, are skipped.
            if (adapter.getItem(i) instanceof MessageModel) {
                titles.add(((MessageModel) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }
}

/*
 * Drives the app under Robolectric through a clock-in: log in, pick the clock group on the home
 * list, and open the clock's notice from the remind tab. It then punches once and checks the chart
 * counts and the member list. The class sets the role property before starting the server and
 * clears it after all tests. chart, remark and tapNotice are helpers that read and click the views
 * these steps need.
 */
package app;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.NotifyMessage;
import cn.soldalix.oem.acvtivity.MainActivity;
import cn.soldalix.oem.base.BaseMessageFragment;

/** Clock-in from the base role's home (-Dgroups.role=base), whose remind tab lists the user's notices. */
@RunWith(RobolectricTestRunner.class)
public class AppsClockTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before startServer, so the server and the app start in the base role.
        System.setProperty("groups.role", "base");
        AppRunner.startServer();
    }

    @AfterClass
    public static void standardRole() {
        // Clearing it lets later test classes run in the standard role.
        System.clearProperty("groups.role");
    }

    /**
     * The clock's notice opens the clock; today's punch is sent, and the day's counts and the members'
     * list then show the user as punched.
     */
    @Test
    public void aClockIsPunchedAndShowsWhoPunched() {
        AppRunner runner = new AppRunner();
        runner.launch();
        // Logs in only when the login form is on screen.
        if (runner.front().findViewById(R.id.account_name_layout) != null) {
            runner.type(R.id.account_name_layout, "13800000001");
            runner.type(R.id.password_layout, "123456");
            runner.click(R.id.login);
        }
        // Waits, with a limit of 30000, for the main screen with the group's name in its view
        // tree.
        runner.run(30000, () -> runner.front() instanceof MainActivity && runner.viewTree().contains("\"晨读打卡群\""));
        // the group becomes the current one, whose notices the remind tab lists
        BaseMessageFragment home = (BaseMessageFragment) ((MainActivity) runner.front()).getSupportFragmentManager().findFragmentByTag("home");
        RecyclerView groups = (RecyclerView) home.getView().findViewById(R.id.recycle_view);
        // The adapter position adds the header count to the group's index in the data; for
        // example, one header and the group third in the data gives 3. get() fails the test if the
        // group is missing.
        int position = home.getAdapter().getHeaderLayoutCount() + home.getAdapter().getData().indexOf(
                home.getAdapter().getData().stream().filter(g -> "晨读打卡群".equals(((GroupInfo) g).getName())).findFirst().get());
        groups.scrollToPosition(position);
        // Scrolling binds the row later, so the test waits for its view holder before clicking.
        runner.run(500, () -> groups.findViewHolderForAdapterPosition(position) != null);
        groups.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A run with no condition lets queued work settle before the tab switch.
        runner.run(1000, null);
        runner.click(R.id.tab_remind);
        runner.run(20000, () -> runner.viewTree().contains("每日晨读打卡"));
        tapNotice(runner, "每日晨读打卡");
        // Before the punch, the chart shows two members not punched and none punched.
        runner.run(20000, () -> chart(runner).contains("未打卡 2") && runner.front().findViewById(R.id.create_btn).isShown());
        assertTrue(chart(runner), chart(runner).contains("已打卡 0"));

        runner.click(R.id.create_btn);
        runner.run(20000, () -> runner.front().findViewById(R.id.text) != null);
        runner.type(R.id.text, "今天读了《草房子》第三章。");
        runner.click(R.id.title_right_img_btn);
        // One punch moves one member from the not-punched count to the punched count.
        runner.run(20000, () -> chart(runner).contains("已打卡 1"));
        assertTrue(chart(runner), chart(runner).contains("未打卡 1"));

        runner.front().findViewById(R.id.check_detail).performClick();
        runner.run(20000, () -> runner.viewTree().contains("王老师"));
        // The punching member's row shows a remark and the other member's row does not.
        assertTrue(runner.viewTree(), remark(runner, "王老师").isShown() && !remark(runner, "李明家长").isShown());
    }

    /** The texts of the clock's chart (its list's header before the section row). */
    static String chart(AppRunner runner) {
        ListView list = (ListView) runner.front().findViewById(android.R.id.list);
        // With fewer than two headers the chart is not there yet, and returning "" keeps the waits
        // polling.
        if (list == null || list.getHeaderViewsCount() < 2) {
            return "";
        }
        // The chart is the header just before the last one, which is the section row; with three
        // headers it sits at position 1. A fresh view is built from the adapter rather than read
        // from the screen.
        View chart = list.getAdapter().getView(list.getHeaderViewsCount() - 2, null, list);
        return ((TextView) chart.findViewById(R.id.alread_clock_tv)).getText() + " "
                + ((TextView) chart.findViewById(R.id.not_clock_tv)).getText();
    }

    /** The member's mark of a punch on the clock's list of members. */
    static TextView remark(AppRunner runner, String name) {
        // Finds the view holding the name, climbs to its row, and takes that row's remark view.
        return (TextView) ((View) AppsJobsTest.findText(runner.front().getWindow().getDecorView(), name).getParent())
                .findViewById(R.id.remark);
    }

    static void tapNotice(AppRunner runner, String title) {
        ListView list = (ListView) runner.front().findViewById(R.id.list);
        // Every row whose item is a notice with this title gets clicked, not just the first; the
        // child index is counted from the first visible row.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof NotifyMessage
                    && title.equals(((NotifyMessage) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
    }
}

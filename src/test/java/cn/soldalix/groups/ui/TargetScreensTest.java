package cn.soldalix.groups.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.MessageModel;
import cn.soldalix.groups.ui.view.MGSwipeRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens that the home's cards open by intent (issue 18), each run from the start: log in, the home's card, its screen. */
@RunWith(RobolectricTestRunner.class)
public class TargetScreensTest {

    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Before
    public void logInToTheHome() {
        runner.launch();
        if (!runner.front().isFinishing()) {
            runner.type(R.id.account_name_layout, "13800000001");
            runner.type(R.id.password_layout, "123456");
            runner.click(R.id.login);
        }
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("开学通知"));
        assertTrue(runner.viewTree(), runner.front() instanceof Main);
    }

    @Test
    public void aPracticeCardShowsItsMembersRankedByScore() {
        tapCard("课堂练习：两位数加法", null);
        runner.run(20000, () -> runner.front() instanceof NormalActivity && runner.viewTree().contains("80分"));
        String screen = runner.viewTree();
        assertTrue(screen, screen.indexOf("李明家长") < screen.indexOf("95分") && screen.indexOf("95分") < screen.indexOf("张校长")
                && screen.indexOf("张校长") < screen.indexOf("80分") && screen.indexOf("80分") < screen.indexOf("未提交"));
    }

    /** Taps the home list's card of the message titled title (its part viewId, or the row itself when null). */
    private void tapCard(String title, Integer viewId) {
        ListView list = ((MGSwipeRefreshListView) runner.front().findViewById(R.id.refresh_list)).getRefreshableView();
        runner.run(20000, () -> indexOf(list, title) >= 0);
        int i = indexOf(list, title);
        if (i < 0) {
            throw new AssertionError("no card " + title + " in\n" + runner.viewTree());
        }
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
            list.setSelection(i);
            runner.run(200, null);
        }
        View row = list.getChildAt(i - list.getFirstVisiblePosition());
        if (viewId == null) {
            list.performItemClick(row, i, list.getItemIdAtPosition(i));
        } else {
            row.findViewById(viewId).performClick();
        }
    }

    private static int indexOf(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageModel && title.equals(((MessageModel) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }
}

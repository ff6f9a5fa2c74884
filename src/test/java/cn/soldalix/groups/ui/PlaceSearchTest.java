package cn.soldalix.groups.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/** The map's place search (BaseSearchLocation), run from the start: log in, the home, the control that opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Before
    public void logInToTheHome() {
        runner.logInToTheHome();
    }

    /** 会议 app -> 会议设置 -> 会议定位 -> BaseSearchLocation: the map's search finds the place typed, the tap sends it back, the settings' confirm hands it to the meeting. */
    @Test
    public void aMeetingsPlaceIsSearchedOnTheMapAndPicked() {
        runner.click(R.id.publish_new);
        runner.run(10000, () -> runner.front() instanceof PublishMessage);
        openApp("会议");
        runner.click(R.id.meeting_setting);
        runner.run(10000, () -> runner.viewTree().contains("会议定位"));
        Activity settings = runner.front();
        runner.click(R.id.chk_is_work_on);
        tapText("会议定位");
        runner.run(10000, () -> runner.front() instanceof BaseSearchLocation);
        assertTrue(runner.viewTree(), runner.front() instanceof BaseSearchLocation);
        runner.type(R.id.search_bar, "体育馆");
        ((TextView) runner.front().findViewById(R.id.text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        runner.run(20000, () -> runner.viewTree().contains("实验小学体育馆"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("北京市海淀区学院路1号东侧")
                && !runner.viewTree().contains("海淀图书馆"));
        tapText("实验小学体育馆");
        runner.run(10000, () -> runner.front() == settings && runner.viewTree().contains("实验小学体育馆"));
        assertTrue(runner.viewTree(), runner.front() == settings
                && runner.viewTree().contains("实验小学体育馆北京市海淀区学院路1号东侧"));
        // with an item added, the settings, place included, go back to the meeting
        tapText("添加");
        runner.type(R.id.edit, "签到表");
        runner.click(R.id.title_right_img_btn);
        runner.run(10000, () -> runner.front() instanceof PublishMessage);
        assertTrue(runner.viewTree(), runner.front() instanceof PublishMessage);
    }

    /** Taps the publish screen's app with this name in its app panel. */
    private void openApp(String app) {
        Activity base = runner.front();
        runner.click(R.id.apps);
        runner.run(1000, null);
        AppsEntryViewPager pager = (AppsEntryViewPager) find(base.getWindow().getDecorView(), AppsEntryViewPager.class, null);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            runner.run(200, null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = (GridView) pager.getChildAt(i);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    if (find(grid.getChildAt(j), TextView.class, app) != null) {
                        grid.performItemClick(grid.getChildAt(j), j, j);
                        runner.run(10000, () -> runner.front() != base);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no app " + app + " in the panel");
    }

    /** Taps the row (the parent) of the text shown in the front screen. */
    private void tapText(String text) {
        View found = find(runner.front().getWindow().getDecorView(), TextView.class, text);
        if (found == null) {
            throw new AssertionError("no " + text + ":\n" + runner.viewTree());
        }
        ((View) found.getParent()).performClick();
        runner.run(500, null);
    }

    /** The first view of the type (showing the text, when one is given) in the tree of v. */
    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(String.valueOf(((TextView) v).getText()).trim()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

package app;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.Main;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/** The small apps' jobs (issue 23), each from the start: login, the home, its control, input, result. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    /** A clock-in task is published from the group's app with its title and content, and heads the home's list. */
    @Test
    public void aClockTaskIsPublishedFromTheGroupsApp() {
        AppRunner runner = openApp(home(), "打卡");
        runner.run(20000, () -> runner.front().findViewById(R.id.clock_title) != null);
        runner.type(R.id.clock_title, "到校打卡");
        runner.type(R.id.text, "每天早上七点半前到校后打卡。");
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.front() instanceof Main && runner.viewTree().contains("每天早上七点半前到校后打卡。"));
        assertTrue(runner.viewTree(), runner.viewTree().contains("到校打卡"));
    }

    /** Logs in on the launcher's form and waits for the home. */
    static AppRunner home() {
        AppRunner runner = new AppRunner();
        runner.launch();
        if (!runner.front().isFinishing()) {
            runner.type(R.id.account_name_layout, "13800000001");
            runner.type(R.id.password_layout, "123456");
            runner.click(R.id.login);
        }
        runner.run(30000, () -> runner.front() instanceof Main && runner.viewTree().contains("开学通知"));
        return runner;
    }

    /** From the home, opens the publish screen and taps the group's app of that name. */
    static AppRunner openApp(AppRunner runner, String name) {
        runner.click(R.id.publish_new);
        runner.run(20000, () -> runner.front() instanceof PublishMessage);
        runner.click(R.id.apps);
        runner.run(2000, null);
        AppsEntryViewPager pager = find(runner.front().getWindow().getDecorView(), AppsEntryViewPager.class);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            runner.run(300, null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                GridView grid = (GridView) pager.getChildAt(i);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    if (findText(grid.getChildAt(j), name) != null) {
                        Object before = runner.front();
                        grid.performItemClick(grid.getChildAt(j), j, j);
                        runner.run(20000, () -> runner.front() != before);
                        runner.run(1000, null);
                        return runner;
                    }
                }
            }
        }
        throw new AssertionError(name + " is not among the group's apps");
    }

    /** Taps the view showing the text: the clickable view holding it, or its row in a list or grid. */
    static void clickText(AppRunner runner, String text) {
        View view = findText(runner.front().getWindow().getDecorView(), text);
        assertTrue(text + " not on screen", view != null);
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        runner.run(1000, null);
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

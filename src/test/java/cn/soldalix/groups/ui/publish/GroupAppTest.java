package cn.soldalix.groups.ui.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.PublishModelEssayFragment;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/**
 * The apps of an online group's page (GroupBaseInfoFragment, request 308): a tapped app opens through
 * GroupAppFragment, an app of a publish type on its publish screen, a web app as a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAppTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void appsOfTheGroupPageOpenByTheirType() {
        AtomicReference<Response> login = new AtomicReference<>();
        new UserManager(app).login("13800000001", "123456", true, login::set);
        runner.run(20000, () -> login.get() != null);

        assertEquals("9001", tap("校园网").getIntent().getStringExtra("message_type"));
        assertTrue(runner.front() instanceof ViewWebPage);
        // a class group's model essays (1181) open as its app (GroupAppFragment), which opens their publish screen
        Activity essay = tap("范文");
        assertTrue(essay instanceof PublishMessage);
        assertTrue(((PublishMessage) essay).getSupportFragmentManager().getFragments().get(0) instanceof PublishModelEssayFragment);
    }

    /** Opens the online group page of 三年级二班, taps the app and returns the screen it leads to. */
    private Activity tap(String name) {
        app.startActivity(NormalActivity.buildGroupIntent(app, "1001", "200001", "三年级二班", "2")
                .putExtra("group_online", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        runner.run(20000, () -> runner.front() instanceof NormalActivity
                && AppRunner.find(runner.front().getWindow().getDecorView(), GridView.class) != null);
        Activity page = runner.front();
        AppsEntryViewPager pager = AppRunner.find(page.getWindow().getDecorView(), AppsEntryViewPager.class);
        View cell = null;
        for (int p = 0; cell == null && p < pager.getAdapter().getCount(); p++) {
            pager.setCurrentItem(p);
            runner.run(200, null);
            cell = find(pager, name);
        }
        GridView grid = (GridView) cell.getParent();
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        runner.run(10000, () -> runner.front() != page && !(runner.front().getIntent().getStringExtra(NormalActivity.EXTRA_FRAGMENT) + "").endsWith("GroupAppFragment"));
        return runner.front();
    }

    /** The grid cell of the group page's app panel named name, or null. */
    private static View find(View root, String name) {
        AppsEntryViewPager pager = AppRunner.find(root, AppsEntryViewPager.class);
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            for (int j = 0; j < grid.getChildCount(); j++) {
                if (PublishKindsTest.text(grid.getChildAt(j)).trim().equals(name)) {
                    return grid.getChildAt(j);
                }
            }
        }
        return null;
    }
}

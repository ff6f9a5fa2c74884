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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.GroupsJobsTest;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.PublishMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.PublishModelEssayFragment;
import cn.soldalix.groups.ui.view.AppsEntryViewPager;

/**
 * The apps of an online group's page (GroupBaseInfoFragment, request 308): a tapped app opens through
 * GroupAppFragment, an app of a publish type on its publish screen, a web app as a web page; a plain member's tap
 * asks the app's managers first (309).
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

    /**
     * From the home, 王老师 (a plain member of 销售一部) taps 合同 on the group's 部门主页: the app's managers are asked
     * (309, with the group's school id) and the contract form opens. The page's school row (实验小学) first opens the
     * school it names, the group's parent.
     */
    @Test
    public void appOfTheDepartmentPageOpensItsFormForAMember() {
        runner.logInToTheHome();
        runner.click(R.id.title_left_img_btn);
        runner.run(500, null);
        runner.tapRow(runner.front().findViewById(R.id.left_menu).findViewById(R.id.list), "销售一部");
        runner.run(20000, () -> runner.viewTree().contains("\"销售一部\""));
        runner.click(R.id.title_right_img_btn);
        runner.run(20000, () -> runner.viewTree().contains("\"群组信息\""));
        GroupsJobsTest.clickText(runner, "群组信息");
        runner.run(20000, () -> runner.viewTree().contains("\"部门主页\""));
        Activity info = runner.front();
        runner.click(R.id.campus_layout);
        runner.run(20000, () -> runner.viewTree().contains("#school_info_number \"300001\""));
        assertTrue(ShadowToast.getTextOfLatestToast() + "\n" + runner.viewTree(), runner.viewTree().contains(
                "#school_full_name \"市第一实验小学\"") && runner.viewTree().contains("#school_info_number \"300001\""));
        runner.front().finish();
        runner.run(10000, () -> runner.front() == info);
        runner.click(R.id.home_page);
        Activity form = tapCell("合同");
        assertTrue(ShadowToast.getTextOfLatestToast() + "\n" + runner.viewTree(),
                form instanceof PublishMessage && runner.viewTree().contains("#title_text \"新建合同\""));
    }

    /** Opens the online group page of 三年级二班, taps the app and returns the screen it leads to. */
    private Activity tap(String name) {
        app.startActivity(NormalActivity.buildGroupIntent(app, "1001", "200001", "三年级二班", "2")
                .putExtra("group_online", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return tapCell(name);
    }

    /** Taps the app named name once the group page in front shows it in its panel; returns the screen it leads to. */
    private Activity tapCell(String name) {
        View[] cell = new View[1];
        runner.run(20000, () -> {
            AppsEntryViewPager pager = AppRunner.find(runner.front().getWindow().getDecorView(), AppsEntryViewPager.class);
            for (int p = 0; cell[0] == null && pager != null && pager.getAdapter() != null && p < pager.getAdapter().getCount(); p++) {
                pager.setCurrentItem(p);
                ShadowLooper.idleMainLooper();
                cell[0] = find(pager, name);
            }
            return cell[0] != null;
        });
        Activity page = runner.front();
        GridView grid = (GridView) cell[0].getParent();
        grid.performItemClick(cell[0], grid.indexOfChild(cell[0]), 0);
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

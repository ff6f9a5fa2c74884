/*
 * Starts the shared server under the special role, then drives the home tab: checks the user's
 * groups and the attendance text, taps the title bar's right button and expects the publish entry,
 * listing the user's groups, as the front fragment.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;

/** The special role's OEM home (-Dgroups.role=special): its home tab is LYHomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class OemSpecialRoleTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before the server starts; a system property stays set for the rest of the JVM, so
        // test classes run later see this role too.
        System.setProperty("groups.role", "special");
        AppRunner.startServer();
    }

    @Test
    public void homesPlusOpensThePublishEntryWithTheUsersGroups() {
        AppRunner runner = OemBaseRoleTest.start();
        assertTrue(OemBaseRoleTest.tab(runner, "home") instanceof LYHomeFragment);
        OemBaseRoleTest.assertUsersGroups(OemBaseRoleTest.groupNames(runner));
        runner.run(5000, () -> runner.viewTree().contains("教职工考勤"));
        assertTrue(runner.viewTree().contains("教职工考勤"));

        OemBaseRoleTest.tab(runner, "home").getView().findViewById(R.id.title_right_img_btn).performClick();
        runner.run(5000, () -> runner.viewTree().contains("语文教研组") && !runner.viewTree().contains("tab_home"));
        assertTrue(((FragmentActivity) runner.front()).getSupportFragmentManager().getFragments().get(0)
                instanceof PublishEntryFragment);
        String screen = runner.viewTree();
        // The whole view tree is the failure message, so a miss shows what was on screen.
        assertTrue(screen, screen.contains("三年级二班") && screen.contains("语文教研组"));
    }
}

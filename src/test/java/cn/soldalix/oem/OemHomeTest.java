/*
 * Logs in through UserManager, opens the OEM MainActivity directly and waits until its home tab
 * lists the user's groups from the server started for the class. It then switches tabs and checks
 * each tab's fragment type and that the shown one is visible. groupNames reads the names straight
 * from the home fragment's adapter.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.oem.acvtivity.MainActivity;

/**
 * The OEM home (oem MainActivity): its home tab, the first commit's HomeFragment, lists the logged-in user's groups
 * from the server; the notices, contacts and discover tabs open their first-commit fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class OemHomeTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    @BeforeClass
    public static void startServer() throws Exception {
        AppRunner.startServer();
    }

    @Test
    public void homeTabListsTheUsersGroupsFromTheServer() {
        AppRunner runner = new AppRunner();
        AtomicReference<Response> login = new AtomicReference<>();
        new UserManager(RuntimeEnvironment.getApplication()).login("13800000001", "123456", true, login::set);
        // The callback stores any response, and the wait ends on its arrival whether the login
        // succeeded or not.
        runner.run(20000, () -> login.get() != null);

        RuntimeEnvironment.getApplication().startActivity(
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Waits for one known group, then checks the full set and that each name appears once.
        runner.run(20000, () -> groupNames(runner).contains("语文教研组"));
        assertTrue(runner.front() instanceof MainActivity);
        // each of the user's groups once (other parts' seeds add groups of their own)
        List<String> names = groupNames(runner);
        assertTrue(names.toString(), names.containsAll(Arrays.asList("三年级二班", "语文教研组", "四年级一班"))
                && new java.util.HashSet<>(names).size() == names.size());

        MainActivity main = (MainActivity) runner.front();
        main.findViewById(R.id.tab_remind).performClick();
        main.findViewById(R.id.tab_contact).performClick();
        runner.run(2000, null);
        // The remind fragment still exists under its tag after the contact tab is shown.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("remind") instanceof OEMRemindFragment);
        // The contact tab was clicked last, so its fragment is the one visible.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("contact").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("contact") instanceof GroupContactListFragment);

        main.findViewById(R.id.tab_discover).performClick();
        runner.run(2000, null);
        // The discover fragment is created by this click and must be both present and visible.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("discover") instanceof DiscoverMessageFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("discover").isVisible());
    }

    /** The names of the groups the home tab's list holds. */
    private static List<String> groupNames(AppRunner runner) {
        List<String> names = new ArrayList<>();
        // Until MainActivity is in front and its home fragment exists the list stays empty, so the
        // wait keeps polling instead of failing.
        if (runner.front() instanceof MainActivity) {
            Fragment home = ((MainActivity) runner.front()).getSupportFragmentManager().findFragmentByTag("home");
            if (home instanceof HomeFragment) {
                for (Object item : ((HomeFragment) home).getAdapter().getData()) {
                    names.add(((GroupInfo) item).getName());
                }
            }
        }
        return names;
    }
}

/*
 * Sets groups.role to base before the server starts, then drives the app from launch. start()
 * fills the login form only when it is shown and waits until the home lists SEED_GROUPS; tab,
 * groupNames and tapGroup read and tap the home fragment. The tests cover style 3's new-style
 * home, the same groups on a second launch, the current group chosen by a tap or by search, and
 * creating and applying for a class. The last one then checks that the new group's number is held
 * by no other group and no school card.
 */
package cn.soldalix.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.soldalix.groups.AppRunner;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.oem.acvtivity.CMCCNewStyleActivity;
import cn.soldalix.oem.acvtivity.MainActivity;
import cn.soldalix.oem.acvtivity.OEMMainActivity;
import cn.soldalix.oem.base.BaseMessageFragment;

/** The base role's OEM home (-Dgroups.role=base), from the start: Login, then the home's tabs. */
@RunWith(RobolectricTestRunner.class)
public class OemBaseRoleTest {

    @Rule
    public final TestRule atRest = AppRunner.atRest();

    /** Two groups of the user in the stand-in's seed. */
    static final List<String> SEED_GROUPS = Arrays.asList("三年级二班", "语文教研组");

    @BeforeClass
    public static void startServer() throws Exception {
        // The property is set before the server starts and before any test launches the app.
        System.setProperty("groups.role", "base");
        AppRunner.startServer();
    }

    /**
     * Starts the app and logs in on the launcher's form (after an earlier test of the class, in the
     * same process, Login finds the user logged in and goes on by itself); runs until the OEM home
     * lists both groups.
     */
    public static AppRunner start() {
        AppRunner runner = new AppRunner();
        runner.launch();
        // The form is found only when nobody is logged in; otherwise Login moves on by itself and
        // typing is skipped.
        if (runner.front().findViewById(R.id.account_name_layout) != null) {
            runner.type(R.id.account_name_layout, "13800000001");
            runner.type(R.id.password_layout, "123456");
            runner.click(R.id.login);
        }
        // The wait ends once both seed groups are listed; the list may hold more.
        runner.run(20000, () -> groupNames(runner).containsAll(SEED_GROUPS));
        return runner;
    }

    public static Fragment tab(AppRunner runner, String tag) {
        // The front screen must be a MainActivity, or the cast throws.
        return ((MainActivity) runner.front()).getSupportFragmentManager().findFragmentByTag(tag);
    }

    static List<String> groupNames(AppRunner runner) {
        List<String> names = new ArrayList<>();
        // Returns an empty list while another screen is in front or the home tab is not created
        // yet, so polling loops keep waiting.
        if (runner.front() instanceof MainActivity && tab(runner, "home") instanceof BaseMessageFragment) {
            for (Object item : ((BaseMessageFragment) tab(runner, "home")).getAdapter().getData()) {
                // Each adapter item is taken to be a GroupInfo.
                names.add(((GroupInfo) item).getName());
            }
        }
        return names;
    }

    /** Taps the home tab's row of the group. */
    static void tapGroup(AppRunner runner, String name) {
        BaseMessageFragment home = (BaseMessageFragment) tab(runner, "home");
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recycle_view);
        // Adapter position = header count + index among the names: with 1 header, the group at
        // index 1 is at position 2.
        int position = home.getAdapter().getHeaderLayoutCount() + groupNames(runner).indexOf(name);
        // Scrolling first makes the list bind a holder for that row, and the run below waits for
        // it before the tap.
        list.scrollToPosition(position);
        runner.run(500, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void startOpensTheRolesHomeAndStyleThreeTheNewStyleHome() {
        AppRunner runner = start();
        assertTrue(tab(runner, "home") instanceof HomeFragment);
        assertUsersGroups(groupNames(runner));

        // Storing style 3 and launching again should open the new-style home instead.
        UserPreferences.setStyle(3);
        runner.launch();
        runner.run(20000, () -> runner.front() instanceof CMCCNewStyleActivity && groupNames(runner).containsAll(SEED_GROUPS));
        assertTrue(runner.front() instanceof CMCCNewStyleActivity);
        assertTrue(tab(runner, "home") instanceof VcourseHomeFragment);

        // its + opens the create / join screen for the logged-in user, as the list style's home does
        tab(runner, "home").getView().findViewById(R.id.title_right_img_btn).performClick();
        // setting_item only exists on the create / join screen, so its appearance shows that
        // screen opened.
        runner.run(3000, () -> runner.front().findViewById(R.id.setting_item) != null);
        assertTrue(runner.viewTree(), runner.front().findViewById(R.id.setting_item) != null);
    }

    @Test
    public void nextStartListsTheStoredGroupsAgain() {
        List<String> first = groupNames(start());
        assertTrue(first.containsAll(SEED_GROUPS));
        // A fresh runner launches again in the same process, with the user already logged in.
        AppRunner runner = new AppRunner();
        runner.launch();
        // The wait ends on the same size, then the whole list is compared, so the order must match
        // too.
        runner.run(20000, () -> groupNames(runner).size() == first.size());
        assertEquals(first, groupNames(runner));
    }

    /** The user's groups, each once (other parts' seeds add groups of their own). */
    static void assertUsersGroups(List<String> names) {
        // A duplicate shows up as a smaller set: [a, b, a] gives a set of 2 against a list of 3.
        assertTrue(names.toString(), names.containsAll(SEED_GROUPS)
                && new java.util.HashSet<>(names).size() == names.size());
    }

    @Test
    public void tappedHomeGroupBecomesCurrentForTheContactsTab() {
        AppRunner runner = start();
        MainActivity main = (MainActivity) runner.front();
        // The remind and contact tabs are opened once before any group is tapped.
        main.findViewById(R.id.tab_remind).performClick();
        main.findViewById(R.id.tab_contact).performClick();
        runner.run(1000, null);

        main.findViewById(R.id.tab_home).performClick();
        tapGroup(runner, "三年级二班");
        main.findViewById(R.id.tab_contact).performClick();
        runner.run(5000, () -> runner.viewTree().contains("李明家长"));
        String screen = runner.viewTree();
        assertTrue(screen, screen.contains("王老师") && screen.contains("李明家长") && screen.contains("张校长"));
        // The tapped group becomes AppSession's current group, and the contacts tab lists its
        // members.
        assertEquals("200001", AppSession.getGroupNumber());

        main.findViewById(R.id.tab_home).performClick();
        tapGroup(runner, "语文教研组");
        main.findViewById(R.id.tab_contact).performClick();
        // The wait ends when a member only the first group has disappears, showing the contacts
        // reloaded for the second group.
        runner.run(5000, () -> !runner.viewTree().contains("李明家长"));
        screen = runner.viewTree();
        assertTrue(screen, screen.contains("王老师") && screen.contains("张校长") && !screen.contains("李明家长"));
    }

    @Test
    public void groupFoundByTheHomesSearchOpensAsCurrentGroup() {
        AppRunner runner = start();
        // Clicking the container opens the home's search screen.
        tab(runner, "home").getView().findViewById(R.id.container).performClick();
        runner.run(3000, null); // the search screen loads the stored groups first
        runner.type(R.id.text, "一年级");
        runner.click(R.id.title_right_btn);
        RecyclerView found = (RecyclerView) runner.front().findViewById(R.id.recycle_view);
        runner.run(2000, () -> found.findViewHolderForAdapterPosition(0) != null);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the result should open OEMMainActivity with the found group as the current one.
        runner.run(8000, () -> runner.front() instanceof OEMMainActivity && "200702".equals(AppSession.getGroupNumber()));

        assertTrue(runner.front() instanceof OEMMainActivity);
        assertEquals("200702", AppSession.getGroupNumber());
        // viewTree writes each view as "#id \"text\"", so this checks the title shows the group's
        // name.
        assertTrue(runner.viewTree().contains("#title_text_1 \"一年级一班\""));
    }

    /** Jobs 4 and 8: from the base role's home (the launcher's, after the login), the create button sets up a class (school, stage and year) and applies for it. */
    @Test
    public void newClassIsSetUpAndAppliedFor() {
        AppRunner runner = start();
        // Kept so the return to this same home can be checked by identity.
        android.app.Activity oemHome = runner.front();
        runner.click(R.id.title_right_img_btn);
        runner.run(3000, () -> runner.front().findViewById(R.id.setting_item) != null);

        runner.click(R.id.setting_item);
        runner.run(3000, () -> runner.front().findViewById(R.id.school_belong_layout) != null);
        runner.click(R.id.school_belong_layout);
        runner.run(5000, () -> runner.viewTree().contains("实验小学"));
        cn.soldalix.groups.ui.GroupsJobsTest.clickText(runner, "实验小学");
        runner.run(3000, () -> runner.front().findViewById(R.id.class_type_item) != null);
        runner.click(R.id.class_type_item);
        // Confirms the selector's current choice with its ok button.
        runner.front().findViewById(R.id.edu_selector).findViewById(R.id.ok).performClick();
        assertTrue(runner.viewTree(), runner.viewTree().contains("年 小学"));
        runner.click(R.id.title_right_img_btn);
        runner.run(3000, () -> runner.front().findViewById(R.id.submit) != null);
        assertTrue(runner.viewTree(), runner.viewTree().contains("\"类型\"") && runner.viewTree().contains("\"名称\""));
        runner.click(R.id.submit);
        // Submitting without a name shows this toast and stays on the form.
        assertEquals("请输入名称", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        runner.type(R.id.name_item, "六年级二班");
        runner.click(R.id.submit);
        runner.run(3000, () -> runner.front().findViewById(R.id.join_submit_btn) != null);
        assertTrue(runner.viewTree(), runner.viewTree().contains("#join_group_name \"六年级二班\""));
        runner.click(R.id.join_submit_btn);
        // The application returns the user to the very home instance kept above.
        runner.run(8000, () -> runner.front() == oemHome);
        assertEquals("申请已提交，请等待审核", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        java.util.concurrent.atomic.AtomicReference<cn.soldalix.groups.logic.transport.http.base.Response> list = new java.util.concurrent.atomic.AtomicReference<>();
        // Loads the group list through GroupManager and waits for the response before reading it.
        new cn.soldalix.groups.logic.GroupManager(oemHome.getApplication()).loadGroups("10001", 0L, list::set);
        runner.run(5000, () -> list.get() != null);
        // its number is one that no other group and no school card holds
        java.util.concurrent.atomic.AtomicReference<cn.soldalix.groups.logic.transport.http.base.Response> cards = new java.util.concurrent.atomic.AtomicReference<>();
        new cn.soldalix.groups.logic.GroupManager(oemHome.getApplication()).loadSchoolCards(cards::set);
        runner.run(5000, () -> cards.get() != null);
        java.util.List<String> held = new java.util.ArrayList<>();
        for (cn.soldalix.groups.logic.transport.data.EduInfo.ContactCard card
                : ((cn.soldalix.groups.logic.transport.data.EduInfo) cards.get().getData()).getContactCards()) {
            held.add(card.getGroupId());
        }
        String made = null;
        String number = null;
        for (cn.soldalix.groups.logic.transport.data.GroupInfo g
                : ((cn.soldalix.groups.logic.transport.data.GroupResp) list.get().getData()).getGroups()) {
            if ("六年级二班".equals(g.getName())) {
                // School name and type of the new class are joined with a space, and the type is
                // compared as the number the setup stored.
                made = g.getSchoolName() + " " + g.getType();
                number = g.getGroupId();
            } else {
                // Every other group's number joins the school cards' ones, so the new number must
                // differ from all of them.
                held.add(g.getGroupId());
            }
        }
        assertEquals("实验小学 2", made);
        // A non-null number also proves the new class is in the list.
        assertTrue(number + " " + held, number != null && !held.contains(number));
    }
}

package cn.soldalix.oem.acvtivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import cn.soldalix.groups.AppRoleHolder;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppRoleSpecial;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentHelper;
import cn.soldalix.groups.logic.transport.data.AppSession;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;

import java.util.Observable;
import java.util.Observer;

/**
 * The home of the special and base roles (MGApp.buildHomeIntent): the OEM home fragments under a
 * bottom tab bar (home, notices, contacts, discover). Each tab's fragment is created once, by its
 * class name as a tab host does, and then shown or hidden. The home tab is the role's: the special
 * role's LYHomeFragment (the role with the first-start guide), else HomeFragment. The tabs that
 * are Observers (notices, contacts) are told when {@link #switchGroup} makes another group current.
 */
public class MainActivity extends MGBaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_remind, R.id.tab_contact, R.id.tab_discover};
    private static final String[] TAB_TAGS = {"home", "remind", "contact", "discover"};
    private static final String[] TAB_FRAGMENTS = {"cn.soldalix.oem.HomeFragment", "cn.soldalix.oem.OEMRemindFragment",
            "cn.soldalix.oem.GroupContactListFragment", "cn.soldalix.oem.DiscoverMessageFragment"};

    private RadioGroup tabBar;

    /** The current group's changes; the tabs that are Observers join it as they attach. */
    private final Observable groupChanges = new Observable() {
        @Override
        public void notifyObservers(Object data) {
            setChanged();
            super.notifyObservers(data);
        }
    };

    protected int getLayoutId() {
        return R.layout.oem_main;
    }

    /** The class name of the home tab's fragment. */
    protected String getHomeTabFragment() {
        return AppRoleHolder.role instanceof AppRoleSpecial ? "cn.soldalix.oem.LYHomeFragment" : TAB_FRAGMENTS[0];
    }

    /** The fragment of tab index i. */
    protected Fragment createTabFragment(int index) {
        return Fragment.instantiate(this, index == 0 ? getHomeTabFragment() : TAB_FRAGMENTS[index], new Bundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        tabBar = (RadioGroup) findViewById(R.id.tab_bar);
        tabBar.setOnCheckedChangeListener(this);
        int checked = tabBar.getCheckedRadioButtonId();
        if (checked == -1) {
            tabBar.check(TAB_IDS[0]);
        } else {
            showTab(checked);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof Observer) {
            groupChanges.addObserver((Observer) fragment);
        }
    }

    @Override
    protected void onDestroy() {
        groupChanges.deleteObservers();
        super.onDestroy();
    }

    /**
     * Makes the group current as Main.switchGroup does (AppSession, the saved group id and number)
     * and tells the tabs that observe it.
     */
    public void switchGroup(String id, String number, String name, String type, String avatar) {
        String userId = getCurrentUserId();
        AppSession.setCurrentGroup(null, number, type, name, id, null, avatar, null,
                ContentHelper.GroupMember.find(this, number, userId, userId));
        UserPreferences.saveCurrentGroupId(this, userId, id);
        UserPreferences.saveCurrentGroupNumber(this, userId, number);
        groupChanges.notifyObservers(number);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showTab(checkedId);
    }

    /** Shows the fragment of the tab (creating it the first time) and hides the others. */
    protected void showTab(int tabId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_IDS.length; i++) {
            Fragment f = fm.findFragmentByTag(TAB_TAGS[i]);
            if (TAB_IDS[i] == tabId) {
                if (f == null) {
                    ft.add(R.id.content_frame, createTabFragment(i), TAB_TAGS[i]);
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
        }
        ft.commit();
        // the tab is found by its tag on the next call, even one made before the looper runs again
        fm.executePendingTransactions();
    }
}

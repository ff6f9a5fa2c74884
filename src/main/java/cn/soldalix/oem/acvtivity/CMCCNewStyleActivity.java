package cn.soldalix.oem.acvtivity;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.MainLeftExpandMenuFragment;

/**
 * The new-style home (style 3, MGApp.buildMainIntent): the OEM tabs with the user's left menu in a
 * drawer, which the notice and contact pages open with {@link #openLeftMenu()}; its home tab is
 * VcourseHomeFragment.
 */
public class CMCCNewStyleActivity extends MainActivity {

    private DrawerLayout drawerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.oem_new_style_main;
    }

    /** The new style's home tab. */
    @Override
    protected String getHomeTabFragment() {
        return "cn.soldalix.oem.VcourseHomeFragment";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.left_menu, MainLeftExpandMenuFragment.newInstance()).commit();
        }
    }

    /** The group picked in the left menu is shown: the menu closes. */
    @Override
    public void switchGroup(String id, String number, String name, String type, String avatar) {
        super.switchGroup(id, number, name, type, avatar);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void openLeftMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}

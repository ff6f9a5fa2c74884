package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * The pages of a class in progress, one fragment per page, in the list's order. When a page is
 * inserted the screen builds a new adapter over the changed list.
 */
public class InClassPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    public InClassPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}

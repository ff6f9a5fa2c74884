package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a screen of tabs, one fragment a tab, in the tabs' order (setFragments replaces
 * them all).
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public TabFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<Fragment> pages) {
        fragments.clear();
        if (pages != null) {
            fragments.addAll(pages);
        }
        notifyDataSetChanged();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /** Pages are replaced as a whole, so a page that is gone is not kept. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

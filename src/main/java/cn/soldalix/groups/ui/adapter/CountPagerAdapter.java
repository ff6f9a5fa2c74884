package cn.soldalix.groups.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of fragments with titles (the tab strip's labels, which may carry counts and be replaced
 * by setTitles). A page that shows an image loads it when it becomes the current page.
 */
public class CountPagerAdapter extends FragmentPagerAdapter {

    /** A page whose image is loaded once it is shown. */
    /** A page that loads its image while it is the page shown, and lets it go when another is. */
    public interface ImageItem {
        void loadImage();

        void releaseImage();
    }

    private final List<Fragment> fragments;
    private String[] titles;
    private Object current;

    public CountPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position >= 0 && position < titles.length ? titles[position] : null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != current) {
            if (current instanceof ImageItem && ((Fragment) current).isAdded()) {
                ((ImageItem) current).releaseImage();
            }
            current = object;
            if (object instanceof ImageItem && ((Fragment) object).isAdded()) {
                ((ImageItem) object).loadImage();
            }
        }
    }
}

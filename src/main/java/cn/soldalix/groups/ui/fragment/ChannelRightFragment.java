package cn.soldalix.groups.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The right pane of ChannelMain. It knows the left pane.
 */
public class ChannelRightFragment extends Fragment {

    private ChannelLeftFragment leftFragment;

    public void setLeftFragment(ChannelLeftFragment leftFragment) {
        this.leftFragment = leftFragment;
    }
}

package cn.soldalix.groups.ui.fragment;

import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

/**
 * The left pane of ChannelMain. It knows the right pane's container.
 */
public class ChannelLeftFragment extends Fragment {

    private FrameLayout rightContainer;

    public void setRightContainer(FrameLayout rightContainer) {
        this.rightContainer = rightContainer;
    }
}

package modules.app.feature.notice;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

import modules.app.feature.AppTabFragment;

/**
 * The notices of a group over a span (apps 1002 and 1003), one tab per table.
 */
@FragmentName("NoticeTabFragment")
public class NoticeTabFragment extends AppTabFragment {

    @Override
    protected int getTitleRes() {
        return R.string.notice_tab_title;
    }
}

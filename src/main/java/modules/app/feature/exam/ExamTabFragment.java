package modules.app.feature.exam;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

import modules.app.feature.AppTabFragment;

/**
 * The exam scores of a group over a span (app 1123), one tab per table; "parent_id" is the class's
 * parent group the summary passes along.
 */
@FragmentName("ExamTabFragment")
public class ExamTabFragment extends AppTabFragment {

    @Override
    protected int getTitleRes() {
        return R.string.exam_tab_title;
    }
}

package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

import modules.app.feature.AppTabFragment;

/**
 * The evaluations of recitations (app 1186) in a group over a span, one page per table.
 */
@FragmentName("EvaluationViewPageFragment")
public class EvaluationViewPageFragment extends AppTabFragment {

    @Override
    protected int getTitleRes() {
        return R.string.evaluation_tab_title;
    }
}

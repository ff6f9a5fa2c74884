package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.apply.JoinSchoolFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Applies to join a class (ApplyJoinClass with a join_type other than 1): the application of
 * JoinSchoolFragment, under the class's title.
 */
@FragmentName("JoinGroupFragment")
public class JoinGroupFragment extends JoinSchoolFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.join_group_title);
    }
}

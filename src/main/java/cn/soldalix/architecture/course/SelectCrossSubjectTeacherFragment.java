/*
 * Opens the substitute teacher list with isCrossSubject returning true, so the teacher request
 * also asks for teachers of other subjects.
 */
package cn.soldalix.architecture.course;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 跨学科代课：同 SelectSubstituteTeacherFragment，另加群组 groupNumber 里别的学科的老师（学校设置
 * m_substitute_cross_subject 为 "1" 时用这个）。
 */
@FragmentName("SelectCrossSubjectTeacherFragment")
public class SelectCrossSubjectTeacherFragment extends SelectSubstituteTeacherFragment {

    /**
     * Unlike the parent's startForResult, this only builds the intent and the caller starts it;
     * the arguments go through the shared buildIntent, so both screens read the same keys.
     */
    public static Intent newIntent(Context context, String groupNumber, String courseId, String startTime, String endTime) {
        return buildIntent(BaseFragment.newIntent(context, SelectCrossSubjectTeacherFragment.class),
                courseId, startTime, endTime, groupNumber);
    }

    @Override
    protected boolean isCrossSubject() {
        return true;
    }
}

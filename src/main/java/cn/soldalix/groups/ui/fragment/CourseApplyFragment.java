package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A course's application to be taught in a class (createCourseApplyIntent from the class's "approveCourse" notice:
 * "group_number" the class, "msg_id" the application; the "approveCourseResponse" notice adds
 * "view_course_detial_info_before_apply_success", only to view it): the course and what was written
 * (GroupManager.getGroupApplyDetail, request 295); a manager agrees or refuses a waiting one (approveGroupAndClass,
 * request 331) and the state the platform answers shows, as on the half-open group's application page.
 */
@FragmentName("CourseApplyFragment")
public class CourseApplyFragment extends SemiOpenApplyFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        applyId = args.getString("msg_id");
        audit = !args.getBoolean("view_course_detial_info_before_apply_success");
    }

    @Override
    protected int titleId() {
        return R.string.course_apply_title;
    }

    @Override
    protected void requestApply() {
        groupManager.getGroupApplyDetail(getCurrentUserId(), groupNumber, applyId, null, false, createResponseListener());
    }

    @Override
    protected void sendDecision(GroupResp resp) {
        groupManager.approveGroupAndClass(resp, createResponseListener());
    }

    @Override
    protected boolean isApplyReply(int requestId) {
        return requestId == 295 || requestId == 331;
    }
}

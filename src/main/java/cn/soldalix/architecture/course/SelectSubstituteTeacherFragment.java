/*
 * Loads the teachers who can take over a course in a time range and returns the one tapped.
 * onActivityCreated reads the arguments written by buildIntent and sends one request, with
 * isCrossSubject deciding whether teachers of other subjects are included. handleResponse fills
 * the adapter, and onItemClick closes the screen with the chosen teacher. The subclass changes
 * only isCrossSubject and its entry point.
 */
package cn.soldalix.architecture.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.soldalix.architecture.comm.BaseListFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseRequester;
import cn.soldalix.groups.logic.transport.data.SubstitutionCourseUserResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 选择代课老师：能在这段时间（"start_time" ~ "end_time"）代课程 "course_id" 的老师（CourseRequester.
 * getSubstituteUsers，请求 15877）；点一位，作为 "select_course_substitution_user"
 * （SubstitutionCourseUserResp.User）返回。
 */
@FragmentName("SelectSubstituteTeacherFragment")
public class SelectSubstituteTeacherFragment extends BaseListFragment<SubstitutionCourseUserResp.User> {

    /**
     * Shared by both entry points, so this class and its cross-subject subclass write the same
     * four keys that onActivityCreated reads back; it returns the same intent it was given.
     */
    static Intent buildIntent(Intent intent, String courseId, String startTime, String endTime, String groupNumber) {
        intent.putExtra("course_id", courseId);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("group_number", groupNumber);
        return intent;
    }

    /**
     * Opens the same-subject list; the host receives the chosen teacher in onActivityResult under
     * requestCode.
     */
    public static void startForResult(Fragment host, int requestCode, String courseId, String startTime,
                                      String endTime, String groupNumber) {
        Intent intent = buildIntent(BaseFragment.newIntent(host.getActivity(), SelectSubstituteTeacherFragment.class),
                courseId, startTime, endTime, groupNumber);
        host.startActivityForResult(intent, requestCode);
    }

    /** Whether teachers of other subjects count too (the cross-subject screen). */
    protected boolean isCrossSubject() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(R.string.create_replace_class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing arguments are replaced by an empty Bundle, so every value passed to the request
        // is then null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        showLoadingById(R.string.loading_data, true);
        new CourseRequester(getAppContext()).getSubstituteUsers(args.getString("course_id"),
                args.getString("start_time"), args.getString("end_time"), args.getString("group_number"),
                isCrossSubject(), getResponseListener());
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies to other requests go to the superclass.
        if (response.getRequestInfo().getRequestId() != 15877) {
            super.handleResponse(response);
            return;
        }
        dismissLoadingDialog();
        SubstitutionCourseUserResp r = (SubstitutionCourseUserResp) response.getData();
        if (r == null || r.getCode() != 1) {
            showResponseError(response);
            return;
        }
        // New data is set even when it is null or empty, so an earlier list is replaced before the
        // empty view is shown.
        adapter.setNewData(r.datas);
        if (r.datas == null || r.datas.isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    public void convertItem(BaseRVHolderWrapper holder, SubstitutionCourseUserResp.User item) {
        super.convertItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.name));
        // Rows in this list show only the teacher's name; the value column is hidden.
        holder.setVisible(R.id.value, false);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item is ignored, so the screen never returns without a teacher.
        SubstitutionCourseUserResp.User user = (SubstitutionCourseUserResp.User) adapter.getItem(position);
        if (user == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("select_course_substitution_user", user);
        finishWithResult(data);
    }
}

/*
 * Shows the course name passed in and, when the join button is tapped, sends that one course to
 * the server as a course group request. onCreate reads the arguments, onViewCreated binds the name
 * and the button, and join builds and sends the request. dispatchResponse handles only the reply
 * to request 256 and passes other request ids to the base class; on success it hands the course id
 * back to the caller.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp;
import cn.soldalix.groups.logic.transport.data.GroupUpdateRequest2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseLayoutFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Joins the course "course_id", reached through the categories named "title" (AddCourseFragment's
 * last level): the join button sends it as the one course of a course group request (request
 * 256); once joined the page returns the course's id under "text".
 */
@FragmentName("JoinCourseFragment")
public class JoinCourseFragment extends BaseLayoutFragment {

    /**
     * Read from the "course_id" argument; join does nothing while it is null or empty, and it is
     * the value returned on success.
     */
    private String courseId;
    /**
     * Shown as the page's name and sent as the course name; when null the name view shows an empty
     * string.
     */
    private String title;

    @Override
    protected int getLayoutResId() {
        return R.layout.join_course;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments both fields stay null, so the page shows an empty name and the join
        // button has no effect.
        if (args != null) {
            courseId = args.getString("course_id");
            title = args.getString("title");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.join_course_button);
        ((TextView) view.findViewById(R.id.name)).setText(StringUtils.emptyIfNull(title));
        view.findViewById(R.id.join).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is bound to this fragment too, so every click other than join goes to
        // the base class.
        if (v.getId() == R.id.join) {
            join();
        } else {
            super.onClick(v);
        }
    }

    private void join() {
        if (StringUtils.isEmpty(courseId)) {
            return;
        }
        // The request carries a one-item course list holding this course's id and title.
        GroupUpdateRequest2.CourseItem item = new GroupUpdateRequest2.CourseItem();
        item.setCourseId(courseId);
        item.setCourseName(title);
        List<GroupUpdateRequest2.CourseItem> courses = new ArrayList<>(1);
        courses.add(item);
        GroupUpdateRequest2 request = new GroupUpdateRequest2();
        request.setCourses(courses);
        ensureHandler();
        // The dialog shown here is dismissed in dispatchResponse when request 256 answers, whether
        // or not it succeeded.
        showLoadingById(R.string.join_course_joining, false);
        new GroupManager(getActivity().getApplicationContext()).addCourseGroup(request, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void dispatchResponse(Response response) {
        // A reply that arrives after the fragment was detached is dropped, so no dialog or result
        // is touched on a page that is gone.
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 256) {
            super.dispatchResponse(response);
            return;
        }
        dismissLoadingDialog();
        BaseResp resp = (BaseResp) response.getData();
        // Only code 1 counts as success; a missing body or any other code goes to the shared error
        // handler and the page stays open.
        if (resp == null || resp.getCode() != 1) {
            UIAction.handleResponseError(this, getActivity(), response, 0);
            return;
        }
        Intent intent = new Intent();
        // For example, a course_id of "42" comes back as the extra "text" = "42".
        intent.putExtra("text", courseId);
        returnResult(intent);
    }
}
